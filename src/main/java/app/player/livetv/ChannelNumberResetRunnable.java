/*
 * Finishes a typed channel number on the given LiveChannelsFragment by reading its
 * channelNumberInput, then resetting that entry, numberText and numberLayout.
 */
package app.player.livetv;

import android.text.TextUtils;
import android.view.View;

/**
 * Ends a number entry 3000 ms after its first digit: switches to the typed channel number, then
 * clears the entry and hides the number box.
 */
public class ChannelNumberResetRunnable implements Runnable {
    public final LiveChannelsFragment fragment;

    public ChannelNumberResetRunnable(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // An empty entry skips the switch but still clears and hides the box; the digits are read
        // as one long.
        if (!TextUtils.isEmpty(fragment.channelNumberInput)) {
            LiveChannelsFragment.switchChannel(fragment, Long.parseLong(fragment.channelNumberInput));
        }
        fragment.channelNumberInput = "";
        fragment.numberText.setText("");
        fragment.numberLayout.setVisibility(View.GONE);
    }
}
