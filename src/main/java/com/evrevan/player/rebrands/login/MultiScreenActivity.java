/*
 * Builds a four-pane live view: onCreate picks the channel group, loads its channels, binds each
 * layout player and gives the first channels a stream. onPause, onResume and onDestroy then stop,
 * restart and release all four players. The players array is filled only in onCreate, and the
 * lifecycle methods rely on that having run first.
 */
package com.evrevan.player.rebrands.login;

import android.net.Uri;
import android.os.Bundle;

import app.player.livetv.BaseActivity;
import app.player.livetv.Channel;
import app.player.livetv.ChannelRowAdapter;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.PortalInfo;

import com.fof.android.vlcplayer.R;
import com.fof.android.vlcplayer.VLCPlayerActivity;
import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;

import java.util.HashMap;
import java.util.List;

/**
 * Four players side by side, playing the first four channels of the group of the last channel
 * watched ("All" when none).
 */
public class MultiScreenActivity extends BaseActivity {
    /**
     * The layout ids of the panes, in order; their count sets the size of players, so one more id
     * here means one more pane to bind.
     */
    public static final int[] PLAYER_IDS = {R.id.multi_player_1, R.id.multi_player_2, R.id.multi_player_3, R.id.multi_player_4};
    public final VLCPlayerActivity[] players = new VLCPlayerActivity[PLAYER_IDS.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_screen);
        PortalInfo portalInfo = getIntent().getParcelableExtra("portalInfoModel");
        String group = "All";
        if (portalInfo != null) {
            DatabaseRepository repository = DatabaseRepository.getInstance(this);
            // The group changes only when a last channel number was stored and that channel still
            // exists; otherwise it stays "All".
            String number = repository.getLastChannelNumber(portalInfo.id);
            Channel last = number == null ? null : repository.getChannel(portalInfo.id, number);
            if (last != null) {
                group = last.info.categoryName;
            }
        }
        List<Channel> channels = ChannelRowAdapter.load(this, portalInfo, group);
        for (int i = 0; i < players.length; i++) {
            players[i] = findViewById(PLAYER_IDS[i]);
            players[i].initPlayer();
            players[i].setLiveContent(true);
            // With fewer channels than panes, the extra panes are set up but get no source; a
            // group of two channels leaves panes three and four empty.
            if (i < channels.size()) {
                String streamId = channels.get(i).info.streamId;
                // A stream id that already contains "http" is played as it is; otherwise a live
                // URL is built from the portal and the stored stream format.
                String url = streamId.contains("http") ? streamId : CommonMethods.buildStreamUrl(portalInfo, "live",
                        streamId, AppContainer.getInstance().getSettings().getStreamFormat());
                players[i].setSource(Uri.parse(url), new HashMap<String, String>(), 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (VLCPlayerActivity player : players) {
            player.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (VLCPlayerActivity player : players) {
            player.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (VLCPlayerActivity player : players) {
            player.release();
        }
    }
}
