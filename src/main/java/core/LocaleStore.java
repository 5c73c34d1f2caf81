/*
 * Both values live in a preferences file separate from AppSettings. The locale is stored as a
 * language tag and read back with forLanguageTag, so French is stored as "fr" and comes back as
 * French.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Keeps the chosen locale, or that the system locale is used, in its own preferences.
 */
public class LocaleStore {
    private static final String KEY_LANGUAGE = "language_key";
    private static final String KEY_USE_SYSTEM = "use_system_locale_key";

    public final SharedPreferences preferences;
    public final Locale defaultLocale;

    public LocaleStore(Context context, Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
        preferences = context.getSharedPreferences("locale_preferences", Context.MODE_PRIVATE);
    }

    public boolean usesSystemLocale() {
        // False when never set, so a fresh install keeps the stored or default locale across
        // configuration changes.
        return preferences.getBoolean(KEY_USE_SYSTEM, false);
    }

    public void setUsesSystemLocale(boolean useSystem) {
        // commit writes synchronously, so a read right after sees the new value.
        preferences.edit().putBoolean(KEY_USE_SYSTEM, useSystem).commit();
    }

    /** The stored locale, or the default one when none is stored. */
    public Locale getLocale() {
        String tag = preferences.getString(KEY_LANGUAGE, null);
        return tag == null ? defaultLocale : Locale.forLanguageTag(tag);
    }

    public void setLocale(Locale locale) {
        preferences.edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
    }
}
