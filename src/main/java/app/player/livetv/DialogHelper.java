/*
 * startRecording names a file under the app's external movies folder and shows a toast with its
 * path. It then starts a thread named "recording" that copies the URL's bytes into the file, 8192
 * at a time, until the stream ends.
 */
package app.player.livetv;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fof.android.vlcplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Recording: copies a live stream into a file in the app's movies folder on a background thread.
 */
public class DialogHelper {

    public static void startRecording(Activity activity, String outputPath, final String url) {
        final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), outputPath);
        // A Toast needs a thread with a Looper, so this is called from the UI thread.
        Toast.makeText(activity, activity.getString(R.string.recording_to, file.getPath()), Toast.LENGTH_LONG).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    Log.e("startRecording", "recording stopped", e);
                }
            }
        }, "recording").start();
    }
}
