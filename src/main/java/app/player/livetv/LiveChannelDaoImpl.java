/*
 * Maps LiveChannel objects to and from the live_channels SQLite table. insertAll writes a batch
 * with one compiled INSERT inside a single transaction and stores each new row id back into its
 * object. query reads rows back in a fixed order and rebuilds the objects column by column. The
 * delete-by-portal statement is prepared once in the constructor and held for the life of the
 * object.
 */
package app.player.livetv;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the live_channels table.
 */
public class LiveChannelDaoImpl {
    public final SQLiteDatabase database;
    public final SharedStatement deleteByPortalStatement;

    public LiveChannelDaoImpl(SQLiteDatabase database) {
        this.database = database;
        // Prepared once, with the portal id as its only parameter.
        deleteByPortalStatement = new SharedStatement(database, "DELETE FROM live_channels WHERE portal_id = ?");
    }

    public void insertAll(List<LiveChannel> channels) {
        // The column list and the values array must stay in the same order, because the 17
        // placeholders are bound by position.
        SQLiteStatement statement = database.compileStatement("INSERT INTO live_channels (portal_id, num, name,"
                + " stream_type, stream_id, stream_icon, epg_channel_id, added, category_id, category_name,"
                + " category_order, custom_sid, tv_archive, direct_source, tv_archive_duration, favourite, locked)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // One transaction covers the whole list: either every channel is inserted or, if any
        // insert throws, none are kept.
        database.beginTransaction();
        try {
            for (LiveChannel channel : channels) {
                // Booleans become 1 or 0. id is left out because the database assigns it.
                Object[] values = {channel.portalId, channel.num, channel.name, channel.streamType,
                        channel.streamId, channel.streamIcon, channel.epgChannelId, channel.added,
                        channel.categoryId, channel.categoryName, channel.categoryOrder, channel.customSid,
                        channel.tvArchive, channel.directSource, channel.tvArchiveDuration,
                        channel.favourite ? 1 : 0, channel.locked ? 1 : 0};
                for (int i = 0; i < values.length; i++) {
                    // bindObjectToProgram picks the bind type from the value: null binds NULL,
                    // whole numbers bind as long, and strings bind as text. Indexes are 1-based,
                    // hence i + 1.
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
                }
                // executeInsert returns the new row id, which is written back so the caller's
                // channels carry their database ids.
                channel.id = statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            // The statement is closed even after a failed insert. Without setTransactionSuccessful
            // the transaction rolls back.
            database.endTransaction();
            statement.close();
        }
    }

    /**
     * The rows that match the selection, by category order then number.
     */
    public List<LiveChannel> query(String selection, String... args) {
        List<LiveChannel> channels = new ArrayList<>();
        // A null selection returns every row. The sort orders groups by category_order and
        // channels by number within a group, and id breaks ties between equal numbers.
        try (Cursor c = database.query("live_channels", null, selection, args, null, null,
                "category_order, num, id")) {
            while (c.moveToNext()) {
                LiveChannel channel = new LiveChannel();
                // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                // column, rather than reading a wrong one.
                channel.id = c.getLong(c.getColumnIndexOrThrow("id"));
                channel.portalId = c.getLong(c.getColumnIndexOrThrow("portal_id"));
                channel.num = c.getLong(c.getColumnIndexOrThrow("num"));
                channel.name = c.getString(c.getColumnIndexOrThrow("name"));
                channel.streamType = c.getString(c.getColumnIndexOrThrow("stream_type"));
                channel.streamId = c.getString(c.getColumnIndexOrThrow("stream_id"));
                channel.streamIcon = c.getString(c.getColumnIndexOrThrow("stream_icon"));
                channel.epgChannelId = c.getString(c.getColumnIndexOrThrow("epg_channel_id"));
                channel.added = c.getString(c.getColumnIndexOrThrow("added"));
                channel.categoryId = c.getString(c.getColumnIndexOrThrow("category_id"));
                channel.categoryName = c.getString(c.getColumnIndexOrThrow("category_name"));
                channel.categoryOrder = c.getInt(c.getColumnIndexOrThrow("category_order"));
                channel.customSid = c.getString(c.getColumnIndexOrThrow("custom_sid"));
                channel.tvArchive = c.getString(c.getColumnIndexOrThrow("tv_archive"));
                channel.directSource = c.getString(c.getColumnIndexOrThrow("direct_source"));
                channel.tvArchiveDuration = c.getString(c.getColumnIndexOrThrow("tv_archive_duration"));
                channel.favourite = c.getInt(c.getColumnIndexOrThrow("favourite")) != 0;
                channel.locked = c.getInt(c.getColumnIndexOrThrow("locked")) != 0;
                channels.add(channel);
            }
        }
        return channels;
    }
}
