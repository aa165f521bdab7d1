/*
 * Starts AzanServiceAndroid10 under ShadowMediaPlayer and checks the recording it picks, its
 * volume, and its foreground notification with a cancel action. It also checks that the service
 * stops itself when playback completes or the cancel action arrives, and how the choice of
 * recording depends on the prayer, the storage permission and whether the saved file exists.
 */
package com.welrora.almoazin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.welrora.almoazin.Host;
import com.welrora.almoazin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AzanServiceAndroid10Test {
    Application app = RuntimeEnvironment.getApplication();
    ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // Gives every data source a 2000 ms length with no preparation delay, so a raw resource
        // and an empty file alike can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keeps the shadow of the most recently created MediaPlayer; each start replaces it, so
        // assertions read the latest start's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /**
     * Uses the same three extras that AppReciever puts on the azan service's intent.
     */
    ServiceController<AzanServiceAndroid10> start(int azanIndex) {
        Intent intent = new Intent(app, AzanServiceAndroid10.class).putExtra("prayerName", "الظهر")
                .putExtra("azanMessage", "حان الآن موعد أذان الظهر").putExtra("azanIndex", azanIndex);
        ServiceController<AzanServiceAndroid10> controller = Robolectric.buildService(AzanServiceAndroid10.class, intent).create().startCommand(0, 1);
        // Runs whatever the service posted to the main looper, so the player has reached its state
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void playsTheAzanWithItsNotificationUntilPlaybackEndsOrCancel() {
        Host.flutter().commit();
        AzanServiceAndroid10 service = start(13).get();
        // With no saved recording and no storage permission, Dhuhr plays the bundled default
        // resource.
        assertEquals(R.raw.azan_elafasy, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("حان الآن موعد أذان الظهر", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("اغلاق", notification.actions[0].title);
        // The action's pending intent must carry action=cancel, the same extra the second start
        // command below sends.
        assertEquals("cancel", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("action"));

        // The end of playback alone must make the service stop itself.
        player.invokeCompletionListener();
        assertTrue(shadowOf(service).isStoppedBySelf());

        ServiceController<AzanServiceAndroid10> controller = start(13);
        // Keeps this player's shadow, since the field is overwritten whenever another MediaPlayer
        // is created.
        ShadowMediaPlayer playing = player;
        // The cancel arrives as a further start command on the same service instance, as the
        // notification action would deliver it; the player must be released and the service
        // stopped.
        controller.withIntent(new Intent(app, AzanServiceAndroid10.class).putExtra("action", "cancel")).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void choosesTheRecordingByPermissionAndSavedFile() throws Exception {
        Host.flutter().putString("flutter.moazinIdZuhr", "sheikh.mp3").commit();
        // Index 11 is Fajr, which has its own bundled recording; the file saved for Dhuhr does not
        // affect it.
        start(11);
        assertEquals(R.raw.azan_fajar_elafasy, player.getSourceResId());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permission alone is not enough: the saved file does not exist yet, so the default
        // resource plays.
        start(13);
        assertEquals(R.raw.azan_elafasy, player.getSourceResId());

        // The saved name is looked up under azanFiles in the app's external files directory; once
        // the file exists, it is played by path instead of the resource.
        File file = new File(app.getExternalFilesDir(null), "azanFiles/sheikh.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        start(13);
        assertEquals(DataSource.toDataSource(app, Uri.parse(file.getPath())), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
