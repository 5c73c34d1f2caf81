/*
 * Opens the app's SQLite file and exposes DAOs over it. The constructor opens the writable
 * database at once, which runs onCreate on first use, and gives that one SQLiteDatabase to the
 * live channel, guide and portal DAOs. StreamDao has no database of its own and reads through the
 * live channel DAO. Callers reach the shared instances through the accessor methods.
 */
package app.player.livetv;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.StreamItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database with its schema and data access objects.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String NAME = "livetv.db";
    public static final int VERSION = 1;

    private LiveChannelDaoImpl liveChannelDao;
    private EpgDaoImpl epgDao;
    private PortalDao portalDao;
    private StreamDao streamDao;

    public AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        // Opening here creates the file and tables on the first construction, on whatever thread
        // builds AppDatabase, before any DAO exists.
        SQLiteDatabase database = getWritableDatabase();
        liveChannelDao = new LiveChannelDaoImpl(database);
        epgDao = new EpgDaoImpl(database);
        portalDao = new PortalDao(database);
        streamDao = new StreamDao(liveChannelDao);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flag and time columns are NOT NULL with default 0, so a row that leaves one out, such as
        // ready in PortalDao.insert, starts at 0.
        db.execSQL("CREATE TABLE portals (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT,"
                + " username TEXT, password TEXT, type TEXT, device_id TEXT, device_serial TEXT,"
                + " device_key TEXT, selected INTEGER NOT NULL DEFAULT 0, description TEXT, epg_url TEXT,"
                + " extra_source TEXT, last_update_time INTEGER NOT NULL DEFAULT 0,"
                + " last_vod_update_time INTEGER NOT NULL DEFAULT 0, ready INTEGER NOT NULL DEFAULT 0)");
        // portal_id is the key, so each portal has at most one account_info row.
        db.execSQL("CREATE TABLE account_info (portal_id INTEGER PRIMARY KEY, username TEXT, status TEXT,"
                + " exp_date TEXT, is_trial TEXT, active_connections TEXT, created_at TEXT,"
                + " max_connections TEXT, allowed_output_formats TEXT)");
        db.execSQL("CREATE TABLE live_channels (id INTEGER PRIMARY KEY AUTOINCREMENT, portal_id INTEGER NOT NULL,"
                + " num INTEGER NOT NULL DEFAULT 0, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT,"
                + " epg_channel_id TEXT, added TEXT, category_id TEXT, category_name TEXT,"
                + " category_order INTEGER NOT NULL DEFAULT 0, custom_sid TEXT, tv_archive TEXT, direct_source TEXT,"
                + " tv_archive_duration TEXT, favourite INTEGER NOT NULL DEFAULT 0, locked INTEGER NOT NULL DEFAULT 0)");
        // Column order portal_id, category_order, num serves listing one portal's channels sorted
        // by category and then by number.
        db.execSQL("CREATE INDEX live_channels_portal ON live_channels (portal_id, category_order, num)");
        db.execSQL("CREATE TABLE epg_programmes (id INTEGER PRIMARY KEY AUTOINCREMENT, portal_id INTEGER NOT NULL,"
                + " channel_id TEXT, start INTEGER NOT NULL, stop INTEGER NOT NULL, title TEXT, description TEXT)");
        // Serves lookups of one channel's programmes by start time within a portal.
        db.execSQL("CREATE INDEX epg_programmes_channel ON epg_programmes (portal_id, channel_id, start)");
        // One remembered channel number per portal.
        db.execSQL("CREATE TABLE last_channel (portal_id INTEGER PRIMARY KEY, number INTEGER NOT NULL)");
        // The composite key keeps one row per portal and stream, so a plain insert for a stream
        // already in the history fails; that row must be updated or replaced instead.
        db.execSQL("CREATE TABLE watch_history (portal_id INTEGER NOT NULL, stream_id TEXT NOT NULL,"
                + " time INTEGER NOT NULL, PRIMARY KEY (portal_id, stream_id))");
    }

    /**
     * Called only when VERSION rises above the version stored in an existing file; it does
     * nothing, so existing tables keep their columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The accessors return the same DAO instances for the life of this object.
     */
    public LiveChannelDaoImpl liveChannelDao() {
        return liveChannelDao;
    }

    public EpgDaoImpl epgDao() {
        return epgDao;
    }

    public PortalDao portalDao() {
        return portalDao;
    }

    public StreamDao streamDao() {
        return streamDao;
    }

    public static class PortalDao {
        public final SQLiteDatabase database;

        public PortalDao(SQLiteDatabase database) {
            this.database = database;
        }

        /**
         * Stores the portal as a new row and gives it the row's id.
         */
        public long insert(PortalInfo portal) {
            // id is left out so AUTOINCREMENT assigns it, and ready is left out so it takes its
            // default 0.
            ContentValues values = new ContentValues();
            values.put("name", portal.name);
            values.put("url", portal.url);
            values.put("username", portal.username);
            values.put("password", portal.password);
            values.put("type", portal.type);
            values.put("device_id", portal.deviceId);
            values.put("device_serial", portal.deviceSerial);
            values.put("device_key", portal.deviceKey);
            values.put("selected", portal.selected);
            values.put("description", portal.description);
            values.put("epg_url", portal.epgUrl);
            values.put("extra_source", portal.extraSource);
            values.put("last_update_time", portal.lastUpdateTime);
            values.put("last_vod_update_time", portal.lastVodUpdateTime);
            // insertOrThrow raises SQLException instead of returning -1, so on success the id
            // written back into the portal is always a real row id.
            portal.id = database.insertOrThrow("portals", null, values);
            return portal.id;
        }
    }

    /**
     * The streams of a portal of every kind; live channels are the kind this database stores.
     */
    public static class StreamDao {
        private final LiveChannelDaoImpl liveChannelDao;

        public StreamDao(LiveChannelDaoImpl liveChannelDao) {
            this.liveChannelDao = liveChannelDao;
        }

        /**
         * Returns a new list, empty when the portal has no live channels, in whatever order query
         * gives for this selection; each row is converted through DatabaseRepository.toChannel.
         */
        public List<StreamItem> getStreamsByPortal(long portalId) {
            List<StreamItem> streams = new ArrayList<>();
            for (LiveChannel info : liveChannelDao.query("portal_id = ?", String.valueOf(portalId))) {
                streams.add(DatabaseRepository.toChannel(info));
            }
            return streams;
        }
    }
}
