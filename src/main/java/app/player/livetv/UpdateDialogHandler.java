/*
 * Both actions go through the StartupActivity: updateNow starts an APK download of
 * RemoteConfig.updateLink, and updateLater continues to the activity's next screen.
 */
package app.player.livetv;

import com.evrevan.player.rebrands.login.StartupActivity;

/**
 * What the update dialog's buttons do: download the new version, or go on without it.
 */
public class UpdateDialogHandler {
    public final StartupActivity activity;

    public UpdateDialogHandler(StartupActivity activity) {
        this.activity = activity;
    }

    public void updateNow() {
        StartupActivity.startApkDownload(activity, RemoteConfig.updateLink);
    }

    public void updateLater() {
        activity.openNextScreen();
    }
}
