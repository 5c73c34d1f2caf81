package app.player.livetv;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * A multipart body of the given type, written with the given boundary.
 */
public class MultipartFormBody extends ApiBody {
    public static final ContentType FORM = new ContentType(MultipartBody.FORM);

    public MultipartFormBody(ByteData boundary, ContentType type, List<Part> parts) {
        super(build(boundary, type, parts));
    }

    private static MultipartBody build(ByteData boundary, ContentType type, List<Part> parts) {
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary.utf8).setType(type.mediaType);
        for (Part part : parts) {
            builder.addPart(part.part);
        }
        return builder.build();
    }

    /** One part of a multipart body. */
    public static final class Part {
        final MultipartBody.Part part;

        private Part(MultipartBody.Part part) {
            this.part = part;
        }

        public static Part createFormData(String name, String filename, ApiBody body) {
            return new Part(MultipartBody.Part.createFormData(name, filename, body.requestBody));
        }
    }
}
