/*
 * Adapts Android's SQLiteStatement to the SqlStatement interface by forwarding
 * executeUpdateDelete, which returns the number of rows changed.
 */
package app.player.livetv;

import android.database.sqlite.SQLiteStatement;

/**
 * A SqlStatement run by the framework's SQLiteStatement.
 */
public class FrameworkSqlStatement implements SqlStatement {
    public final SQLiteStatement delegate;

    public FrameworkSqlStatement(SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    @Override
    public int executeUpdateDelete() {
        return delegate.executeUpdateDelete();
    }
}
