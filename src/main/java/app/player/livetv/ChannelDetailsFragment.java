/*
 * Adds a details pane to the shared list panel. onPanelCreated finds the pane and listens for
 * selection. refresh reloads the current group and reselects the playing channel. Clicks and D-pad
 * selection both fill the pane through showDetails. The base class calls onPanelCreated before its
 * first refresh, so the detail views exist when refresh calls showDetails.
 */
package app.player.livetv;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;

import java.util.List;

/**
 * Fragment 2 (preview / classic list): the current group's channels beside the shrunken player,
 * with the details of the selected one. Choosing a channel plays it.
 */
public class ChannelDetailsFragment extends ChannelListPanel implements AdapterView.OnItemSelectedListener {
    public View detailsView;
    public TextView detailsTitle, detailsProgramme, detailsDescription;

    @Override
    public int layoutId() {
        return R.layout.fragment_channel_details;
    }

    @Override
    public void onPanelCreated(View view) {
        detailsView = view.findViewById(R.id.details_view);
        detailsTitle = view.findViewById(R.id.details_title);
        detailsProgramme = view.findViewById(R.id.details_programme);
        detailsDescription = view.findViewById(R.id.details_description);
        listView.setOnItemSelectedListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // This is -1 when the playing channel is not in this group's list; the list and pane are
        // then left as they were.
        int index = activity.indexOfSelectedChannel(channels);
        if (index != -1) {
            listView.setSelection(index);
            showDetails(adapter.getItem(index));
        }
    }

    @Override
    public List<Channel> loadChannels() {
        return ChannelRowAdapter.load(activity, activity.portalInfo, currentGroup());
    }

    public String currentGroup() {
        // Null means no group has been picked yet, so it falls back to "All", which
        // DatabaseRepository treats as every channel.
        return activity.selectedGroupName == null ? "All" : activity.selectedGroupName;
    }

    @Override
    public String groupOf(Channel channel) {
        return currentGroup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        showDetails(adapter.getItem(position));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fires as D-pad focus moves through the list, so the pane follows the highlighted row
        // without playing it.
        showDetails(adapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void showDetails(Channel channel) {
        detailsTitle.setText(channel.info.num + "  " + channel.info.name);
        // Offset 0 asks for the programme on now by server time. A null result gives the
        // no-programme text and an empty description.
        EPGProgramme now = ChannelRowAdapter.programmeAt(channel, CommonMethods.getServerTimeMillis(), 0);
        detailsProgramme.setText(ChannelRowAdapter.describe(activity, now));
        detailsDescription.setText(now == null ? "" : now.description);
        detailsView.setVisibility(View.VISIBLE);
    }

    public void hideDetails() {
        detailsView.setVisibility(View.GONE);
    }
}
