/*
 * update sets the JVM default locale and rewrites the locale in the resources' configuration.
 */
package core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a locale to a Context's resources (and to the application's, when they differ).
 */
public class LocaleUpdater {

    public void update(Context context, Locale locale) {
        // Process-wide, so date and number formatting follow the same locale.
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // Also updates the application's resources, so strings read through the application
        // context match.
        if (app != null && app != context) {
            apply(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        // Works on a copy so the live configuration changes only through updateConfiguration; an
        // equal locale returns early with nothing updated.
        Configuration config = new Configuration(resources.getConfiguration());
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
