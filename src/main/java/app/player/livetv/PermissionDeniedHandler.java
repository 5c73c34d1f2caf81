/*
 * Holds the ApkDownloader whose permission request was refused and acts on it; retry asks for the
 * permission again through that same downloader.
 */
package app.player.livetv;

import com.evrevan.player.rebrands.login.StartupActivity;

/**
 * What the "storage permission refused" dialog's buttons do: ask again, or go on without the update.
 */
public class PermissionDeniedHandler {
    public final ApkDownloader downloader;

    public PermissionDeniedHandler(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    public void retry() {
        downloader.requestPermission();
    }

    public void cancel() {
        // Only a StartupActivity knows how to go on, so from any other context cancel does
        // nothing.
        if (downloader.context instanceof StartupActivity) {
            ((StartupActivity) downloader.context).openNextScreen();
        }
    }
}
