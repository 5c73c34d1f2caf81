/*
 * Holds the store and the updater. setLocale records a user choice, applyTo applies the stored
 * locale to a new activity, and onConfigurationChanged decides between following the system and
 * keeping the user's choice.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's locale: the stored choice (or the system locale) applied to every Context.
 * AppContainer builds the one instance.
 */
public class LocaleManager {
    /** The system locale as it was when the app started. */
    public static Locale baseLocale = Locale.getDefault();
    /**
     * getInstance returns this field as it stands, which is null until it is assigned.
     */
    public static LocaleManager instance;

    public final LocaleStore store;
    public final LocaleUpdater updater;
    public Locale systemLocale;

    public LocaleManager(LocaleStore store, LocaleUpdater updater, Locale systemLocale) {
        this.store = store;
        this.updater = updater;
        // A null system locale falls back to the one captured when the class loaded.
        this.systemLocale = systemLocale == null ? baseLocale : systemLocale;
    }

    public static LocaleManager getInstance() {
        return instance;
    }

    /** Stores the language (no longer the system's) and applies it. */
    public void setLocale(Context context, String language) {
        // language is a code such as "fr"; clearing the system flag means later configuration
        // changes keep this choice.
        Locale locale = new Locale(language);
        store.setUsesSystemLocale(false);
        store.setLocale(locale);
        updater.update(context, locale);
    }

    void applyTo(Activity activity) {
        updater.update(activity, store.getLocale());
    }

    @SuppressWarnings("deprecation")
    void onConfigurationChanged(Context app, Configuration newConfig) {
        systemLocale = newConfig.locale;
        // When following the system, the new system locale is also stored, so getLocale returns it
        // from then on; otherwise the stored choice is applied again over the change.
        if (store.usesSystemLocale()) {
            store.setLocale(systemLocale);
            updater.update(app, systemLocale);
        } else {
            updater.update(app, store.getLocale());
        }
    }
}
