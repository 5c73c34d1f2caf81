/*
 * Checks the result array of a permission request and either runs the given callback or shows the
 * permission_denied toast on the held activity.
 */
package app.player.livetv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.fof.android.vlcplayer.R;

/**
 * Handles a permission answer: runs the callback when granted, else tells the user.
 */
public class PermissionHelper {
    public static PermissionHelper instance;
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void handle(int requestCode, int[] grantResults, GrantedCallback callback) {
        // Only the first result counts, and an empty array, which an interrupted request yields,
        // is treated as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    public interface GrantedCallback {
        void onGranted();
    }
}
