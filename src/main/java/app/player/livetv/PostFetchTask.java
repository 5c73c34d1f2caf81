/*
 * Sets the portal's status to true in the database off the main thread. The repository and the
 * portal id are captured in the constructor, so the activity is not touched while the task runs.
 */
package app.player.livetv;

import android.os.AsyncTask;

import com.evrevan.player.rebrands.login.FetchDataActivity;

/**
 * Marks the fetched portal as ready once its channels are stored.
 */
public class PostFetchTask extends AsyncTask<Void, Void, Void> {
    private final DatabaseRepository repository;
    private final long portalId;

    public PostFetchTask(FetchDataActivity activity) {
        repository = DatabaseRepository.getInstance(activity);
        portalId = activity.portalInfo.id;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        repository.setPortalStatus(portalId, true);
        return null;
    }
}
