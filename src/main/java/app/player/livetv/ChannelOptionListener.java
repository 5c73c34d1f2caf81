/*
 * Holds one popup's options, channel, listener and list position, so a row click only needs the
 * row index. The option text is looked up here and everything is handed to
 * LiveActivity.runChannelOption.
 */
package app.player.livetv;

import com.evrevan.player.rebrands.login.LiveActivity;

import java.util.ArrayList;

/**
 * Click on a row of the channel popup: runs that option for the channel.
 */
public class ChannelOptionListener {
    private final LiveActivity activity;
    private final ArrayList<String> options;
    private final LiveChannel channel;
    private final ChannelPopupListener listener;
    private final int position;

    public ChannelOptionListener(LiveActivity activity, ArrayList<String> options, LiveChannel channel,
                                 ChannelPopupListener listener, int position) {
        this.activity = activity;
        this.options = options;
        this.channel = channel;
        this.listener = listener;
        this.position = position;
    }

    public void onOptionClick(int index) {
        // index must be a valid position in options; it comes from the popup adapter's row.
        LiveActivity.runChannelOption(activity, options.get(index), channel, listener, position);
    }
}
