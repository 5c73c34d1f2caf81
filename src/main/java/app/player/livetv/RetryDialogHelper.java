/*
 * Holds the StartupActivity and reuses its progress bar, storage path and fetch callback, so a
 * retry repeats the same app-info request.
 */
package app.player.livetv;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.login.StartupActivity;

/**
 * What the connection-error dialog's buttons do: fetch the app info again, or open the Wi-Fi
 * settings (StartupActivity restarts itself when they close, request 1101).
 */
public class RetryDialogHelper {
    public final StartupActivity activity;

    public RetryDialogHelper(StartupActivity activity) {
        this.activity = activity;
    }

    public void retry() {
        activity.progressBar.setVisibility(View.VISIBLE);
        // Code 11011 is not PlayerApiTask.POST, so this is a GET on the base path joined with the
        // activity's fetchingStoragePath.
        new PlayerApiTask(activity, 11011, CommonMethods.fetchingPortalInfoStoragePath() + activity.fetchingStoragePath,
                activity.progressBar, activity.rebrandFetchCallback).execute();
    }

    public void checkWifi() {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1101);
    }
}
