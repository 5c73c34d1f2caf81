// Stand-in for the remote-log service's event (the service is not available here).
package app.player.livetv;

public class EventType {
    public enum EventName { V, D, I, W, E }

    public final EventName name;
    public final String tag;
    public final String message;
    public final long time = System.currentTimeMillis();

    public EventType(EventName name, String tag, String message) {
        this.name = name;
        this.tag = tag;
        this.message = message;
    }
}
