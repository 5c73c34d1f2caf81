/*
 * Parses an M3U playlist line by line. An #EXTINF line starts a new Entry with its display name
 * and its key="value" attributes, and the next line that is neither blank nor a comment becomes
 * that entry's url, after which the entry is added. A location starting with "http" is opened as a
 * URL and anything else as a local file; both are read as UTF-8.
 */
package app.player.livetv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist (an http(s) address or a file path) into its entries: each #EXTINF line
 * gives the name and attributes (tvg-id, tvg-logo, group-title, ...) of the address that follows it.
 */
public class M3uParser {
    /**
     * Matches key="value" pairs where the key is letters, digits, underscores or hyphens and the
     * value contains no double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public static class Entry {
        public String name;
        public String url;
        public HashMap<String, String> attributes = new HashMap<>();

        @Override
        public String toString() {
            return name + " " + url;
        }
    }

    public List<Entry> parse(String location) throws IOException {
        List<Entry> entries = new ArrayList<>();
        InputStream input = location.startsWith("http") ? new URL(location).openStream()
                : new FileInputStream(location);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            Entry entry = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    entry = new Entry();
                    // The name starts after the first comma that follows the last quote, so commas
                    // inside quoted attribute values don't split it. Example: #EXTINF:-1
                    // tvg-id="a,b" group-title="News",Channel One gives the name "Channel One" and
                    // the attributes tvg-id=a,b and group-title=News.
                    int comma = line.indexOf(',', line.lastIndexOf('"') + 1);
                    entry.name = comma >= 0 ? line.substring(comma + 1).trim() : "";
                    // Attributes are searched only in the part before the name, so a name that
                    // contains key="value" text is not read as an attribute.
                    Matcher matcher = ATTRIBUTE.matcher(comma >= 0 ? line.substring(0, comma) : line);
                    while (matcher.find()) {
                        entry.attributes.put(matcher.group(1), matcher.group(2));
                    }
                } else if (!line.isEmpty() && !line.startsWith("#") && entry != null) {
                    entry.url = line;
                    entries.add(entry);
                    // Reset so each #EXTINF pairs with at most one address.
                    entry = null;
                }
            }
        }
        return entries;
    }
}
