/*
 * Checks that AzanActivity shows the two extras it is started with in its two text views, which is
 * all the activity does after applying the saved language.
 */
package com.welrora.almoazin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AzanActivityTest {

    @Test
    public void showsThePrayerAndTheMessageItWasGiven() {
        // The extra keys are the ones onCreate reads with getStringExtra; any other key would
        // leave both views empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AzanActivity.class)
                .putExtra("prayerName", "العصر").putExtra("azanMessage", "حان الآن موعد أذان العصر");
        // setup() takes the activity through create, start and resume, so onCreate, including
        // LocaleHelper.onAttach, has run before the views are read.
        AzanActivity activity = Robolectric.buildActivity(AzanActivity.class, intent).setup().get();

        assertEquals("العصر", ((TextView) activity.findViewById(R.id.tv_prayerName)).getText().toString());
        assertEquals("حان الآن موعد أذان العصر", ((TextView) activity.findViewById(R.id.tv_azanMessage)).getText().toString());
    }
}
