/*
 * Runs the database read in doInBackground, and only when the fragment has a portal. Then, in
 * onPostExecute on the main thread, it marks the group as loaded, picks a starting channel,
 * refreshes the info panel and the list, and handles focus.
 */
package app.player.livetv;

import android.os.AsyncTask;
import android.view.View;

import com.evrevan.player.rebrands.login.LiveActivity;

import java.util.List;

/**
 * Loads a group's channels from the database when the channel cache is empty, then does what
 * LiveChannelsFragment.loadChannel does with cached channels: starts a channel if none plays,
 * updates the info panel and lists the channels.
 */
public class LoadChannelsTask extends AsyncTask<Void, Void, Void> {
    public final LiveChannelsFragment fragment;
    public final String groupName;
    private List<Channel> channels;

    public LoadChannelsTask(LiveChannelsFragment fragment, String groupName) {
        this.fragment = fragment;
        this.groupName = groupName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (fragment.portalInfo != null) {
            channels = DatabaseRepository.getInstance(fragment.playerActivity).getChannels(fragment.portalInfo.id, groupName);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        LiveActivity activity = fragment.playerActivity;
        fragment.lastLoadedName = groupName;
        if (channels != null && channels.size() > 0 && activity.selectedChannel == null) {
            // The first playback prefers the activity's lastChannel and otherwise takes the
            // group's first channel. It plays with the activity's selected group, which is not
            // necessarily groupName.
            activity.selectedChannel = activity.lastChannel == null ? channels.get(0) : activity.lastChannel;
            activity.selectChannel(activity.selectedChannel, activity.selectedGroupName);
        }
        fragment.updateProgramInfo(activity.selectedChannel);
        // channels is still null here when there was no portal, and it is passed on as it is.
        fragment.populateChannels(channels, groupName);
        // Focus moves to the list only while the grid is hidden, and skipNextFocus suppresses it
        // once. The flag is reset after every load, so it affects only one load.
        if (fragment.channelGrid.getVisibility() == View.GONE && !AccountState.skipNextFocus) {
            fragment.channelList.requestFocus();
        }
        AccountState.skipNextFocus = false;
    }
}
