package app.player.livetv;

/**
 * Text held as its UTF-8 bytes, used as a multipart boundary.
 */
public final class ByteData {
    public final String utf8;

    private ByteData(String utf8) {
        this.utf8 = utf8;
    }

    public static ByteData encodeUtf8(String text) {
        return new ByteData(text);
    }
}
