/*
 * Robolectric tests drive PlayerMediaService through start-command intents and in-app broadcasts,
 * then check the shadow media player's data source, its playing state and the text of notification
 * 100. setUp creates empty sura files and starts the service on sura 1. Each helper idles the main
 * looper after sending, so work the service posted runs before any assertion.
 */
package com.welrora.almoazin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welrora.almoazin.g.NotificationHelper;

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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerMediaServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ServiceController<PlayerMediaService> controller = Robolectric.buildService(PlayerMediaService.class);
    PlayerMediaService service;
    /**
     * Each command after setUp takes the next start id, since setUp itself uses 1.
     */
    int startId = 1;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 2000 ms duration with no preparation delay, which is why the
        // progress test expects 2000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The helper's builder is a static field, so it is cleared to keep one test's builder from
        // leaking into the next.
        NotificationHelper.notificationBuilder = null;
        // Empty files are enough here: they stand for suras 1, 2, 113 and 114, the only ones the
        // tests reach.
        for (String name : new String[]{"001.mp3", "002.mp3", "113.mp3", "114.mp3"}) {
            File file = new File(app.getExternalFilesDir(null), "reader/" + name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        service = controller.create().withIntent(new Intent(app, PlayerMediaService.class).putExtra("action", "start")
                .putExtra("pathOfSound", "reader").putExtra("position", 1)
                .putExtra("suraName", "الفاتحة").putExtra("readerImage", "reader.png")).startCommand(0, startId).get();
        // Idling lets the start's posted work finish, so each test begins with sura 1 playing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void command(String action) {
        // The intent carries only the action extra; the service keeps the sura state from earlier
        // commands.
        controller.withIntent(new Intent(app, PlayerMediaService.class).putExtra("action", action)).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(Intent intent) {
        // Any action the caller set is replaced by the one the service's receiver matches.
        app.sendBroadcast(intent.setAction("com.example.audioplayer.PlayNewAudio"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertPlaying(String file, String sura) {
        ShadowMediaPlayer player = shadowOf(service.mediaPlayer);
        // The expected source is the sura's file path parsed as a Uri, compared in Robolectric's
        // DataSource form.
        Uri uri = Uri.parse(new File(app.getExternalFilesDir(null), "reader/" + file).getPath());
        assertEquals(DataSource.toDataSource(app, uri), player.getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
        Notification notification = shadowOf(notificationManager).getNotification(100);
        assertEquals("سورة " + sura, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void startPlaysAndTheNotificationCommandsMoveThroughTheSuras() {
        assertPlaying("001.mp3", "الفاتحة");
        command("play");
        assertFalse(service.mediaPlayer.isPlaying());
        command("play");
        assertTrue(service.mediaPlayer.isPlaying());

        command("next");
        assertPlaying("002.mp3", "البقرة");
        command("previous");
        assertPlaying("001.mp3", "الفاتحة");
        // A transport action goes to the media session; Robolectric's session hands it on to no
        // callback, so this only shows that the service takes it.
        controller.withIntent(new Intent(app, PlayerMediaService.class).setAction("action_next")).startCommand(0, ++startId);

        // Setting the field directly skips to the end: next from 113 reaches 114, and a second
        // next stays on 114.
        service.position = 113;
        command("next");
        assertPlaying("114.mp3", "الناس");
        command("next");
        assertEquals(114, service.position);
        assertPlaying("114.mp3", "الناس");

        // Cancel only makes the service stop itself; the notification is checked as gone once
        // destroy has run.
        command("cancel");
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertNull(shadowOf(notificationManager).getNotification(100));
    }

    @Test
    public void inAppBroadcastTogglesMovesAndSeeks() {
        broadcast(new Intent().putExtra("action", "playORpause"));
        assertFalse(service.mediaPlayer.isPlaying());
        broadcast(new Intent().putExtra("action", "next"));
        assertPlaying("002.mp3", "البقرة");
        // 1500 lies inside the 2000 ms duration, so the shadow player reports exactly that
        // position.
        broadcast(new Intent().putExtra("seekTo", 1500));
        assertEquals(1500, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void progressBroadcastCarriesPositionDurationAndSura() {
        // Advancing one second lets the periodic progress broadcast fire; the loop keeps the last
        // one sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent progress = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("Broadcast_Listen_To_Service".equals(intent.getAction())) progress = intent;
        }
        // Here position is the sura number set at start, not the playback offset.
        assertEquals(1, progress.getIntExtra("position", 0));
        assertEquals(2000, progress.getIntExtra("duration", 0));
        assertEquals("الفاتحة", progress.getStringExtra("suraName"));
        assertTrue(progress.getBooleanExtra("isPlaying", false));
    }
}
