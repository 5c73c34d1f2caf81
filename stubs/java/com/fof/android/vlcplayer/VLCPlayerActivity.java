// Stand-in for the VLC player view (the renderer is not available here): a View that keeps what
// the app sets (source, headers, start position, playing state, aspect mode, requested track type)
// and shows the source URI as text.
package com.fof.android.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Keeps player state in plain fields: setSource stores URI, headers and start position and sets
 * playing, start sets playing only once a source exists, stop and release clear it, release also
 * clears initialized, and each aspect call just adds one to a counter.
 */
public class VLCPlayerActivity extends FrameLayout {
    private final TextView uriText;
    private Uri sourceUri;
    private HashMap<String, String> headers;
    private long startPosition;
    private boolean playing;
    private boolean liveContent;
    private boolean showBufferingText;
    private boolean initialized;
    private int aspectMode;
    private String requestedTrackType;

    public VLCPlayerActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        uriText = new TextView(context);
        uriText.setGravity(Gravity.CENTER);
        addView(uriText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShowBufferingText(boolean show) {
        showBufferingText = show;
    }

    public void initPlayer() {
        initialized = true;
    }

    public void setLiveContent(boolean live) {
        liveContent = live;
    }

    public void setSource(Uri uri, HashMap<String, String> headers, long startPosition) {
        sourceUri = uri;
        this.headers = headers;
        this.startPosition = startPosition;
        playing = true;
        uriText.setText(String.valueOf(uri));
    }

    public void start() {
        playing = sourceUri != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        initialized = false;
    }

    /** Steps to the next of the player's aspect modes. */
    public void setVLCPlayerAspectRatio() {
        aspectMode++;
    }

    public void getTrackInfo(String type) {
        requestedTrackType = type;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLiveContent() {
        return liveContent;
    }

    public boolean isShowBufferingText() {
        return showBufferingText;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getAspectMode() {
        return aspectMode;
    }

    public String getRequestedTrackType() {
        return requestedTrackType;
    }
}
