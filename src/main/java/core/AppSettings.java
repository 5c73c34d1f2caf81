/*
 * Wraps one SharedPreferences file with typed getters, each with its own default, and a single
 * shared editor. Setters here commit at once. Other classes put values on the same editor and
 * commit it themselves, so one commit writes everything pending on it.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its default shared preferences.
 */
public class AppSettings {
    public static final String KEY_EXO_PLAYER = "key_exo_player";
    public static final String KEY_BUFFERING_TEXT = "key_buffering_text";
    public static final String KEY_STREAM_FORMAT = "key_stream_format";
    public static final String KEY_TIME_OFFSET = "key_time_offset";
    public static final String KEY_PARENTAL_PIN = "key_parental_pin";
    public static final String KEY_ZAPPING = "key_zapping_enabled";

    public SharedPreferences preferences;
    /**
     * Shared by all callers; an uncommitted put from one caller is written by the next commit from
     * any caller.
     */
    public SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /** Hours added to the device clock, as "0", "+3" or "-3". */
    public String getTimeOffset() {
        // Stored as text; the default "0" means no shift.
        return preferences.getString(KEY_TIME_OFFSET, "0");
    }

    public boolean isExoPlayerEnabled() {
        return preferences.getBoolean(KEY_EXO_PLAYER, false);
    }

    public boolean isBufferingTextEnabled() {
        // Defaults to true, unlike the other flags.
        return preferences.getBoolean(KEY_BUFFERING_TEXT, true);
    }

    /** "mpegts" or "m3u8". */
    public String getStreamFormat() {
        return preferences.getString(KEY_STREAM_FORMAT, "mpegts");
    }

    public boolean isChannelZappingMode() {
        return preferences.getBoolean(KEY_ZAPPING, false);
    }

    public void setZappingKeyEnabled(boolean enabled) {
        // commit writes synchronously before returning.
        editor.putBoolean(KEY_ZAPPING, enabled).commit();
    }

    public void setFavouritesGroupSelected(boolean selected) {
        editor.putBoolean("selected_from_favorites", selected).commit();
    }

    public void setShowClassicFragment(boolean show) {
        editor.putBoolean("to_show_classic_fragment", show).commit();
    }

    /** The parental PIN, or null when none is set. */
    public String getParentalPin() {
        String pin = preferences.getString(KEY_PARENTAL_PIN, "");
        // An empty string, which the preferences page saves for a cleared field, also reads as no
        // PIN.
        return pin.isEmpty() ? null : pin;
    }

    public int getLaunchCount() {
        // Key "alc", read as 0 when never written.
        return preferences.getInt("alc", 0);
    }
}
