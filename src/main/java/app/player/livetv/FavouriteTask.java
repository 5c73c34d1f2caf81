/*
 * Writes the favourite flag off the main thread through DatabaseRepository. Then, on the main
 * thread, it updates the in-memory LiveChannel, the info panel for the playing channel, and the
 * matching rows of the fragment's ChannelAdapter, and reloads the Favourites group if that is the
 * group listed.
 */
package app.player.livetv;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fof.android.vlcplayer.R;

/**
 * Adds the channel to the portal's favourites ("add") or takes it out ("remove"), then refreshes
 * the favourite icon, the channel's row and, when it is showing, the Favourites list.
 */
public class FavouriteTask extends AsyncTask<Void, Void, Void> {
    public final LiveChannelsFragment fragment;
    public final boolean add;
    public final LiveChannel channel;

    public FavouriteTask(LiveChannelsFragment fragment, String action, LiveChannel channel) {
        this.fragment = fragment;
        // Any action other than "add" counts as a removal.
        this.add = "add".equals(action);
        this.channel = channel;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseRepository.getInstance(fragment.playerActivity).setFavourite(fragment.portalInfo.id, channel.streamId, add);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        channel.favourite = add;
        fragment.updateProgramInfo(fragment.playerActivity.selectedChannel);
        ChannelAdapter adapter = fragment.channelAdapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.channels.size(); i++) {
                // Every row with the same id is updated, so a channel listed twice gets both rows
                // changed.
                if (adapter.channels.get(i).info.id == channel.id) {
                    adapter.onFavouriteChanged(i, add);
                }
            }
        }
        if ("Favourites".equalsIgnoreCase(fragment.lastLoadedName)) {
            // The Favourites list is reloaded only when it was the last group loaded, so the added
            // or removed channel appears or disappears there at once.
            fragment.lastLoadedName = null;
            fragment.loadChannel("Favourites");
        }
        Toast.makeText(fragment.playerActivity, add ? R.string.msg_favourite_added : R.string.msg_favourite_removed,
                Toast.LENGTH_SHORT).show();
    }
}
