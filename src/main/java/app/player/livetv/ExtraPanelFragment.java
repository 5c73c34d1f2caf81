/*
 * Builds the info banner once, in onCreateView, from the activity's selectedChannel at the server
 * time. ChannelRowAdapter.programmeAt picks the programme at offset 0 (now) and at offset 1
 * (next), and describe turns each one into text. The activity routes keys through handleKey, which
 * removes this fragment on centre or enter.
 */
package app.player.livetv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.login.LiveActivity;


/**
 * Fragment 7: a banner with the playing channel's number and name and the programmes on now and
 * next. It hides itself after the activity's hide delay; centre closes it at once.
 */
public class ExtraPanelFragment extends Fragment {
    public LiveActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_extra_panel, container, false);
        Channel channel = activity.selectedChannel;
        // With no channel playing, the banner keeps the layout's default texts.
        if (channel != null) {
            long now = CommonMethods.getServerTimeMillis();
            ((TextView) view.findViewById(R.id.extra_title)).setText(channel.info.num + "  " + channel.info.name);
            ((TextView) view.findViewById(R.id.extra_now)).setText(getString(R.string.panel_now,
                    ChannelRowAdapter.describe(activity, ChannelRowAdapter.programmeAt(channel, now, 0))));
            ((TextView) view.findViewById(R.id.extra_next)).setText(getString(R.string.panel_next,
                    ChannelRowAdapter.describe(activity, ChannelRowAdapter.programmeAt(channel, now, 1))));
        }
        // Restarted even when no channel is shown, so the banner always hides itself after the
        // delay.
        activity.resetHideTimer();
        return view;
    }

    public boolean handleKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.removeCurrentFragment();
            return true;
        }
        // Other keys are left unhandled for the caller.
        return false;
    }
}
