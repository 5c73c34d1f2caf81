/*
 * When run, clears the autoPlay flag of the activity reached through the LiveDataTask and then
 * removes that activity's current fragment.
 */
package app.player.livetv;

import com.evrevan.player.rebrands.login.LiveActivity;

/**
 * Autoplay flavor: two seconds after the channel list opens, hides it so the channel plays full screen.
 */
public class AutoPlayRunnable implements Runnable {
    private final LiveActivity.LiveDataTask task;

    public AutoPlayRunnable(LiveActivity.LiveDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.autoPlay = false;
        task.activity.removeCurrentFragment();
    }
}
