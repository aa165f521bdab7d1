/*
 * Checks OngoingPrayerTimeService's foreground notification and lifecycle. The notification shows
 * the name of the prayer getNextPrayer returns and the time left as hours and minutes. A start
 * carrying the stop extra ends the service without a restart request, any other destroy broadcasts
 * the restart action to AppReciever, and a second start leaves exactly one refresh queued.
 */
package com.welrora.almoazin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.welrora.almoazin.Host;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.prayer.NextPrayer;
import com.welrora.almoazin.prayer.PrayerTimesHelper;
import com.welrora.almoazin.reciever.AppReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OngoingPrayerTimeServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own unstarted controller.
     */
    ServiceController<OngoingPrayerTimeService> controller = Robolectric.buildService(OngoingPrayerTimeService.class);

    @Before
    public void setUp() {
        // Rebinds FlutterPrefs to this test's application with nothing set, so the default
        // settings apply.
        Host.flutter().commit();
    }

    /**
     * Whole minutes left, truncated and split as HH:MM. For example, 125 minutes 30 seconds gives
     * minutes = 125, so "02:05".
     */
    static String timeLeft(NextPrayer next) {
        long minutes = (next.getTimeMillis() - System.currentTimeMillis()) / 60000;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Counts only a broadcast with the restart action that is addressed explicitly to AppReciever.
     */
    boolean restartRequested() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PrefKeys.RESTART_FOREGROUND_ACTION.equals(intent.getAction())
                    && AppReciever.class.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void showsTheComingPrayerAndTheTimeLeft() {
        NextPrayer next = new PrayerTimesHelper().getNextPrayer();
        // The expected text is taken before and after the service builds its own, so the test
        // still passes when a minute boundary falls in between.
        String before = timeLeft(next);
        OngoingPrayerTimeService service = controller.create().startCommand(0, 1).get();
        String[] texts = Host.nextPrayerTexts(shadowOf(service).getLastForegroundNotification());

        assertEquals(next.getNextPrayerName(), texts[0]);
        List<String> expected = Arrays.asList(before, timeLeft(next));
        assertTrue(texts[1], expected.contains(texts[1]));
    }

    @Test
    public void aStopRequestEndsItQuietlyAndAnyOtherDestroyAsksForARestart() {
        // A start whose intent carries stop=true must make the service stop itself, and the
        // destroy that follows must not ask for a restart.
        controller.create().withIntent(new Intent().putExtra("stop", true)).startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(restartRequested());

        // A destroy with no stop request must broadcast the restart action.
        Robolectric.buildService(OngoingPrayerTimeService.class).create().startCommand(0, 1).destroy();
        assertTrue(restartRequested());
    }

    @Test
    public void twoStartsLeaveOneRefreshPending() {
        OngoingPrayerTimeService service = controller.create().startCommand(0, 1).get();
        // The handler is read before the second start, which is expected to replace it.
        Handler first = service.handler;
        controller.startCommand(0, 2);

        // After the second start, the old handler must no longer hold updateTask and the current
        // one must hold it, so two starts never leave two refresh loops running.
        assertFalse(first.hasCallbacks(service.updateTask));
        assertTrue(service.handler.hasCallbacks(service.updateTask));
    }
}
