/*
 * One shared object wraps the app's SQLite database. Most channel reads go through the AppDatabase
 * DAOs, and withProgrammes then joins each channel with its guide rows. Portals, account,
 * last-channel and history use raw queries on the same writable connection. getInstance builds it
 * lazily from the application context, so all callers share one connection. Rows are keyed by
 * portal id throughout. A channel is matched by stream id for flags and history, but by number for
 * the last-channel lookup.
 */
package app.player.livetv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The one entry to the app's database: portals, their accounts, live channels with their guide,
 * the last channel and the watch history of each portal.
 */
public class DatabaseRepository {
    /**
     * These are the group names a caller can pass to getChannels; they are also the ids and names
     * of the leading rows from getGroups.
     */
    public static final String GROUP_ALL = "All";
    public static final String GROUP_FAVOURITES = "Favourites";
    /**
     * The portal a log-in stores is the first row of the portals table.
     */
    public static final long LOGIN_PORTAL_ID = 1L;

    /**
     * Set once by getInstance and then reused; that method is synchronized so two threads cannot
     * build two connections.
     */
    public static DatabaseRepository instance;
    public final AppDatabase appDatabase;
    private final SQLiteDatabase database;

    private DatabaseRepository(Context context) {
        appDatabase = new AppDatabase(context.getApplicationContext());
        // Opened once here and kept, so the raw queries below open and close nothing themselves.
        database = appDatabase.getWritableDatabase();
    }

    public static synchronized DatabaseRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseRepository(context);
        }
        return instance;
    }

    /**
     * Builds the in-memory Channel around a row, copying portal id and name; programs is left for
     * withProgrammes to fill.
     */
    static Channel toChannel(LiveChannel info) {
        Channel channel = new Channel();
        channel.info = info;
        channel.portalId = info.portalId;
        channel.name = info.name;
        return channel;
    }

    private List<Channel> withProgrammes(List<LiveChannel> rows) {
        List<Channel> channels = new ArrayList<>();
        for (LiveChannel info : rows) {
            Channel channel = toChannel(info);
            // One guide query per channel, so a group of N channels costs N+1 queries. Channels
            // without a guide id get an empty list.
            channel.programs = appDatabase.epgDao().getProgrammes(info.portalId, info.epgChannelId);
            channels.add(channel);
        }
        return channels;
    }

    /**
     * The channels of "All", "Favourites" or one category, by category order then number.
     */
    public List<Channel> getChannels(long portalId, String group) {
        String portal = String.valueOf(portalId);
        List<LiveChannel> rows;
        // Compared ignoring case, so a category named "all" or "favourites" in any case is served
        // as the special group instead.
        if (GROUP_ALL.equalsIgnoreCase(group)) {
            rows = appDatabase.liveChannelDao().query("portal_id = ?", portal);
        } else if (GROUP_FAVOURITES.equalsIgnoreCase(group)) {
            rows = appDatabase.liveChannelDao().query("portal_id = ? AND favourite = 1", portal);
        } else {
            // Any other text is taken as a category name; an unknown one gives an empty list.
            rows = appDatabase.liveChannelDao().query("portal_id = ? AND category_name = ?", portal, group);
        }
        return withProgrammes(rows);
    }

    /**
     * One row per category in category order, each with categoryId, categoryName and categoryOrder.
     */
    public List<LiveChannel> getGroups(long portalId, boolean withAllAndFavourites) {
        List<LiveChannel> groups = new ArrayList<>();
        // Columns are read by position: the name, then the smallest category_id and category_order
        // among that name's rows, so categories sharing a name become one group. Sorting by that
        // smallest order with the name as tie-break keeps equal orders in a fixed sequence.
        try (Cursor c = database.rawQuery("SELECT category_name, MIN(category_id), MIN(category_order) AS o"
                        + " FROM live_channels WHERE portal_id = ? AND category_name IS NOT NULL"
                        + " GROUP BY category_name ORDER BY o, category_name",
                new String[]{String.valueOf(portalId)})) {
            while (c.moveToNext()) {
                LiveChannel group = new LiveChannel();
                group.portalId = portalId;
                group.categoryName = c.getString(0);
                group.categoryId = c.getString(1);
                group.categoryOrder = c.getInt(2);
                groups.add(group);
            }
        }
        // "All" and "Favourites" lead, but only for a portal that has channels.
        if (withAllAndFavourites && !groups.isEmpty()) {
            // Each is inserted at the front, so Favourites goes in first and All ends up ahead of
            // it. The result is All, Favourites, then the categories.
            for (String name : new String[]{GROUP_FAVOURITES, GROUP_ALL}) {
                LiveChannel group = new LiveChannel();
                group.portalId = portalId;
                group.categoryId = name;
                group.categoryName = name;
                groups.add(0, group);
            }
        }
        return groups;
    }

    /**
     * The number of the channel last watched on the portal, or null when none is stored.
     */
    public String getLastChannelNumber(long portalId) {
        // The stored number comes back as text from the first row's first column.
        return queryString("SELECT number FROM last_channel WHERE portal_id = ?", String.valueOf(portalId));
    }

    /**
     * The channel with that number, with its programmes, or null when there is none.
     */
    public Channel getChannel(long portalId, String number) {
        // A null number, as from getLastChannelNumber when nothing is stored, gives null without a
        // query.
        if (number == null) {
            return null;
        }
        List<Channel> channels = withProgrammes(appDatabase.liveChannelDao()
                .query("portal_id = ? AND num = ?", String.valueOf(portalId), number));
        // When several rows share the number, the first one the DAO returns wins.
        return channels.isEmpty() ? null : channels.get(0);
    }

    public void saveLastChannel(long portalId, long number) {
        ContentValues values = new ContentValues();
        values.put("portal_id", portalId);
        values.put("number", number);
        // With REPLACE, a row that clashes on a unique key is deleted before the insert instead of
        // making it fail.
        database.insertWithOnConflict("last_channel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setPortalStatus(long portalId, boolean ready) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0.
        values.put("ready", ready);
        database.update("portals", values, "id = ?", new String[]{String.valueOf(portalId)});
    }

    public PortalInfo getPortalInfo() {
        return getPortal(LOGIN_PORTAL_ID);
    }

    public PortalInfo getPortal(long portalId) {
        try (Cursor c = database.query("portals", null, "id = ?", new String[]{String.valueOf(portalId)},
                null, null, null)) {
            // No row with that id gives null, which callers must check.
            if (!c.moveToFirst()) {
                return null;
            }
            PortalInfo portal = new PortalInfo();
            // Each column is found by name, and getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks it.
            portal.id = c.getLong(c.getColumnIndexOrThrow("id"));
            portal.name = c.getString(c.getColumnIndexOrThrow("name"));
            portal.url = c.getString(c.getColumnIndexOrThrow("url"));
            portal.username = c.getString(c.getColumnIndexOrThrow("username"));
            portal.password = c.getString(c.getColumnIndexOrThrow("password"));
            portal.type = c.getString(c.getColumnIndexOrThrow("type"));
            portal.deviceId = c.getString(c.getColumnIndexOrThrow("device_id"));
            portal.deviceSerial = c.getString(c.getColumnIndexOrThrow("device_serial"));
            portal.deviceKey = c.getString(c.getColumnIndexOrThrow("device_key"));
            // Any non-zero stored value reads as true.
            portal.selected = c.getInt(c.getColumnIndexOrThrow("selected")) != 0;
            portal.description = c.getString(c.getColumnIndexOrThrow("description"));
            portal.epgUrl = c.getString(c.getColumnIndexOrThrow("epg_url"));
            portal.extraSource = c.getString(c.getColumnIndexOrThrow("extra_source"));
            portal.lastUpdateTime = c.getLong(c.getColumnIndexOrThrow("last_update_time"));
            portal.lastVodUpdateTime = c.getLong(c.getColumnIndexOrThrow("last_vod_update_time"));
            return portal;
        }
    }

    /**
     * Shared by update and insert so both write the same columns, portal_id included.
     */
    private static ContentValues accountValues(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("portal_id", info.portalId);
        values.put("username", info.username);
        values.put("status", info.status);
        values.put("exp_date", info.expDate);
        values.put("is_trial", info.isTrial);
        values.put("active_connections", info.activeConnections);
        values.put("created_at", info.createdAt);
        values.put("max_connections", info.maxConnections);
        values.put("allowed_output_formats", info.allowedOutputFormats);
        return values;
    }

    public void updateAccountInfo(AccountInfo info, long portalId) {
        // Written into the caller's object first so the updated row keeps that portal id. The
        // update changes nothing when no row for the portal exists; insertAccountInfo covers that
        // case.
        info.portalId = portalId;
        database.update("account_info", accountValues(info), "portal_id = ?", new String[]{String.valueOf(portalId)});
    }

    public void insertAccountInfo(AccountInfo info) {
        database.insertWithOnConflict("account_info", null, accountValues(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePortal(long portalId, String url, String username, String password) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("username", username);
        values.put("password", password);
        database.update("portals", values, "id = ?", new String[]{String.valueOf(portalId)});
    }

    /**
     * The id of the newest portal with that name and URL, or -1 when there is none.
     */
    public long getPortalId(String name, String url) {
        // Newest means the highest id; the id comes back as text and is parsed.
        String id = queryString("SELECT id FROM portals WHERE name = ? AND url = ? ORDER BY id DESC LIMIT 1",
                name, url);
        return id == null ? -1 : Long.parseLong(id);
    }

    public void insertLiveChannels(List<LiveChannel> channels) {
        appDatabase.liveChannelDao().insertAll(channels);
    }

    public void updateLiveFetchTime(long time, long portalId) {
        ContentValues values = new ContentValues();
        // Only last_update_time is written; the VOD time that getPortal reads is left alone.
        values.put("last_update_time", time);
        database.update("portals", values, "id = ?", new String[]{String.valueOf(portalId)});
    }

    public void setFavourite(long portalId, String streamId, boolean favourite) {
        setFlag("favourite", portalId, streamId, favourite);
    }

    public void setLocked(long portalId, String streamId, boolean locked) {
        setFlag("locked", portalId, streamId, locked);
    }

    private void setFlag(String column, long portalId, String streamId, boolean value) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0 on every row of the portal with that stream id. The
        // caller supplies the column name, here only favourite or locked.
        values.put(column, value);
        database.update("live_channels", values, "portal_id = ? AND stream_id = ?",
                new String[]{String.valueOf(portalId), streamId});
    }

    /**
     * The stream ids of the portal's favourite channels.
     */
    public List<String> getFavouriteIds(long portalId) {
        List<String> ids = new ArrayList<>();
        // Same filter as the Favourites group, so the two always agree.
        for (LiveChannel channel : appDatabase.liveChannelDao().query("portal_id = ? AND favourite = 1",
                String.valueOf(portalId))) {
            ids.add(channel.streamId);
        }
        return ids;
    }

    /**
     * Records the stream as the newest watched; an older entry of the same stream is replaced.
     */
    public void addHistory(long portalId, String streamId) {
        ContentValues values = new ContentValues();
        values.put("portal_id", portalId);
        values.put("stream_id", streamId);
        // The time column is written, but getHistory orders by rowid. A replaced row gets a new
        // rowid, which is what moves a re-watched stream to the front.
        values.put("time", System.currentTimeMillis());
        database.insertWithOnConflict("watch_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The watched channels that the portal still has, newest first.
     */
    public List<Channel> getHistory(long portalId) {
        List<Channel> channels = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT stream_id FROM watch_history WHERE portal_id = ?"
                + " ORDER BY rowid DESC", new String[]{String.valueOf(portalId)})) {
            while (c.moveToNext()) {
                // All ids are read and the cursor closed before the per-id channel queries run.
                ids.add(c.getString(0));
            }
        }
        for (String id : ids) {
            // A stream the portal no longer has returns no rows and is skipped; each id costs its
            // own query.
            channels.addAll(withProgrammes(appDatabase.liveChannelDao()
                    .query("portal_id = ? AND stream_id = ?", String.valueOf(portalId), id)));
        }
        return channels;
    }

    /**
     * The portal's channels whose name contains the text.
     */
    public List<Channel> searchChannels(long portalId, String text) {
        // The text is bound as a parameter and wrapped in % by SQL itself. Any % or _ in it still
        // acts as a LIKE wildcard, and an empty text matches every channel whose name is not null.
        return withProgrammes(appDatabase.liveChannelDao().query("portal_id = ? AND name LIKE '%' || ? || '%'",
                String.valueOf(portalId), text));
    }

    private String queryString(String sql, String... args) {
        try (Cursor c = database.rawQuery(sql, args)) {
            // Null when the query has no rows; extra rows and columns are ignored.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
