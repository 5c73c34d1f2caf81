package app.player.livetv;

import okhttp3.MediaType;

/**
 * A media type such as "multipart/form-data"; {@link #type} is its top-level part.
 */
public final class ContentType {
    final MediaType mediaType;
    public final String type;

    ContentType(MediaType mediaType) {
        this.mediaType = mediaType;
        this.type = mediaType.type();
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
