// Stand-in for the remote-log service's entry point (the service is not available here):
// logging is on, and events go to an in-memory EventTracker.
package app.player.livetv;

public class DebugLogger {
    public static boolean enabled = true;
    /** Also writes each event to the device log. */
    public static boolean verbose = false;
    public static EventTracker tracker = new EventTracker();

    public static boolean isEnabled() {
        return enabled;
    }
}
