package app.player.livetv;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * Request headers, kept as a flat list of names each followed by its value.
 */
public final class HttpHeaders {

    private HttpHeaders() {
    }

    /** Throws IllegalArgumentException when the name is empty or has a character not allowed. */
    public static void checkName(String name) {
        Headers.of(name, "");
    }

    /** Throws IllegalArgumentException when the value has a character not allowed. */
    public static void checkValue(String value, String name) {
        Headers.of(name, value);
    }

    public static final class Builder {
        public final List<String> namesAndValues = new ArrayList<>(20);

        Headers build() {
            return Headers.of(namesAndValues.toArray(new String[0]));
        }
    }
}
