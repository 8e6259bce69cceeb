/*
 * Hosts a Unity player activity that loads its native libraries once when the class is loaded,
 * then forwards each Android lifecycle callback to ApplicationLifecycle along with this activity.
 * Each override calls the superclass first and then ApplicationLifecycle, with two exceptions:
 * onBackPressed lets ApplicationLifecycle decide whether the superclass runs, and
 * onRetainNonConfigurationInstance never calls the superclass. On creation it also shows a dialog
 * when the launching intent carries a deepLinkUrl extra.
 */
package com.ea.nimble.plugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Utility;
import com.unity3d.player.UnityPlayerActivity;

@SuppressWarnings("unused")
public class NimbleActivity extends UnityPlayerActivity
{	
	/**
	 * Runs once, when the class is first loaded, so all of these libraries are loaded in the
	 * listed order before any instance is created.
	 */
	static
	{
		Utility.loadLibrary("c++_shared");

		Utility.loadLibrary("Nimble");
		Utility.loadLibrary("NimbleCInterface");

		Utility.loadLibrary("NimbleCInterfaceBase2");
		Utility.loadLibrary("NimbleCInterfaceTracking2");
		Utility.loadLibrary("NimbleCInterfaceSocialConnector");
		Utility.loadLibrary("NimbleCInterfaceFacebook2");
		Utility.loadLibrary("NimbleCInterfaceLine");
        Utility.loadLibrary("NimbleCInterfaceTwitter");
        Utility.loadLibrary("NimbleCInterfaceGoogle");
        Utility.loadLibrary("NimbleCInterfaceNexus2");
        Utility.loadLibrary("NimbleCInterfaceMessaging");

		Utility.loadLibrary("NimbleCInterfaceFriends2");

		Utility.loadLibrary("NimbleCInterfaceAruba");
		Utility.loadLibrary("NimbleCInterfacePlayerOwnership");

	}

    /**
     * Builds the text only from the deepLinkUrl extra. A null intent, null extras or an absent key
     * leaves the builder empty, so no dialog appears. For example, an extra of "a" gives "\nURL:
     * a".
     */
    private void displayMessage()
    {
        StringBuilder message = new StringBuilder();
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                if (extras.containsKey("deepLinkUrl"))
                {
                    // If the key is present but maps to null, StringBuilder appends the text
                    // "null", so the dialog still shows.
                    message.append("\nURL: ").append(extras.getString("deepLinkUrl"));
                }
            }
        }

        if (message.length() > 0)
        {
            // The null listener on the button means a tap only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Received Notification!")
                    .setMessage(message)
                    .setPositiveButton("Dismiss", null)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass runs only when ApplicationLifecycle returns true. Otherwise the back
        // press is consumed here and the activity stays open.
        if (ApplicationLifecycle.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationLifecycle.onActivityCreate(savedInstanceState, this);

        // Runs only on creation. An intent delivered later through onNewIntent does not trigger
        // this dialog.
        displayMessage();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ApplicationLifecycle.onActivityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ApplicationLifecycle.onNewIntent(intent, this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ApplicationLifecycle.onActivityPause(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        ApplicationLifecycle.onActivityRestart(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ApplicationLifecycle.onActivityResume(this);
    }

    @Deprecated
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The superclass is not called and null is always returned, so no object is kept across a
        // configuration change.
        ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ApplicationLifecycle.onActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ApplicationLifecycle.onActivityStop(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean focus)
    {
    	super.onWindowFocusChanged(focus);
        ApplicationLifecycle.onActivityWindowFocusChanged(focus, this);
    }
}
