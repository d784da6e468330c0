package cn.welvalor.lightmusic;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity resources in the language chosen in the settings. BaseActivity wraps its base
 * context with it in attachBaseContext.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * Copies the current configuration with the given locale (on API 24 and up this also sets the
     * locale list) and wraps a context built from it. AppCompat keeps the locale when it applies
     * its own night-mode configuration on top.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
