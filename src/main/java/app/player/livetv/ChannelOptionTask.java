/*
 * Handles one popup option off the UI thread and reports back on it. doInBackground either writes
 * the new favourite flag and returns null, or looks the channel up by its number. onPostExecute
 * then closes the popup and either plays the returned channel or tells the listener the favourite
 * state.
 */
package app.player.livetv;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.evrevan.player.rebrands.login.LiveActivity;
import com.fof.android.vlcplayer.R;

/**
 * Runs one option of the channel popup: add to or remove from favourites, or select (play) it.
 */
@SuppressLint("StaticFieldLeak")
public class ChannelOptionTask extends AsyncTask<Void, Void, Channel> {
    private final LiveActivity activity;
    private final String option;
    private final LiveChannel channel;
    private final ChannelPopupListener listener;
    private final int position;

    public ChannelOptionTask(LiveActivity activity, String option, LiveChannel channel,
                             ChannelPopupListener listener, int position) {
        this.activity = activity;
        this.option = option;
        this.channel = channel;
        this.listener = listener;
        this.position = position;
    }

    @Override
    protected Channel doInBackground(Void... voids) {
        DatabaseRepository repository = DatabaseRepository.getInstance(activity);
        // Options are told apart by their displayed strings, so the popup must list these exact
        // resource texts. Any other text falls through to selection.
        if (option.equals(activity.getString(R.string.add_to_favorite))
                || option.equals(activity.getString(R.string.remove_from_favorite))) {
            channel.favourite = option.equals(activity.getString(R.string.add_to_favorite));
            repository.setFavourite(channel.portalId, channel.streamId, channel.favourite);
            return null;
        }
        // Null when no channel has that number, in which case onPostExecute takes the favourite
        // branch with the unchanged flag.
        return repository.getChannel(channel.portalId, String.valueOf(channel.num));
    }

    @Override
    protected void onPostExecute(Channel selected) {
        if (activity.channelPopup != null) {
            activity.channelPopup.dismiss();
        }
        if (selected != null) {
            // Plays the channel under its own category.
            activity.selectChannel(selected, channel.categoryName);
        } else if (listener != null) {
            listener.onFavouriteChanged(position, channel.favourite);
        }
    }
}
