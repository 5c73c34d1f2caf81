/*
 * A ReLinker load listener that only logs: a debug line on success and a warning with the
 * throwable on failure, both under the "ReLinker" tag.
 */
package app.player.livetv;

import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Logs whether the native helper library loaded.
 */
public class ModuleCallback implements ReLinker.LoadListener {
    @Override
    public void success() {
        Log.d("ReLinker", "native library loaded");
    }

    @Override
    public void failure(Throwable t) {
        Log.w("ReLinker", "native library not loaded", t);
    }
}
