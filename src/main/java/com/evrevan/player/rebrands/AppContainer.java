/*
 * Sets up app-wide locale handling at startup and exposes the Application and its settings as
 * process-wide singletons. onCreate builds an English-default locale store and a LocaleManager,
 * registers activity and configuration callbacks on it, and applies the chosen locale. It
 * publishes the manager only after that.
 */
package com.evrevan.player.rebrands;

import core.AppSettings;
import core.LocaleStore;
import core.LocaleActivityCallbacks;
import core.LocaleComponentCallbacks;
import core.LocaleManager;
import core.LocaleUpdater;

import android.app.Application;

import java.util.Locale;

public class AppContainer extends Application {
    public static AppContainer instance;
    public AppSettings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Locale defaultLocale = new Locale("en");
        LocaleStore store = new LocaleStore(this, defaultLocale);
        // A manager published by an earlier onCreate stops startup with an exception, so a second
        // one is never built.
        if (LocaleManager.instance != null) {
            throw new IllegalStateException("Already initialized");
        }
        LocaleManager localeManager = new LocaleManager(store, new LocaleUpdater(), null);
        registerActivityLifecycleCallbacks(new LocaleActivityCallbacks(localeManager));
        registerComponentCallbacks(new LocaleComponentCallbacks(localeManager, this));
        // Use the system locale or the stored one, then apply it
        Locale locale;
        if (localeManager.store.usesSystemLocale()) {
            locale = localeManager.systemLocale;
        } else {
            locale = localeManager.store.getLocale();
        }
        localeManager.store.setLocale(locale);
        localeManager.updater.update(this, locale);
        // Published only after the locale has been stored and applied.
        LocaleManager.instance = localeManager;
    }

    public static synchronized AppContainer getInstance() {
        return instance;
    }

    public AppSettings getSettings() {
        // Built on the first call and reused from the field after that.
        if (settings == null) {
            settings = new AppSettings(this);
        }
        return settings;
    }

}
