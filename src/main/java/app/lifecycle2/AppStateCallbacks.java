/*
 * Reacts to the app moving between background and foreground by posting work to the SdkStatus
 * executor. Going to background stops the scheduler; coming to foreground resumes and refreshes
 * the session, refreshes SDK state, then restarts the scheduler.
 */
package app.lifecycle2;

import sdk.SdkStatus;

public class AppStateCallbacks {

    public void onBackground() {
        SdkStatus.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkStatus.getInstance().getScheduler().stop();
            }
        });
    }

    public void onForeground() {
        SdkStatus.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkStatus sdk = SdkStatus.getInstance();
                sdk.getSession().resume();
                sdk.getSession().refresh();
                sdk.refreshState();

                // The scheduler restarts only when config is not disabled, and that check comes
                // after the refreshes above.
                if(!sdk.getConfig().isDisabled()){
                    sdk.getScheduler().start();
                }
            }
        });
    }
}
