/*
 * Saves the given version code under the "version_code" preference, then closes the dialog.
 */
package app.player.livetv;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evrevan.player.rebrands.login.StartupActivity;

/**
 * OK on the What's New dialog: the version counts as seen; closing the dialog goes on
 * (VersionDismissListener).
 */
public class VersionOkListener implements DialogInterface.OnClickListener {
    private final StartupActivity activity;
    private final SharedPreferences versionPrefs;
    private final int versionCode;

    public VersionOkListener(StartupActivity activity, SharedPreferences versionPrefs, int versionCode) {
        this.activity = activity;
        this.versionPrefs = versionPrefs;
        this.versionCode = versionCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply writes the preference asynchronously, so the click does not wait for the disk,
        // while later reads in this process already see the new value.
        versionPrefs.edit().putInt("version_code", versionCode).apply();
        dialog.dismiss();
    }
}
