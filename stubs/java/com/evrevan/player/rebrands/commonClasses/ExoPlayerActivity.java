// Stand-in for the ExoPlayer view (the renderer is not available here): a View that keeps what
// the app sets (source, start position, playing state, aspect mode, requested track type) and
// shows the source URI as text.
package com.evrevan.player.rebrands.commonClasses;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ExoPlayerActivity extends FrameLayout {
    private final TextView uriText;
    private Uri sourceUri;
    private double startPosition;
    private boolean playing;
    private boolean liveContent;
    private int aspectMode;
    private String requestedTrackType;

    public ExoPlayerActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        uriText = new TextView(context);
        uriText.setGravity(Gravity.CENTER);
        addView(uriText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLiveContent(boolean live) {
        liveContent = live;
    }

    public void setSource(Uri uri, double startPosition) {
        sourceUri = uri;
        this.startPosition = startPosition;
        playing = true;
        uriText.setText(String.valueOf(uri));
    }

    public void pausePlayer() {
        playing = false;
    }

    public void resumePlayer() {
        playing = sourceUri != null;
    }

    /** Steps to the next of the player's aspect modes. */
    public void changeAspectRatio() {
        aspectMode++;
    }

    public void showTrackSelection(String type) {
        requestedTrackType = type;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public double getStartPosition() {
        return startPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLiveContent() {
        return liveContent;
    }

    public int getAspectMode() {
        return aspectMode;
    }

    public String getRequestedTrackType() {
        return requestedTrackType;
    }
}
