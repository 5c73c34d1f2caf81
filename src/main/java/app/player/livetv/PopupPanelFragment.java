/*
 * Supplies ChannelListPanel with the history layout and with the current portal's history rows,
 * which are read from DatabaseRepository by the activity's portal id.
 */
package app.player.livetv;

import com.fof.android.vlcplayer.R;

import java.util.List;

/**
 * Fragment 4: the watch history of the portal, newest first.
 */
public class PopupPanelFragment extends ChannelListPanel {

    @Override
    public int layoutId() {
        return R.layout.fragment_history_panel;
    }

    @Override
    public List<Channel> loadChannels() {
        return DatabaseRepository.getInstance(activity).getHistory(activity.portalInfo.id);
    }
}
