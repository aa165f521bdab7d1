package com.welrora.almoazin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welrora.almoazin.g.LocaleHelper;

/**
 * Shown when a prayer's azan fires: the prayer's name and the azan message it was started with.
 */
public class AzanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout is built under the saved language.
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_azan);
        ((TextView) findViewById(R.id.tv_prayerName)).setText(getIntent().getStringExtra("prayerName"));
        ((TextView) findViewById(R.id.tv_azanMessage)).setText(getIntent().getStringExtra("azanMessage"));
    }
}
