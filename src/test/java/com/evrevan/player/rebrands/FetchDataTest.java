/*
 * Tests fetching a portal's channels and guide against the stub portal server, using the full
 * AppContainer app. portal() stores a PortalInfo row, and fetch() launches FetchDataActivity with
 * it as the "portalInfoModel" extra. The work runs off the main thread, so tests wait with
 * TestHost.await on conditions such as the portal's ready column becoming 1. Some tests skip the
 * network by setting the activity's fields and calling its listener, parser or downloadEpg
 * directly. Tests that set "key_epg_fetch_by" to false take the inline guide path instead of
 * EpgDownloadService.
 */
package com.evrevan.player.rebrands;

import static com.evrevan.player.rebrands.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import app.player.livetv.AppConfig;
import app.player.livetv.AppConfig2;
import app.player.livetv.Channel;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.EPGProgramme;
import app.player.livetv.LiveChannel;
import app.player.livetv.PortalInfo;
import com.evrevan.player.rebrands.login.FetchDataActivity;
import com.evrevan.player.rebrands.login.LoginActivity;
import com.evrevan.player.rebrands.services.EpgDownloadService;
import com.fof.android.vlcplayer.R;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Fetching channels and the guide (FetchDataActivity, EpgDownloadService) against stubs/server/PortalServer.java. */
@RunWith(RobolectricTestRunner.class)
public class FetchDataTest {
    private String base;
    private AppContainer app;
    private DatabaseRepository repository;

    @Before
    public void setUp() throws Exception {
        // base is the stub server's root, and every portal url is built from it.
        base = TestHost.server();
        repository = TestHost.app();
        app = AppContainer.getInstance();
    }

    @After
    public void tearDown() {
        TestHost.reset();
    }

    private PortalInfo portal(String username, String password) {
        PortalInfo portal = new PortalInfo();
        portal.name = "Test portal";
        portal.url = base;
        portal.username = username;
        portal.password = password;
        portal.type = AppConfig.portalTypeKey;
        // Tests read portal.id after this insert as the portal's row key.
        repository.appDatabase.portalDao().insert(portal);
        return portal;
    }

    private FetchDataActivity fetch(PortalInfo portal) {
        Intent intent = new Intent(app, FetchDataActivity.class).putExtra("portalInfoModel", portal);
        // setup runs the activity through create, start and resume, which begins the fetch.
        return Robolectric.buildActivity(FetchDataActivity.class, intent).setup().get();
    }

    private boolean ready(long portalId) {
        // ready is read with a raw query; a missing row counts as not ready.
        try (Cursor c = repository.appDatabase.getReadableDatabase().rawQuery(
                "SELECT ready FROM portals WHERE id = ?", new String[]{String.valueOf(portalId)})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    @Test
    public void fetchStoresChannelsByCategoryKeepsFavouriteAndAsksForZappingOnce() throws Exception {
        PortalInfo portal = portal("demo", "demo123");
        // An old row for stream 103, with number 0 and no category, is marked favourite below to
        // check that the fetch carries the favourite onto the new rows.
        repository.insertLiveChannels(Collections.singletonList(
                TestHost.channel(portal.id, 0, "Sports One (old row)", "103", null)));
        repository.setFavourite(portal.id, "103", true);
        long before = System.currentTimeMillis();

        FetchDataActivity activity = fetch(portal);
        // The fetch shows a question dialog; the test waits until it is actually showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing positive turns on channel zapping mode, as checked below.
        dialog.findViewById(R.id.positive).performClick();
        // Waits for both the ready flag and the favourite restored on the fetched rows.
        await(() -> ready(portal.id) && repository.getChannels(portal.id, "Favourites").size() == 1);

        List<String> groups = new ArrayList<>();
        for (LiveChannel group : repository.getGroups(portal.id, false)) {
            groups.add(group.categoryName);
        }
        assertEquals(List.of("News", "Sports", "Kids_Family", "Movies", "Uncategorised"), groups);
        List<Channel> all = repository.getChannels(portal.id, "All");
        assertEquals(8, all.size());
        // The last of the eight channels is filed under "Uncategorised" with order 1000, which
        // places it after the server's categories.
        LiveChannel music = all.get(7).info;
        assertEquals("Music Box", music.name);
        assertEquals("Uncategorised", music.categoryId);
        assertEquals(1000, music.categoryOrder);
        assertEquals("103", repository.getChannels(portal.id, "Favourites").get(0).info.streamId);
        // lastUpdateTime is set during the fetch, so it is at least the time taken before it.
        assertTrue(repository.getPortal(portal.id).lastUpdateTime >= before);
        assertTrue(app.getSettings().isChannelZappingMode());
        // The guide goes to the service (the default), and goNext's signature check opens nothing here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EpgDownloadService.class.getName(), service.getComponent().getClassName());
        // The service receives the same portal as the activity.
        assertEquals(portal.id, ((PortalInfo) service.getParcelableExtra("portalInfoModel")).id);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second fetch does not ask again.
        ShadowDialog.reset();
        fetch(portal);
        await(() -> ready(portal.id));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badStreamListKeepsTheStoredChannelsAndGoesBack() {
        PortalInfo portal = portal("demo", "demo123");
        repository.insertLiveChannels(Collections.singletonList(TestHost.channel(portal.id, 1, "Kept", "101", "News")));
        // Built without an intent, so the portal is set on the field and the fetch listener is
        // called by hand.
        FetchDataActivity activity = Robolectric.buildActivity(FetchDataActivity.class).setup().get();
        activity.portalInfo = portal;
        // A reply that is not a stream list is rejected without touching the stored rows.
        activity.fetchListener.onResponse("<html>Bad gateway</html>");
        activity.fetchListener.onFinish();
        assertEquals(1, repository.getChannels(portal.id, "All").size());
        // After the rejected reply the activity sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playlistPortalDownloadsItsOwnAddress() throws Exception {
        PortalInfo portal = new PortalInfo();
        portal.name = "Playlist";
        // An m3u portal's url is itself the file to download.
        portal.type = "m3u";
        portal.url = base + "/files/app.apk";
        // The download is expected under the app's files directory at m3uFiles/m3ux, and is
        // compared by size with the stub server's file on disk.
        File file = new File(fetch(portal).getFilesDir(), "m3uFiles/m3ux");
        long size = new File("stubs/server/data/files/app.apk").length();
        await(() -> file.length() == size);
    }

    @Test
    public void serviceReplacesThePortalsProgrammesAndBroadcasts() throws Exception {
        PortalInfo portal = portal("demo", "demo123");
        // A stale programme for the same channel must be gone once the service stores the fresh
        // guide.
        EPGProgramme stale = new EPGProgramme();
        stale.portalId = portal.id;
        stale.channelId = "worldnews.uk";
        stale.title = "Stale";
        repository.appDatabase.epgDao().insertAll(Collections.singletonList(stale));
        boolean[] received = new boolean[1];
        // The receiver only records that the completion broadcast arrived; it is not exported.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("com.evrevan.iptv.playes.utils.epg_download_completed"), Context.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(app, EpgDownloadService.class).putExtra("portalInfoModel", portal);
        // create followed by startCommand, with flags 0 and start id 1, runs the service as a
        // started command.
        Robolectric.buildService(EpgDownloadService.class, intent).create().startCommand(0, 1);
        await(() -> received[0]);

        List<EPGProgramme> programmes = repository.appDatabase.epgDao().getProgrammes(portal.id, "worldnews.uk");
        // Sixteen or more programmes come from the server's guide for this channel.
        assertTrue(programmes.size() >= 16);
        EPGProgramme first = programmes.get(0);
        // The stub guide's first programme lasts 30 minutes, 1,800,000 ms.
        assertEquals(30 * 60000, first.stop - first.start);
        assertTrue(first.description.endsWith(" on World News 24"));
    }

    @Test
    public void parseEpgXmlFillsAGapWithinOneChannelOnly() throws Exception {
        app.getSettings().preferences.edit().putBoolean("key_epg_fetch_by", false).commit();
        PortalInfo portal = portal("demo", "demo123");
        FetchDataActivity activity = Robolectric.buildActivity(FetchDataActivity.class).setup().get();
        activity.portalInfo = portal;
        // Channel a ends one programme at 10:30 and starts the next at 11:00, a 30-minute gap.
        // Channel b's only programme starts after a's last one ends.
        String xml = "<tv>"
                + "<programme start=\"20240101100000 +0000\" stop=\"20240101103000 +0000\" channel=\"a\"><title>One</title></programme>"
                + "<programme start=\"20240101110000 +0000\" stop=\"20240101113000 +0000\" channel=\"a\"><title>Two</title><desc>D</desc></programme>"
                + "<programme start=\"20240101120000 +0000\" stop=\"20240101123000 +0000\" channel=\"b\"><title>Three</title></programme>"
                + "</tv>";
        FetchDataActivity.parseEpgXml(activity, new StringReader(xml));
        // Channel b is parsed last, so its rows appearing means the parse has been stored.
        await(() -> !repository.appDatabase.epgDao().getProgrammes(portal.id, "b").isEmpty());

        List<EPGProgramme> a = repository.appDatabase.epgDao().getProgrammes(portal.id, "a");
        assertEquals(3, a.size());
        assertEquals("No Programme Found.", a.get(1).title);
        // The filler starts exactly at the first programme's stop and ends at the next one's
        // start.
        assertEquals(a.get(0).stop, a.get(1).start);
        assertEquals(a.get(2).start, a.get(1).stop);
        assertEquals("D", a.get(2).description);
        // No filler is added across channels, even though b starts after a ends.
        assertEquals(1, repository.appDatabase.epgDao().getProgrammes(portal.id, "b").size());
    }

    @Test
    public void inlineGuideGoesOnWhenTheGuideRequestFails() throws Exception {
        app.getSettings().preferences.edit().putBoolean("key_epg_fetch_by", false).commit();
        PortalInfo portal = portal("demo", "demo123");
        FetchDataActivity activity = Robolectric.buildActivity(FetchDataActivity.class).setup().get();
        activity.portalInfo = portal;
        // These fields are set as a finished channel fetch would leave them, so downloadEpg can
        // complete the portal.
        activity.favouriteIds = new ArrayList<>();
        activity.fetchCompleted = true;
        // The file does not exist on the server, so the guide request fails.
        activity.downloadEpg(base + "/files/none", 11011);
        await(() -> ready(portal.id));
        // A failed guide still marks the portal ready and sets epgProcessed.
        assertTrue(AppConfig2.epgProcessed);
    }

    @Test
    public void inlineGuideRetriesA401AsPostOnce() throws Exception {
        app.getSettings().preferences.edit().putBoolean("key_epg_fetch_by", false)
                .putBoolean("zapping_btns_dd", true).commit();
        // This account's xmltv.php answers GET with 401 and POST with the guide.
        PortalInfo portal = portal("postepg", "post123");
        FetchDataActivity activity = fetch(portal);
        await(() -> ready(portal.id));

        // epgSecondTried shows that the POST retry ran after the 401.
        assertTrue(activity.epgSecondTried);
        // The guide from the POST retry is stored.
        assertTrue(repository.appDatabase.epgDao().getProgrammes(portal.id, "worldnews.uk").size() >= 16);
        // The guide was handled inline, so no service was started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
