/*
 * Posted by LiveActivity.LiveDataTask to show the progress bar and the empty text with the loading
 * message on the task's activity while channels load.
 */
package app.player.livetv;

import android.view.View;

import com.evrevan.player.rebrands.login.LiveActivity;
import com.fof.android.vlcplayer.R;

/**
 * Shown while the channel cache is built from the database: the progress bar with a loading text.
 */
public class LoadingProgressRunnable implements Runnable {
    /**
     * Held only to reach the task's activity.
     */
    private final LiveActivity.LiveDataTask task;

    public LoadingProgressRunnable(LiveActivity.LiveDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressBar.setVisibility(View.VISIBLE);
        task.activity.emptyText.setText(R.string.loading_channels);
        task.activity.emptyText.setVisibility(View.VISIBLE);
    }
}
