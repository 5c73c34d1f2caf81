/*
 * Dismiss listener that continues startup through StartupActivity.openNextScreen. It runs however
 * the dialog closes, whether by OK or by any other dismissal.
 */
package app.player.livetv;

import android.content.DialogInterface;

import com.evrevan.player.rebrands.login.StartupActivity;

/**
 * The What's New dialog closed: go on to the next screen.
 */
public class VersionDismissListener implements DialogInterface.OnDismissListener {
    private final StartupActivity activity;

    public VersionDismissListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.openNextScreen();
    }
}
