package app.player.livetv;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request body; OkHttp writes it.
 */
public class ApiBody {
    final RequestBody requestBody;

    protected ApiBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    private static MediaType mediaType(ContentType type) {
        return type == null ? null : type.mediaType;
    }

    public static ApiBody create(ContentType type, byte[] content) {
        return new ApiBody(RequestBody.create(mediaType(type), content));
    }

    public static ApiBody create(ContentType type, String content) {
        return new ApiBody(RequestBody.create(mediaType(type), content));
    }
}
