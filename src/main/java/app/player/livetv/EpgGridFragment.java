/*
 * Fills a full-screen EPGView with the selected group's channels, fixed at creation, and plays a
 * channel when a row is chosen. Unlike EpgFragment it has no header, so the group never changes
 * here. The activity forwards key presses through handleKey, and the EPGView handles them.
 */
package app.player.livetv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.epg_views.EPGView;
import com.evrevan.player.rebrands.login.LiveActivity;

/**
 * Fragment 3 of the other layout flavor: the current group's guide over the whole screen; the
 * activity hands it the keys, choosing a row plays its channel.
 */
public class EpgGridFragment extends Fragment implements EPGView.OnRowChosenListener {
    public LiveActivity activity;
    public EPGView epgView;
    public String group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_epg_grid, container, false);
        epgView = view.findViewById(R.id.epg_view);
        epgView.listener = this;
        // Falls back to "All" when no group has been chosen; the value is kept so that
        // selectChannel is told which group the channel came from.
        group = activity.selectedGroupName == null ? "All" : activity.selectedGroupName;
        epgView.setChannels(ChannelRowAdapter.load(activity, activity.portalInfo, group),
                CommonMethods.getServerTimeMillis());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        epgView.requestFocus();
    }

    public boolean handleKey(int keyCode, KeyEvent event) {
        // Returns false before onCreateView has run, when there is no view yet to take the key.
        return epgView != null && epgView.onKeyDown(keyCode, event);
    }

    @Override
    public void onRowChosen(Channel channel, EPGProgramme programme) {
        activity.selectChannel(channel, group);
    }
}
