/*
 * Lets several users share one compiled SQL statement without running it at the same time. The
 * atomic lock is the only record of ownership. Each acquire must therefore be paired with a
 * release of the same object, or the shared statement stays locked and every later caller compiles
 * its own.
 */
package app.player.livetv;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One compiled statement shared by its users. acquire hands out the shared statement while lock is
 * free and takes the lock; a user that finds it taken gets a statement of its own.
 */
public class SharedStatement {
    public final SQLiteDatabase database;
    public final String sql;
    public final FrameworkSqlStatement statement;
    public final AtomicBoolean lock = new AtomicBoolean(false);

    public SharedStatement(SQLiteDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
        statement = new FrameworkSqlStatement(database.compileStatement(sql));
    }

    public SqlStatement acquire() {
        // compareAndSet makes the check and the take one step, so two threads never both get the
        // shared statement.
        if (lock.compareAndSet(false, true)) {
            return statement;
        }
        return new FrameworkSqlStatement(database.compileStatement(sql));
    }

    /**
     * Frees the lock when the shared statement comes back; a statement of its own is closed.
     */
    public void release(SqlStatement sqlStatement) {
        if (sqlStatement == statement) {
            lock.set(false);
        } else {
            ((FrameworkSqlStatement) sqlStatement).delegate.close();
        }
    }
}
