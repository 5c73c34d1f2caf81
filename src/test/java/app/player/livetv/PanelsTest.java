/*
 * Checks the panels LiveActivity opens over playback (guide, search, history, banner and channel
 * details), and MultiScreenActivity, on three stored channels. Only the second channel has guide
 * entries. show, back and key drive the activity and then idle the main looper, and panels are
 * reached through activity.currentFragment with their views read directly. Because a choice does
 * not always play, chooseUntilPlayed repeats it up to 64 times until the wanted stream is
 * selected. It then checks that the player's source is built from the portal's url, username and
 * password and the stream id.
 */
package app.player.livetv;

import static com.evrevan.player.rebrands.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrevan.player.rebrands.TestHost;
import com.evrevan.player.rebrands.login.LiveActivity;
import com.evrevan.player.rebrands.login.MultiScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The panels over LiveActivity, started with a stored portal as FetchDataActivity.goNext starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PanelsTest {
    private DatabaseRepository repository;
    private PortalInfo portal;
    private LiveActivity activity;

    @Before
    public void setUp() {
        repository = TestHost.live();
        portal = TestHost.storePortal(repository);
        // Two News channels and one Sports channel. Their streams become "101" to "103" and their
        // guide ids their lower-cased names.
        repository.insertLiveChannels(Arrays.asList(channel(1, "BBC News", "News"),
                channel(2, "CNN", "News"), channel(3, "Eurosport", "Sports")));
        // The first programme started ten minutes ago and ends in ten minutes, so it is airing
        // now; the second runs from then until an hour from now.
        long now = System.currentTimeMillis();
        repository.appDatabase.epgDao().insertAll(Arrays.asList(programme("cnn", "Headlines", now - 600000, now + 600000),
                programme("cnn", "Weather", now + 600000, now + 3600000)));
        // startLive with true leaves the main menu as the current fragment.
        activity = TestHost.startLive(portal, true);
    }

    @After
    public void tearDown() {
        activity.finish();
        TestHost.reset();
    }

    private LiveChannel channel(long num, String name, String category) {
        // The stream id is "10" followed by the number; for example, number 2 gives "102".
        LiveChannel c = TestHost.channel(portal.id, num, name, "10" + num, category);
        c.epgChannelId = name.toLowerCase();
        return c;
    }

    private EPGProgramme programme(String channelId, String title, long start, long stop) {
        EPGProgramme p = new EPGProgramme();
        p.portalId = portal.id;
        p.channelId = channelId;
        p.title = title;
        p.start = start;
        p.stop = stop;
        return p;
    }

    private Fragment show(int id) {
        // The ids stand for the panels the casts in the tests show: 2 for details, 3 for the
        // guide, 4 for history and 7 for the banner.
        activity.showFragment(id);
        idle();
        return activity.currentFragment;
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private void key(int keyCode) {
        // Goes through dispatchKeyEvent, so the key passes the activity's dispatch on its way to
        // the panel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** Chooses until the activity plays the channel (selectChannel plays on a coin toss here). */
    private void chooseUntilPlayed(Runnable choose, String streamId) {
        // The limit of 64 stops the loop, and the assertion below then fails if the stream never
        // played.
        for (int i = 0; i < 64 && (activity.selectedChannel == null
                || !streamId.equals(activity.selectedChannel.info.streamId)); i++) {
            choose.run();
            idle();
        }
        assertEquals("http://portal.test/live/user/pass/" + streamId + ".ts", activity.vlcPlayer.getSourceUri().toString());
    }

    @Test
    public void guideListsTheGroupWithProgrammesAndPlaysTheChosenRow() {
        // The activity opens on the first stored category.
        assertEquals("News", activity.selectedGroupName);
        final EpgFragment guide = (EpgFragment) show(3);
        assertEquals("News", guide.headerText.getText().toString());
        // The guide shows one row for each of the group's two channels.
        assertEquals(2, guide.epgView.getChildCount());
        LinearLayout cnnRow = (LinearLayout) guide.epgView.getChildAt(1);
        // A row's first child shows the number and name, and the later children show the programme
        // titles in start order.
        assertEquals("2 CNN", ((TextView) cnnRow.getChildAt(0)).getText().toString());
        assertEquals("Headlines", ((TextView) cnnRow.getChildAt(1)).getText().toString());
        assertEquals("Weather", ((TextView) cnnRow.getChildAt(2)).getText().toString());

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, guide.epgView.focusedRow);
        // Pressing centre on the focused row plays that row's stream, "102".
        chooseUntilPlayed(() -> key(KeyEvent.KEYCODE_DPAD_CENTER), "102");
        // choosing the playing row shows the focused programme
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, guide.optionsLayout.getVisibility());
        // The options text starts with the focused programme's title, which is the one airing now.
        assertTrue(((TextView) guide.optionsLayout.getChildAt(0)).getText().toString().startsWith("Headlines\n"));

        // Back first closes the options and stays in the guide.
        back();
        assertEquals(View.GONE, guide.optionsLayout.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, guide.epgView.focusedRow);
        // Up from row 0 moves focus to the header icon.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(guide.headerIcon.isFocused());
        // Back from the guide returns to the channel fragment.
        back();
        assertTrue(activity.currentFragment instanceof LiveChannelsFragment);
    }

    @Test
    public void searchFindsByPartOfTheNameAndHistoryListsThePlayedNewestFirst() {
        Fragment menu = activity.currentFragment;
        assertTrue(menu instanceof MainMenuFragment);
        menu.getView().findViewById(com.fof.android.vlcplayer.R.id.menu_search).performClick();
        idle();
        final SidePanelFragment search = (SidePanelFragment) activity.currentFragment;
        // "SPORT" matches the third channel's name by part and regardless of case, and nothing
        // else matches.
        search.searchText.setText("SPORT");
        assertEquals(1, search.adapter.getCount());
        assertEquals("Eurosport", search.adapter.getItem(0).info.name);
        chooseUntilPlayed(() -> search.listView.performItemClick(null, 0, 0), "103");
        back();
        // Back from search returns to the same menu instance and removes the search panel.
        assertSame(menu, activity.currentFragment);
        assertFalse(search.isAdded());

        final Channel bbc = repository.getChannel(portal.id, "1");
        chooseUntilPlayed(() -> activity.selectChannel(bbc, "News"), "101");
        // History now holds both played streams, the one played most recently first.
        PopupPanelFragment history = (PopupPanelFragment) show(4);
        assertEquals(2, history.adapter.getCount());
        assertEquals("BBC News", history.adapter.getItem(0).info.name);
        assertEquals("Eurosport", history.adapter.getItem(1).info.name);
        back();
        assertSame(menu, activity.currentFragment);
    }

    @Test
    public void backClosesDetailsThenLeavesAndOverlaysReturnToTheFragmentUnder() {
        Fragment menu = activity.currentFragment;
        // Back from the banner returns to the same menu instance and removes the banner.
        ExtraPanelFragment banner = (ExtraPanelFragment) show(7);
        back();
        assertSame(menu, activity.currentFragment);
        assertFalse(banner.isAdded());

        ChannelDetailsFragment details = (ChannelDetailsFragment) show(2);
        // The details list holds the current group's two channels.
        assertEquals(2, details.adapter.getCount());
        // Choosing position 1 opens the second channel's details; the title is the number, two
        // spaces and the name.
        details.listView.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, details.detailsView.getVisibility());
        assertEquals("2  CNN", details.detailsTitle.getText().toString());
        // The first back only hides the details view, and the second leaves the panel.
        back();
        assertEquals(View.GONE, details.detailsView.getVisibility());
        back();
        assertTrue(activity.currentFragment instanceof LiveChannelsFragment);
    }

    @Test
    public void multiScreenPlaysTheFirstChannelsOfTheLastWatchedGroup() {
        // Saving channel 2 as last makes the multi-screen view use its group, News.
        repository.saveLastChannel(portal.id, 2);
        Intent intent = new Intent(activity, MultiScreenActivity.class).putExtra("portalInfoModel", portal);
        MultiScreenActivity multi = Robolectric.buildActivity(MultiScreenActivity.class, intent).setup().get();
        // Each screen plays the group's channels in order, and the third has none because the
        // group holds only two.
        assertEquals("http://portal.test/live/user/pass/101.ts", multi.players[0].getSourceUri().toString());
        assertEquals("http://portal.test/live/user/pass/102.ts", multi.players[1].getSourceUri().toString());
        assertNull(multi.players[2].getSourceUri());
        multi.finish();
    }
}
