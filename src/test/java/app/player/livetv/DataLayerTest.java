/*
 * Exercises the live-TV data layer against a Robolectric database. storeFetch seeds channels for
 * two portals and guide programmes for some of them, and each test then reads the data back
 * through DatabaseRepository to check ordering, groups, favourites, the shared delete statement,
 * the last channel, history and portal rows. The repository comes from getInstance in setUp, and
 * tearDown hands clean-up to TestHost.reset. Each test therefore seeds its own data before
 * reading.
 */
package app.player.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrevan.player.rebrands.TestHost;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** A plain Application: the data layer needs none of AppContainer's set-up. */
@Config(application = Application.class)
public class DataLayerTest {
    private DatabaseRepository repository;

    @Before
    public void setUp() {
        // getInstance is given the Robolectric application, so every call in a test reaches the
        // same repository and the same appDatabase.
        repository = DatabaseRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestHost.reset();
    }

    private static LiveChannel channel(long portalId, long num, String streamId, String category, int order) {
        // The programme's channelId must equal this epgChannelId for the two to be joined; for
        // example, stream "s5" gives "epgs5".
        LiveChannel c = TestHost.channel(portalId, num, "Channel " + num, streamId, category);
        c.epgChannelId = "epg" + streamId;
        c.categoryOrder = order;
        return c;
    }

    private static EPGProgramme programme(long portalId, String channelId, long start, String title) {
        EPGProgramme p = new EPGProgramme();
        p.portalId = portalId;
        p.channelId = channelId;
        p.start = start;
        // Every programme lasts 60 units, so stop is always start + 60.
        p.stop = start + 60;
        p.title = title;
        return p;
    }

    /** A fetch of portal 1: News is the server's second category, Sports its first. */
    private void storeFetch() {
        // Portal 1 gets two channels in each category, inserted out of number order, with Sports
        // at categoryOrder 0 and News at 1. The portal 2 channel checks that reads and deletes
        // stay within one portal.
        repository.insertLiveChannels(new ArrayList<>(Arrays.asList(
                channel(1, 7, "s7", "News", 1), channel(1, 3, "s3", "Sports", 0),
                channel(1, 5, "s5", "News", 1), channel(1, 8, "s8", "Sports", 0),
                channel(2, 1, "x1", "Other", 0))));
        // Channel s5's programmes are inserted with the later start first, so reads must sort
        // them. s7 gets one programme, and s3 and s8 get none.
        repository.appDatabase.epgDao().insertAll(new ArrayList<>(Arrays.asList(
                programme(1, "epgs5", 200, "Late"), programme(1, "epgs5", 100, "Early"),
                programme(1, "epgs7", 100, "Other channel"))));
    }

    private static List<Long> numbers(List<Channel> channels) {
        List<Long> numbers = new ArrayList<>();
        for (Channel c : channels) {
            numbers.add(c.info.num);
        }
        return numbers;
    }

    @Test
    public void storedChannelsComeBackByCategoryOrderWithTheirProgrammes() {
        storeFetch();
        // Insertion order was 7, 3, 5, 8. Sorting by categoryOrder and then by number gives Sports
        // (3, 8) before News (5, 7).
        assertEquals(Arrays.asList(3L, 8L, 5L, 7L), numbers(repository.getChannels(1, "All")));
        List<Channel> news = repository.getChannels(1, "News");
        assertEquals(Arrays.asList(5L, 7L), numbers(news));
        // Channel 5's programmes come back sorted by start: "Early" at 100 before "Late" at 200.
        assertEquals(2, news.get(0).programs.size());
        assertEquals("Early", news.get(0).programs.get(0).title);
        assertEquals("Late", news.get(0).programs.get(1).title);
        assertEquals("Other channel", news.get(1).programs.get(0).title);
        // A channel with no programmes gets an empty list, not null.
        assertTrue(repository.getChannels(1, "Sports").get(0).programs.isEmpty());
    }

    @Test
    public void groupsStartWithAllAndFavouritesThenCategoriesInOrder() {
        storeFetch();
        List<String> names = new ArrayList<>();
        for (LiveChannel group : repository.getGroups(1, true)) {
            names.add(group.categoryName);
        }
        // With true, the two fixed groups come first, followed by the real categories in
        // categoryOrder.
        assertEquals(Arrays.asList("All", "Favourites", "Sports", "News"), names);
        // With false, only the two categories of portal 1 are returned.
        assertEquals(2, repository.getGroups(1, false).size());
        assertEquals("Sports", repository.getGroups(1, false).get(0).categoryName);
    }

    @Test
    public void sharedDeleteStatementIsHandedOutAgainAfterRelease() {
        storeFetch();
        SharedStatement delete = repository.appDatabase.liveChannelDao().deleteByPortalStatement;
        // While the statement is free, the first acquire hands out the cached statement itself.
        SqlStatement first = delete.acquire();
        assertSame(delete.statement, first);
        // While the cached statement is held, a second acquire gets a separate statement instead
        // of waiting.
        SqlStatement second = delete.acquire();
        assertNotSame(first, second);
        ((FrameworkSqlStatement) second).delegate.bindLong(1, 1);
        // Four rows are removed: all of portal 1's channels and none of portal 2's.
        assertEquals(4, second.executeUpdateDelete());
        delete.release(second);
        // Releasing the extra statement leaves the lock set, because the cached one is still held.
        assertTrue(delete.lock.get());
        delete.release(first);
        // Once the cached statement is released, the next acquire returns it again.
        assertSame(delete.statement, delete.acquire());
        assertTrue(repository.getChannels(1, "All").isEmpty());
        assertEquals(1, repository.getChannels(2, "All").size());
    }

    @Test
    public void favouritesSurviveARefetch() throws Exception {
        storeFetch();
        repository.setFavourite(1, "s5", true);
        PortalInfo portal = new PortalInfo();
        portal.id = 1;
        // The favourite ids are read while the rows still exist, which is how a refetch keeps
        // them.
        ArrayList<String> favouriteIds = CommonMethods.getFavouriteIds(RuntimeEnvironment.getApplication(), portal, "live");
        assertEquals(Arrays.asList("s5"), favouriteIds);

        // Deletes portal 1's channels with the shared statement, as a refetch does, and releases
        // it so later acquires still get the cached one.
        SharedStatement delete = repository.appDatabase.liveChannelDao().deleteByPortalStatement;
        SqlStatement statement = delete.acquire();
        ((FrameworkSqlStatement) statement).delegate.bindLong(1, 1);
        statement.executeUpdateDelete();
        delete.release(statement);
        storeFetch();
        // The favourite flag lived on the deleted rows, so the new rows have no favourites.
        assertTrue(repository.getChannels(1, "Favourites").isEmpty());

        for (String id : favouriteIds) {
            // get() blocks until each task has finished, so the check below sees every re-applied
            // favourite.
            new AddFavouriteTask(repository, 1, id).execute().get();
        }
        assertEquals(Arrays.asList(5L), numbers(repository.getChannels(1, "Favourites")));
    }

    @Test
    public void categoryNamesAreFilledWhenReturned() {
        storeFetch();
        PortalInfo portal = new PortalInfo();
        portal.id = 1;
        assertEquals(4, CommonMethods.getCategoryNames(RuntimeEnvironment.getApplication(), portal, "live").size());
    }

    @Test
    public void lastChannelIsNoneUntilSaved() {
        storeFetch();
        String number = repository.getLastChannelNumber(1);
        // Before any save there is no last channel, and asking getChannel for a null number gives
        // null.
        assertNull(number);
        assertNull(repository.getChannel(1, number));
        repository.saveLastChannel(1, 7);
        // The second save replaces the first, so the last channel is number 5.
        repository.saveLastChannel(1, 5);
        Channel last = repository.getChannel(1, repository.getLastChannelNumber(1));
        assertEquals("s5", last.info.streamId);
        // The channel comes back with its guide: s5's two programmes.
        assertEquals(2, last.programs.size());
    }

    @Test
    public void historyKeepsOneEntryPerStreamNewestFirst() {
        storeFetch();
        repository.addHistory(1, "s3");
        repository.addHistory(1, "s7");
        // Adding s3 again moves it to the front rather than adding a second entry, giving 3, 7.
        repository.addHistory(1, "s3");
        assertEquals(Arrays.asList(3L, 7L), numbers(repository.getHistory(1)));
    }

    @Test
    public void loginPortalIsTheFirstStoredPortal() {
        assertNull(repository.getPortalInfo());
        PortalInfo portal = new PortalInfo();
        portal.name = "Default";
        portal.url = "http://portal.test";
        portal.username = "old";
        // In the fresh database this first portal row gets id 1, as the lookup below expects.
        repository.appDatabase.portalDao().insert(portal);
        assertEquals(1L, repository.getPortalId("Default", "http://portal.test"));
        // Replaces the url, username and password of portal id 1, which getPortalInfo returns as
        // the first stored portal.
        repository.updatePortal(1, "http://other.test", "user", "pass");
        PortalInfo stored = repository.getPortalInfo();
        assertEquals("user", stored.username);
        assertEquals("http://other.test", stored.url);
    }
}
