/*
 * Turns a downloaded package file into an install request: onDownloaded wraps the file in a
 * FileProvider content URI and starts the package-archive viewer for a result.
 */
package app.player.livetv;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evrevan.player.rebrands.login.StartupActivity;

import java.io.File;

/**
 * Opens the package installer for the downloaded update; StartupActivity restarts itself when
 * the installer returns (request 1102).
 */
public class ApkDownloadCallback {
    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    private final StartupActivity activity;

    public ApkDownloadCallback(StartupActivity activity) {
        this.activity = activity;
    }

    public void onDownloaded(File apk) {
        // The authority is the package name plus AUTHORITY_SUFFIX and must match the app's
        // declared FileProvider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 1102);
    }
}
