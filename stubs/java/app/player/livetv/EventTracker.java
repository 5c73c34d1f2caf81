// Stand-in for the remote-log service's sender (the service is not available here): "sent"
// events are kept in memory, one formatted line each, and written to the device log.
package app.player.livetv;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    public final List<String> sent = new ArrayList<>();

    public EventType createEvent(EventType.EventName name, String tag, String message) {
        return new EventType(name, tag, message);
    }

    public String prepare(EventType event) {
        return event.time + " " + event.name + "/" + event.tag + ": " + event.message;
    }

    public synchronized void send(String line) {
        sent.add(line);
        Log.i("EventTracker", line);
    }
}
