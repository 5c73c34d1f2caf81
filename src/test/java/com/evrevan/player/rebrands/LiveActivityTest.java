package com.evrevan.player.rebrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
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
import core.ChannelCache;
import core.LocaleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * LiveActivity started with a stored portal, as FetchDataActivity.goNext starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveActivityTest {
    private DatabaseRepository repository;
    private PortalInfo portal;
    private LiveActivity activity;

    @Before
    public void setUp() {
        System.loadLibrary("AdvancedHelper");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChannelCache.groups.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[0];
        repository = DatabaseRepository.getInstance(RuntimeEnvironment.getApplication());
        portal = new PortalInfo();
        portal.name = "Portal";
        portal.url = "http://portal.test";
        portal.username = "user";
        portal.password = "pass";
        repository.appDatabase.portalDao().insert(portal);
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            activity.finish();
        }
        repository.appDatabase.close();
        // AppContainer builds the LocaleManager and the repository is a singleton; each test is a new app.
        LocaleManager.instance = null;
        Field instance = DatabaseRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static LiveChannel channel(long num, String streamId, String category) {
        LiveChannel c = new LiveChannel();
        c.num = num;
        c.name = "Channel " + num;
        c.streamId = streamId;
        c.categoryName = category;
        return c;
    }

    private void storeChannels() {
        ArrayList<LiveChannel> channels = new ArrayList<>(Arrays.asList(channel(1, "101", "News"),
                channel(2, "102", "News"), channel(3, "http://cdn.test/own/103.m3u8", "Sports")));
        for (LiveChannel c : channels) {
            c.portalId = portal.id;
        }
        repository.insertLiveChannels(channels);
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("portalInfoModel", portal);
        intent.putExtra("s", true);
        activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Channel stored(String number) {
        return repository.getChannel(portal.id, number);
    }

    @Test
    public void storedChannelsRestoreTheLastOneAndPlayTheirStreamUrls() {
        storeChannels();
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
        AppContainer.getInstance().getSettings().editor.putBoolean(AppSettings.KEY_EXO_PLAYER, true).commit();
        repository.setLocked(portal.id, "101", true);
        start();
        Channel locked = stored("1");
        assertTrue(locked.info.locked);

        activity.selectChannel(locked, "News");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_input)).setText("1234");
        dialog.findViewById(R.id.pin_ok).performClick();
        idle();

        assertEquals(View.GONE, activity.vlcPlayer.getVisibility());
        assertEquals("http://portal.test/live/user/pass/101.ts", activity.exoPlayer.getSourceUri().toString());
        assertEquals("1", repository.getLastChannelNumber(portal.id));
        assertEquals("101", repository.getHistory(portal.id).get(0).info.streamId);
    }

    @Test
    public void channelPopupAddsAndRemovesTheFavourite() {
        storeChannels();
        start();
        final int[] changed = {-1, 0};
        ChannelPopupListener listener = new ChannelPopupListener() {
            @Override
            public void onFavouriteChanged(int position, boolean favourite) {
                changed[0] = position;
                changed[1] = favourite ? 1 : 0;
            }
        };
        for (boolean favourite : new boolean[]{true, false}) {
            activity.showChannelPopup(activity.findViewById(R.id.fragmentContainer), stored("2").info, 4, listener);
            idle();
            RecyclerView options = activity.channelPopup.getContentView().findViewById(R.id.channel_option_list);
            options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            options.layout(0, 0, 600, 600);
            assertEquals(activity.getString(favourite ? R.string.add_to_favorite : R.string.remove_from_favorite),
                    ((TextView) options.getChildAt(0)).getText().toString());
            options.getChildAt(0).performClick();
            idle();

            assertEquals(4, changed[0]);
            assertEquals(favourite ? 1 : 0, changed[1]);
            assertEquals(favourite ? 1 : 0, repository.getChannels(portal.id, "Favourites").size());
        }
    }

    @Test
    public void autoplayOpensTheMenuOverTheListAndBackAndMenuKeysSwitchThem() {
        storeChannels();
        start();
        assertTrue(activity.currentFragment instanceof MainMenuFragment);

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
        start();

        assertNull(activity.selectedChannel);
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(activity.getString(R.string.channel_list_is_empty), activity.emptyText.getText().toString());
    }
}
