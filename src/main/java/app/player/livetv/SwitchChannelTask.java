/*
 * Runs the lookup off the main thread and applies the result on it. doInBackground stores the
 * matched group in groupName. onPostExecute passes that group with the channel to
 * LiveActivity.selectChannel and then refreshes the fragment's programme info.
 */
package app.player.livetv;

import android.os.AsyncTask;

import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.login.LiveActivity;

import core.ChannelCache;

import java.util.List;

/**
 * Switches to the channel with the given number: looked up in the selected group first, then in
 * all channels (whose own group is used then). Nothing happens when no channel has that number.
 */
public class SwitchChannelTask extends AsyncTask<Void, Void, Channel> {
    public final LiveChannelsFragment fragment;
    public final long number;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's write
     * visible to the main thread.
     */
    private String groupName;

    public SwitchChannelTask(LiveChannelsFragment fragment, long number) {
        this.fragment = fragment;
        this.number = number;
    }

    @Override
    protected Channel doInBackground(Void... voids) {
        groupName = fragment.playerActivity.selectedGroupName;
        Channel channel = groupName == null ? null : find(groupName);
        if (channel == null) {
            // Example: number 7 is missing from the selected group "Sports" but is found under
            // "All" in a channel of group "News", so groupName becomes "News".
            channel = find("All");
            if (channel != null) {
                groupName = channel.info.categoryName;
            }
        }
        return channel;
    }

    private Channel find(String group) {
        List<Channel> channels;
        // The in-memory cache wins when it has groups. Otherwise the database is read, and with no
        // portal the group yields no channels.
        if (ChannelCache.groups != null && ChannelCache.groups.size() > 0) {
            channels = CommonMethods.getChannelsByCategory(group);
        } else if (fragment.portalInfo != null) {
            channels = DatabaseRepository.getInstance(fragment.playerActivity).getChannels(fragment.portalInfo.id, group);
        } else {
            channels = null;
        }
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.info.num == number) {
                    return channel;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Channel channel) {
        if (channel != null) {
            LiveActivity activity = fragment.playerActivity;
            activity.selectChannel(channel, groupName);
            fragment.updateProgramInfo(channel);
        }
    }
}
