/*
 * Handles a group picked by position: it ignores positions outside the list, restarts the hide
 * timer, stores the group name in the activity, loads its channels with loadChannel and, if the
 * channel grid is open, goes back.
 */
package app.player.livetv;

import android.view.View;

import java.util.List;

/**
 * A group chosen in the group grid becomes the selected group, its channels are listed and the
 * grid closes back to the list.
 */
public class GroupClickListener {
    public final LiveChannelsFragment fragment;
    public final List<LiveChannel> groups;

    public GroupClickListener(LiveChannelsFragment fragment, List<LiveChannel> groups) {
        this.fragment = fragment;
        this.groups = groups;
    }

    public void onGroupClick(int position) {
        // Catches RecyclerView.NO_POSITION (-1) and stale indexes.
        if (position < 0 || position >= groups.size()) {
            return;
        }
        fragment.resetHideTimer();
        String groupName = groups.get(position).categoryName;
        fragment.playerActivity.selectedGroupName = groupName;
        fragment.loadChannel(groupName);
        if (fragment.channelGrid.getVisibility() == View.VISIBLE) {
            fragment.goBack();
        }
    }
}
