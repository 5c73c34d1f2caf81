/*
 * Once registered with the Application, Android calls it for every activity. Only creation is
 * used; the other callbacks are empty because the interface requires them.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Applies the app's locale to each activity as it is created.
 */
public class LocaleActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private final LocaleManager localeManager;

    public LocaleActivityCallbacks(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Called while the activity runs super.onCreate, so views it inflates afterwards use the
        // stored locale.
        localeManager.applyTo(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
