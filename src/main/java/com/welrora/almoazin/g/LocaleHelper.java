/*
 * Stores the chosen language in the default shared preferences and applies it to an activity's
 * resources, so later string lookups use it. onAttach reads the saved language, using "ar" when
 * none is stored, and hands it to setLocale, which saves it again and then picks an update path by
 * API level. Both paths also replace the JVM-wide default locale, and both return the activity
 * itself rather than a new context.
 */
package com.welrora.almoazin.g;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {

    private static String getSavedLanguage(Context context ,String defLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("Locale.Helper.Selected.Language", defLanguage);
    }

    public static Context onAttach(Activity c) {
        String lang = getSavedLanguage(c,"ar");
        return setLocale(c, lang);
    }

    /**
     * apply() writes asynchronously, but the new value is visible to getSavedLanguage in the same
     * process right away.
     */
    private static void saveLanguage(Context c, String lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Locale.Helper.Selected.Language", lang);
        editor.apply();
    }

    public static Context setLocale(Activity c, String lang) {
        saveLanguage(c, lang);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResourcesApi24(c, lang);
        } else {
            return updateResourcesLegacy(c, lang);
        }

    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesApi24(Activity c, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Log.d("myTag", "updateResources: lang "+lang);
        // Copies the current configuration so the activity's own object is not mutated, then
        // pushes the copy into the base context's resources.
        Configuration configuration = new Configuration(c.getResources().getConfiguration());
        configuration.setLocale(locale);

        c.getBaseContext().getResources().updateConfiguration(configuration, c.getResources().getDisplayMetrics());


        return c ;
    }

    private static Context updateResourcesLegacy(Activity c, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources resources = c.getResources();

        // Unlike the API 24 path, this mutates the live configuration object in place before
        // passing it back to updateConfiguration.
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // Taking the layout direction from the locale lets right-to-left languages such as Arabic
        // mirror the layout; setLayoutDirection exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);

        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        return c ;
    }
}
