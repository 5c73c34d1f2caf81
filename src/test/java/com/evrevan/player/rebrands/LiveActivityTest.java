/*
 * Drives LiveActivity under Robolectric against a portal that setUp stores in a fresh repository,
 * with AsyncTasks run inline so the activity's loading is done by the time start() returns. Each
 * test stores channels or none, launches with autoplay on, then checks the activity's public
 * fields, the player sources, the dialogs it shows and what the repository now holds. The helpers
 * depend on setUp having run, since channel() and stored() read portal.id. tearDown finishes the
 * activity before TestHost.reset closes the database and drops the singletons, so the next test
 * starts from an empty repository.
 */
package com.evrevan.player.rebrands;

import static com.evrevan.player.rebrands.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevan.player.rebrands.login.LiveActivity;
import com.fof.android.vlcplayer.R;

import app.player.livetv.Channel;
import app.player.livetv.ChannelPopupListener;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.LiveChannel;
import app.player.livetv.LiveChannelsFragment;
import app.player.livetv.MainMenuFragment;
import app.player.livetv.PortalInfo;
import core.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * LiveActivity started with a stored portal, as FetchDataActivity.goNext starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveActivityTest {
    private DatabaseRepository repository;
    private PortalInfo portal;
    /**
     * Null until start() runs, which is why tearDown checks it before finishing.
     */
    private LiveActivity activity;

    @Before
    public void setUp() {
        repository = TestHost.live();
        portal = TestHost.storePortal(repository);
    }

    @After
    public void tearDown() {
        if (activity != null) {
            activity.finish();
        }
        TestHost.reset();
    }

    /**
     * Three channels: numbers 1 and 2 in the News group with bare stream ids, and number 3 in
     * Sports whose stream id is already a full URL, used to check that such a URL is played
     * unchanged.
     */
    private void storeChannels() {
        repository.insertLiveChannels(Arrays.asList(channel(1, "101", "News"),
                channel(2, "102", "News"), channel(3, "http://cdn.test/own/103.m3u8", "Sports")));
    }

    private LiveChannel channel(long num, String streamId, String category) {
        return TestHost.channel(portal.id, num, "Channel " + num, streamId, category);
    }

    private void start() {
        activity = TestHost.startLive(portal, true);
    }

    /**
     * Fetches the stored record by its number as a string ("2" finds the channel built with num
     * 2), so tests act on what the repository returns rather than on the LiveChannel they built.
     */
    private Channel stored(String number) {
        return repository.getChannel(portal.id, number);
    }

    @Test
    public void storedChannelsRestoreTheLastOneAndPlayTheirStreamUrls() {
        storeChannels();
        // The last channel is saved as number 2, so start() must restore the channel with stream
        // id "102" and select its group, News.
        repository.saveLastChannel(portal.id, 2);
        start();

        assertEquals("102", activity.lastChannel.info.streamId);
        assertEquals("News", activity.selectedGroupName);
        assertEquals(View.GONE, activity.exoPlayer.getVisibility());
        assertEquals(View.GONE, activity.emptyText.getVisibility());

        activity.playChannel(stored("2").info);
        assertEquals("http://portal.test/live/user/pass/102.ts", activity.vlcPlayer.getSourceUri().toString());
        // a stream that holds its own URL is played as it is
        activity.playChannel(stored("3").info);
        assertEquals("http://cdn.test/own/103.m3u8", activity.vlcPlayer.getSourceUri().toString());
    }

    @Test
    public void lockedChannelPlaysAfterThePinAndBecomesTheLastWatched() {
        storeChannels();
        // Turning the exo player setting on before start makes playback go to exoPlayer, which the
        // end of the test checks by finding vlcPlayer hidden.
        AppContainer.getInstance().getSettings().editor.putBoolean(AppSettings.KEY_EXO_PLAYER, true).commit();
        repository.setLocked(portal.id, "101", true);
        start();
        Channel locked = stored("1");
        assertTrue(locked.info.locked);

        // A locked channel opens a PIN dialog instead of playing; idle lets the dialog show before
        // ShadowDialog fetches it, and the test expects the typed 1234 to be accepted.
        activity.selectChannel(locked, "News");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_input)).setText("1234");
        dialog.findViewById(R.id.pin_ok).performClick();
        idle();

        assertEquals(View.GONE, activity.vlcPlayer.getVisibility());
        assertEquals("http://portal.test/live/user/pass/101.ts", activity.exoPlayer.getSourceUri().toString());
        // Once the PIN is accepted, the channel is saved as the last one (number "1") and heads
        // the watch history.
        assertEquals("1", repository.getLastChannelNumber(portal.id));
        assertEquals("101", repository.getHistory(portal.id).get(0).info.streamId);
    }

    @Test
    public void channelPopupAddsAndRemovesTheFavourite() {
        storeChannels();
        start();
        // changed[0] receives the position and changed[1] the favourite flag as 1 or 0; the
        // starting -1 shows the listener never ran. An array is used so the anonymous listener can
        // write to it.
        final int[] changed = {-1, 0};
        ChannelPopupListener listener = new ChannelPopupListener() {
            @Override
            public void onFavouriteChanged(int position, boolean favourite) {
                changed[0] = position;
                changed[1] = favourite ? 1 : 0;
            }
        };
        // The order true then false matters: the first pass adds the favourite and the second
        // removes it, so the popup's first option must read add, then remove.
        for (boolean favourite : new boolean[]{true, false}) {
            activity.showChannelPopup(activity.findViewById(R.id.fragmentContainer), stored("2").info, 4, listener);
            idle();
            RecyclerView options = activity.channelPopup.getContentView().findViewById(R.id.channel_option_list);
            // The RecyclerView is measured and laid out by hand at 600 by 600 so it creates its
            // item views; without this getChildAt(0) returns null.
            options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            options.layout(0, 0, 600, 600);
            assertEquals(activity.getString(favourite ? R.string.add_to_favorite : R.string.remove_from_favorite),
                    ((TextView) options.getChildAt(0)).getText().toString());
            options.getChildAt(0).performClick();
            idle();

            assertEquals(4, changed[0]);
            assertEquals(favourite ? 1 : 0, changed[1]);
            // The Favourites group holds 1 channel after adding and 0 after removing.
            assertEquals(favourite ? 1 : 0, repository.getChannels(portal.id, "Favourites").size());
        }
    }

    @Test
    public void autoplayOpensTheMenuOverTheListAndBackAndMenuKeysSwitchThem() {
        storeChannels();
        start();
        // With autoplay the main menu is shown over the channel list right after start.
        assertTrue(activity.currentFragment instanceof MainMenuFragment);

        // Back takes the menu off the fragment manager entirely; the Menu key then adds it again
        // while the channel list stays added.
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment instanceof LiveChannelsFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainMenuFragment.class.getName()));

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        assertTrue(activity.currentFragment instanceof MainMenuFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainMenuFragment.class.getName()).isAdded());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LiveChannelsFragment.class.getName()).isAdded());
    }

    @Test
    public void emptyPortalSaysTheChannelListIsEmpty() {
        // No channels are stored, so nothing is selected and the empty text shows the
        // channel_list_is_empty string.
        start();

        assertNull(activity.selectedChannel);
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(activity.getString(R.string.channel_list_is_empty), activity.emptyText.getText().toString());
    }
}
