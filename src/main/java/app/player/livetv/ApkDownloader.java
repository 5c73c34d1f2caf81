/*
 * Fetches a file over HTTP into the app's downloads folder and hands it to ApkDownloadCallback.
 * Work begins in the constructor, which either requests the storage permission or calls
 * startDownload() at once. startDownload() hands over an existing file directly when keepExisting
 * is set. Otherwise it shows an optional progress dialog, downloads on a new thread with retries
 * through download(), and posts the outcome to the main looper, where the dialog is dismissed and
 * either the callback or a failure toast runs.
 */
package app.player.livetv;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fof.android.vlcplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads a file (the app update) into the app's download folder and hands it to the callback.
 * When asked to, it first asks for WRITE_EXTERNAL_STORAGE (request 1001); the activity's
 * onRequestPermissionsResult then calls startDownload().
 */
public class ApkDownloader {
    public static final int PERMISSION_REQUEST = 1001;

    public final Context context;
    public final String url;
    private final boolean showProgress;
    private final boolean keepExisting;
    private final String fileName;
    private final int retries;
    private final String fileType;
    private final ApkDownloadCallback callback;

    /**
     * @param keepExisting hand over an already downloaded file instead of downloading again
     * @param fileName     the name without extension; null means "update"
     * @param retries      further attempts after a failed download
     * @param fileType     the extension, e.g. "APK"
     */
    public ApkDownloader(Context context, String url, boolean showProgress, boolean askPermission, boolean keepExisting,
                         String fileName, int retries, String fileType, ApkDownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.showProgress = showProgress;
        this.keepExisting = keepExisting;
        // A null name becomes "update", so with fileType "APK" the file is update.apk.
        this.fileName = fileName == null ? "update" : fileName;
        this.retries = retries;
        this.fileType = fileType;
        this.callback = callback;
        // The permission is requested only when askPermission is set and it is not yet granted; in
        // every other case the download starts from inside the constructor.
        if (askPermission && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            startDownload();
        }
    }

    public void requestPermission() {
        // The cast requires the context passed in to be an Activity.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
    }

    public File getFile() {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The extension is lowercased with Locale.US so the name does not depend on the device
        // locale: "APK" gives ".apk".
        return new File(dir, fileName + "." + fileType.toLowerCase(Locale.US));
    }

    public void startDownload() {
        final File file = getFile();
        // An existing file is handed over synchronously on the caller's thread, with no dialog and
        // no network.
        if (keepExisting && file.exists()) {
            callback.onDownloaded(file);
            return;
        }
        // Indeterminate and not cancelable, so the dialog stays up until the main-thread post
        // below dismisses it.
        final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null,
                context.getString(R.string.downloading_update), true, false) : null;
        // The outcome goes to the main looper because dismissing the dialog, showing a toast and
        // starting the installer must run on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // Tries at most retries + 1 times and stops at the first success; retries 2 allows
                // up to three attempts.
                for (int attempt = 0; attempt <= retries && !done; attempt++) {
                    done = download(file);
                }
                final boolean ok = done;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (ok) {
                            callback.onDownloaded(file);
                        } else {
                            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only when the server answers 200 and the body is copied in full; each attempt
     * rewrites the file from the start.
     */
    private boolean download(File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any other status counts as a failed attempt and writes nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates the destination folder if needed; if that fails, opening the file throws and
            // the attempt fails below.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            // The connection is released on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
