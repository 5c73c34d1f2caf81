/*
 * Base for list panels drawn over the player. onCreateView inflates the subclass layout, attaches
 * a fresh ChannelRowAdapter, lets the subclass find its views, then fills the list once. refresh
 * replaces the adapter contents with whatever loadChannels returns. A click plays the row's
 * channel under the group from groupOf, which subclasses may override along with refresh and
 * onPanelCreated.
 */
package app.player.livetv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.login.LiveActivity;

import java.util.List;

/**
 * A panel over the player listing channels; choosing one plays it. Subclasses give the layout
 * (with a ListView "panel_list") and the channels.
 */
public abstract class ChannelListPanel extends Fragment implements AdapterView.OnItemClickListener {
    public LiveActivity activity;
    public ListView listView;
    public ChannelRowAdapter adapter;
    public List<Channel> channels;

    public abstract int layoutId();

    public abstract List<Channel> loadChannels();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LiveActivity; the cast throws otherwise.
        activity = (LiveActivity) getActivity();
        View view = inflater.inflate(layoutId(), container, false);
        listView = view.findViewById(R.id.panel_list);
        adapter = new ChannelRowAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs before refresh so subclass views exist when an overridden refresh touches them.
        onPanelCreated(view);
        refresh();
        return view;
    }

    public void onPanelCreated(View view) {
    }

    public void refresh() {
        channels = loadChannels();
        // The contents are replaced, not merged, so a smaller group drops its old rows.
        adapter.clear();
        adapter.addAll(channels);
    }

    public String groupOf(Channel channel) {
        // By default a channel is played under its own category.
        return channel.info.categoryName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Channel channel = adapter.getItem(position);
        activity.selectChannel(channel, groupOf(channel));
    }

    /**
     * Arrow keys that reach the activity while nothing in the panel has focus move focus into
     * the list.
     */
    public boolean handleKey(int keyCode) {
        // Returns true only when the key was used to move focus, leaving every other key to the
        // caller; an empty list never takes focus.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && getView() != null && !getView().hasFocus() && !adapter.isEmpty()) {
            listView.requestFocus();
            return true;
        }
        return false;
    }
}
