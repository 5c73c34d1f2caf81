// Stand-in for the analytics service the app reports to (not available here): it keeps each
// reported event in memory and writes it to the log.
package core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    /** Each reported event: its path and a copy of its data. */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    public static synchronized void report(String path, Map<String, String> data) {
        Map<String, String> copy = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        events.add(new java.util.AbstractMap.SimpleEntry<>(path, copy));
        Log.i("Analytics", path + " " + copy);
    }
}
