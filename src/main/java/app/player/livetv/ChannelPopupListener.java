/*
 * Callback contract only; position is the list row passed through ChannelOptionTask.
 */
package app.player.livetv;

/**
 * Told when the channel popup changed a channel's favourite state, so the list can redraw the row.
 */
public interface ChannelPopupListener {
    void onFavouriteChanged(int position, boolean favourite);
}
