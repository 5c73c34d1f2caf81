/*
 * doInBackground gathers the three values in a fixed order. onPostExecute, which runs on the main
 * thread, writes index 0 to the id text, index 1 to the serial text and index 2 to the key text.
 */
package app.player.livetv;

import android.os.AsyncTask;
import android.os.Build;

import com.evrevan.player.rebrands.login.LoginActivity;

/**
 * Reads the device's id (network address), serial and key (device identifier) off the main
 * thread and shows them in LoginActivity's device texts.
 */
public class StartupTask extends AsyncTask<Void, Void, String[]> {
    public final LoginActivity activity;

    public StartupTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        // The array order must match the indexes read in onPostExecute.
        return new String[]{NetworkUtils.getAddress(activity), Build.SERIAL, NetworkUtils.getIdentifier(activity)};
    }

    @Override
    protected void onPostExecute(String[] values) {
        activity.deviceIdText.setText(values[0]);
        activity.serialText.setText(values[1]);
        activity.deviceKeyText.setText(values[2]);
    }
}
