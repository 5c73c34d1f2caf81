/*
 * Guide access over a shared SQLiteDatabase. insertAll writes a batch of programmes in one
 * transaction through one compiled statement. getProgrammes reads one channel's programmes back
 * sorted by start, and DatabaseRepository attaches them to each channel.
 */
package app.player.livetv;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the epg_programmes table.
 */
public class EpgDaoImpl {
    public final SQLiteDatabase database;
    public final SharedStatement deleteByPortalStatement;

    public EpgDaoImpl(SQLiteDatabase database) {
        this.database = database;
        deleteByPortalStatement = new SharedStatement(database, "DELETE FROM epg_programmes WHERE portal_id = ?");
    }

    public void insertAll(List<EPGProgramme> programmes) {
        SQLiteStatement statement = database.compileStatement("INSERT INTO epg_programmes (portal_id, channel_id,"
                + " start, stop, title, description) VALUES (?, ?, ?, ?, ?, ?)");
        // One transaction for the batch: if any insert throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every row. It also avoids a commit per row.
        database.beginTransaction();
        try {
            for (EPGProgramme programme : programmes) {
                Object[] values = {programme.portalId, programme.channelId, programme.start, programme.stop,
                        programme.title, programme.description};
                for (int i = 0; i < values.length; i++) {
                    // Bind positions start at 1; the helper picks the bind type from each value's
                    // Java type and binds null as SQL NULL.
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
                }
                // The new row id is written back into the caller's object.
                programme.id = statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Closed in finally so the statement is released whether the batch commits or rolls
            // back.
            statement.close();
        }
    }

    /**
     * The programmes of one channel (its epg_channel_id) in start order.
     */
    public List<EPGProgramme> getProgrammes(long portalId, String channelId) {
        List<EPGProgramme> programmes = new ArrayList<>();
        // Channels with no guide id get an empty list without a query.
        if (channelId == null) {
            return programmes;
        }
        try (Cursor c = database.query("epg_programmes", null, "portal_id = ? AND channel_id = ?",
                new String[]{String.valueOf(portalId), channelId}, null, null, "start")) {
            while (c.moveToNext()) {
                EPGProgramme programme = new EPGProgramme();
                programme.id = c.getLong(c.getColumnIndexOrThrow("id"));
                programme.portalId = portalId;
                programme.channelId = channelId;
                programme.start = c.getLong(c.getColumnIndexOrThrow("start"));
                programme.stop = c.getLong(c.getColumnIndexOrThrow("stop"));
                programme.title = c.getString(c.getColumnIndexOrThrow("title"));
                programme.description = c.getString(c.getColumnIndexOrThrow("description"));
                programmes.add(programme);
            }
        }
        return programmes;
    }
}
