/*
 * Checks LocaleHelper's round trip: with nothing saved, onAttach applies Arabic; setLocale applies
 * the given language at once and saves it; and a later activity that attaches picks up the saved
 * choice.
 */
package com.welrora.almoazin.g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    static String language(Activity activity) {
        // Reads the first locale in the activity's resource configuration, which is what onAttach
        // and setLocale are expected to change.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void setLocaleSavesAndAppliesAndAttachFallsBackToArabic() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing has been saved in this fresh application yet, so "ar" here is onAttach's
        // fallback.
        LocaleHelper.onAttach(activity);
        assertEquals("ar", language(activity));

        LocaleHelper.setLocale(activity, "en");
        assertEquals("en", language(activity));
        // The choice is stored in the default shared preferences, not in the Flutter side's file
        // that FlutterPrefs reads.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(activity).getString("Locale.Helper.Selected.Language", null));

        // A second activity in the same application shares those preferences, so its onAttach must
        // apply "en" without setLocale being called again.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LocaleHelper.onAttach(next);
        assertEquals("en", language(next));
    }
}
