/*
 * Shows the current group's guide in an EPGView, with a header that cycles through groups and an
 * options panel for programme details. onCreateView wires the header views and registers this
 * fragment as the EPGView's row listener, then showGroup loads the group's channels through
 * ChannelRowAdapter.load at the server time. After that, onClick and onRowChosen drive the
 * activity. The group field holds the group on screen: onClick searches for it to find the next
 * group, and selectChannel receives it.
 */
package app.player.livetv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.epg_views.EPGView;
import com.evrevan.player.rebrands.login.LiveActivity;

import java.text.SimpleDateFormat;

/**
 * Fragment 3: the guide of the current group. The header shows the group (choosing it moves to
 * the next group, the icon goes back to the channels); choosing a row plays its channel, and
 * choosing the row already playing shows the focused programme's details.
 */
public class EpgFragment extends Fragment implements EPGView.OnRowChosenListener, View.OnClickListener {
    public LiveActivity activity;
    public LinearLayout optionsLayout;
    public EPGView epgView;
    public ImageView headerIcon;
    public TextView headerText;
    public TextView optionsText;
    public String group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_epg, container, false);
        optionsLayout = view.findViewById(R.id.epg_options);
        optionsText = view.findViewById(R.id.epg_options_text);
        epgView = view.findViewById(R.id.epg_view);
        headerIcon = view.findViewById(R.id.epg_header_icon);
        headerText = view.findViewById(R.id.epg_header_text);
        headerIcon.setOnClickListener(this);
        headerText.setOnClickListener(this);
        epgView.listener = this;
        // With no group chosen yet in the activity, the guide opens on "All".
        showGroup(activity.selectedGroupName == null ? "All" : activity.selectedGroupName);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes back to the grid each time the fragment resumes, so the guide has focus
        // rather than the header.
        epgView.requestFocus();
    }

    public void showGroup(String group) {
        this.group = group;
        headerText.setText(group);
        // The grid is reloaded from the activity's portal for this group and laid out around the
        // current server time, not the device clock.
        epgView.setChannels(ChannelRowAdapter.load(activity, activity.portalInfo, group),
                CommonMethods.getServerTimeMillis());
        epgView.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view == headerIcon) {
            activity.showFragment(1);
        } else if (activity.groupList != null && !activity.groupList.isEmpty()) {
            // next starts at 0, so a group not found in the list falls back to the first group.
            // The loop does not break, so with duplicate names the last match wins. Example with
            // groups [A, B, C]: showing C gives i = 2 and next = 3 % 3 = 0, wrapping to A.
            int next = 0;
            for (int i = 0; i < activity.groupList.size(); i++) {
                if (group.equals(activity.groupList.get(i).categoryName)) {
                    next = (i + 1) % activity.groupList.size();
                }
            }
            showGroup(activity.groupList.get(next).categoryName);
        }
    }

    @Override
    public void onRowChosen(Channel channel, EPGProgramme programme) {
        // A row for the channel already playing shows its details instead of restarting it; a null
        // programme then does nothing.
        if (activity.selectedChannel != null && activity.selectedChannel.info.id == channel.info.id) {
            if (programme != null) {
                SimpleDateFormat format = CommonMethods.getTimeFormat(activity);
                optionsText.setText(programme.title + "\n" + format.format(programme.start) + " - "
                        + format.format(programme.stop) + "\n" + (programme.description == null ? "" : programme.description));
                optionsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            activity.selectChannel(channel, group);
        }
    }
}
