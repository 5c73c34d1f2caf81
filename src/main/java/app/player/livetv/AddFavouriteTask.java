/*
 * Runs a single favourite update off the main thread: doInBackground calls
 * DatabaseRepository.setFavourite with true for the given portal and stream id, and reports no
 * result or progress.
 */
package app.player.livetv;

import android.os.AsyncTask;

/**
 * Marks a portal's channel, found by stream id, as a favourite again after a refetch.
 */
public class AddFavouriteTask extends AsyncTask<Void, Void, Void> {
    private final DatabaseRepository repository;
    private final long portalId;
    private final String streamId;

    public AddFavouriteTask(DatabaseRepository repository, long portalId, String streamId) {
        this.repository = repository;
        this.portalId = portalId;
        this.streamId = streamId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        repository.setFavourite(portalId, streamId, true);
        return null;
    }
}
