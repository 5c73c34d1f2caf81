/*
 * Reads all stored streams of the portal in the background and adds the stream id of each Channel
 * to liveIds. The list is filled on the worker thread, so callers must not read or change it until
 * the task finishes.
 */
package app.player.livetv;

import android.content.Context;
import android.os.AsyncTask;

import core.StreamItem;

import java.util.ArrayList;

/**
 * Fills the given lists with the stream ids of the portal's live channels, VOD and series. The
 * database stores live channels only, so the VOD and series lists stay empty.
 */
public class StreamIdsLoadTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final PortalInfo portalInfo;
    private final ArrayList<String> liveIds;

    public StreamIdsLoadTask(Context context, PortalInfo portalInfo, ArrayList<String> liveIds,
                             ArrayList<String> vodIds, ArrayList<String> seriesIds) {
        // Only the application context is kept, so the task holds no reference to an activity
        // passed in.
        this.context = context.getApplicationContext();
        this.portalInfo = portalInfo;
        this.liveIds = liveIds;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (StreamItem stream : DatabaseRepository.getInstance(context).appDatabase.streamDao()
                .getStreamsByPortal(portalInfo.id)) {
            if (stream instanceof Channel) {
                liveIds.add(((Channel) stream).info.streamId);
            }
        }
        return null;
    }
}
