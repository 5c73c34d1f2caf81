/*
 * Process-wide static fields shared by every screen. The string fields start empty rather than
 * null, so readers need no null check before the fetch fills them.
 */
package app.player.livetv;

/**
 * The app-info document StartupActivity fetches, as static state.
 */
public class RemoteConfig {
    public static boolean runStatus;
    public static String statusMessage = "";
    public static String menuTextAd = "";
    public static long versionCode;
    public static String updateLink = "";
    public static String updateMessage = "";
    public static boolean forceUpdate;
    public static boolean showContactInfo;
    public static String developerInfo = "";
    public static boolean infoLoaded;
    public static boolean signatureValid;
}
