package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the browser's redirect at the end of a custom-tab login (the manifest gives its scheme)
 * and hands the URL to the waiting CustomTabActivity as its completion.
 */
public class CustomTabRedirectActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent complete = new Intent(this, CustomTabActivity.class);
        complete.setAction(CustomTabExtras.ACTION_COMPLETE);
        complete.putExtra(CustomTabExtras.URL, getIntent().getDataString());
        complete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(complete);
        finish();
    }
}
