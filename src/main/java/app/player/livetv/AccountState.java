/*
 * Static fields shared across screens; they last as long as the process and return to their
 * defaults after a restart.
 */
package app.player.livetv;

/**
 * State of the signed-in account shared by the screens.
 */
public class AccountState {
    public static String notificationDescription = "";
    public static boolean keyLoaded;
    public static String expiryDate;
    public static boolean verified;
    public static boolean skipNextFocus;
}
