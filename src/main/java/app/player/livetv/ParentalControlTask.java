/*
 * Writes the locked flag in the background through DatabaseRepository. Then, on the main thread,
 * it sets the flag on the LiveChannel, refreshes the info panel for the playing channel and
 * rebinds each ChannelAdapter row with the same id.
 */
package app.player.livetv;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fof.android.vlcplayer.R;

/**
 * Locks ("add_parental_control") or unlocks ("remove_parental_control") the channel, then
 * refreshes the lock icon and the channel's row.
 */
public class ParentalControlTask extends AsyncTask<Void, Void, Void> {
    public final LiveChannelsFragment fragment;
    public final boolean lock;
    public final LiveChannel channel;

    public ParentalControlTask(LiveChannelsFragment fragment, String funcId, LiveChannel channel) {
        this.fragment = fragment;
        // Any other funcId unlocks the channel.
        this.lock = "add_parental_control".equals(funcId);
        this.channel = channel;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseRepository.getInstance(fragment.playerActivity).setLocked(fragment.portalInfo.id, channel.streamId, lock);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        channel.locked = lock;
        fragment.updateProgramInfo(fragment.playerActivity.selectedChannel);
        ChannelAdapter adapter = fragment.channelAdapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.channels.size(); i++) {
                if (adapter.channels.get(i).info.id == channel.id) {
                    // The flag is also set on the row's info before notifyItemChanged, so the
                    // rebind shows the new lock state.
                    adapter.channels.get(i).info.locked = lock;
                    adapter.notifyItemChanged(i);
                }
            }
        }
        Toast.makeText(fragment.playerActivity, lock ? R.string.msg_channel_locked : R.string.msg_channel_unlocked,
                Toast.LENGTH_SHORT).show();
    }
}
