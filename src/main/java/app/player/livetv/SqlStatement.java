/*
 * Lets SharedStatement hand out statements behind a one-method interface.
 */
package app.player.livetv;

/**
 * A compiled statement that changes rows.
 */
public interface SqlStatement {
    int executeUpdateDelete();
}
