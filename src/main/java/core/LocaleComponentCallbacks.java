/*
 * Forwards configuration changes to LocaleManager together with the Application, so the locale is
 * reapplied to the application's resources.
 */
package core;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Re-applies the app's locale after a configuration change (which resets it to the system's).
 */
public class LocaleComponentCallbacks implements ComponentCallbacks {
    private final LocaleManager localeManager;
    private final Application application;

    public LocaleComponentCallbacks(LocaleManager localeManager, Application application) {
        this.localeManager = localeManager;
        this.application = application;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        localeManager.onConfigurationChanged(application, newConfig);
    }

    @Override
    public void onLowMemory() {
    }
}
