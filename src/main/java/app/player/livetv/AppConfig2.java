/*
 * Mutable static switches shared by all screens, starting from these defaults each time the
 * process starts.
 */
package app.player.livetv;

/**
 * Run-time switches shared by the screens.
 */
public class AppConfig2 {
    public static String footerMessage = "";
    public static boolean epgProcessed;
    public static boolean trialExpired;
    public static boolean arrowKeysEnabled = true;
    public static boolean moviesMode = false;
}
