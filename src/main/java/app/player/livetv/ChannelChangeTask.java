/*
 * Writes one watch-history entry for a channel off the UI thread by passing the channel's portal
 * id and stream id to DatabaseRepository.addHistory.
 */
package app.player.livetv;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Records the channel just played in the portal's watch history.
 */
public class ChannelChangeTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Channel channel;

    public ChannelChangeTask(Context context, Channel channel) {
        // Keeping the application context rather than the given one means a running task holds no
        // Activity.
        this.context = context.getApplicationContext();
        this.channel = channel;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseRepository.getInstance(context).addHistory(channel.info.portalId, channel.info.streamId);
        return null;
    }
}
