/*
 * Plays the call to prayer for a prayer index, choosing between a downloaded recording and two
 * bundled ones. play picks the source: with storage read permission it looks up the recording id
 * saved for that prayer and plays that file if it exists. Otherwise it falls back to the bundled
 * Fajr recording for index 11, or to the general one for the other indexes. Every path sets the
 * per-prayer volume, starts playback and then attaches the completion handler, which releases the
 * player and notifies the listener. All paths share the one mediaPlayer field, which stop releases
 * and clears.
 */
package com.welrora.almoazin.player;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.welrora.almoazin.R;
import com.welrora.almoazin.g.AppUtils;
import com.welrora.almoazin.g.FlutterPrefs;
import com.welrora.almoazin.g.PrefKeys;

import java.io.File;

public class AzanPlayer {
    Context context;
    PlaybackListener listener;
    MediaPlayer mediaPlayer;

    public AzanPlayer(Context context) {
        this.context = context;
    }

    /**
     * Runs when playback ends: it releases the player first and then calls the listener, so
     * setListener must have been called before any playback can finish.
     */
    private void onPlaybackComplete(MediaPlayer m) {
        stop();
        listener.onPlaybackFinished();
    }

    /**
     * Clearing the field after release makes repeated calls, and calls made before any playback,
     * do nothing.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the 0-100 volume setting for the prayer, defaulting to 90 and using 90 for indexes
     * with no setting, such as 12. Example: 90 gives 1 - log(10)/log(100) = 0.5, 50 gives about
     * 0.15 and 0 gives 0, so low settings are very quiet.
     */
    float volumeFor(int prayerIndex) {
        int volume = 90;
        switch (prayerIndex) {
            case 11:
                volume = (int) FlutterPrefs.getInstance().getLong(PrefKeys.VOLUME_FAJAR_KEY, 90);
                break;
            case 13:
                volume = (int) FlutterPrefs.getInstance().getLong(PrefKeys.VOLUME_ZUHR_KEY, 90);
                break;
            case 14:
                volume = (int) FlutterPrefs.getInstance().getLong(PrefKeys.VOLUME_ASR_KEY, 90);
                break;
            case 15:
                volume = (int) FlutterPrefs.getInstance().getLong(PrefKeys.VOLUME_MAGHRIB_KEY, 90);
                break;
            case 16:
                volume = (int) FlutterPrefs.getInstance().getLong(PrefKeys.VOLUME_ISHA_KEY, 90);
                break;
        }
        Log.d("myTag", "getMediaPlayerVolum: " + volume);
        // maps the 0-100 setting onto a logarithmic volume curve; 99 already reaches 1, and 100
        // (the log of zero) is held there too
        return (float) Math.min(1, 1 - (Math.log(100 - volume) / Math.log(100)));
    }

    public void play(int prayerIndex) {
        String azan = null;
        // Without storage read permission the saved id is not consulted, and the bundled recording
        // plays straight away.
        if (AppUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
            switch (prayerIndex) {
                case 11:
                    azan = FlutterPrefs.getInstanceFor(context).getString(PrefKeys.MOAZIN_ID_FAJAR_KEY);
                    break;
                case 13:
                    azan = FlutterPrefs.getInstanceFor(context).getString(PrefKeys.MOAZIN_ID_ZUHR_KEY);
                    break;
                case 14:
                    azan = FlutterPrefs.getInstanceFor(context).getString(PrefKeys.MOAZIN_ID_ASR_KEY);
                    break;
                case 15:
                    azan = FlutterPrefs.getInstanceFor(context).getString(PrefKeys.MOAZIN_ID_MAGHRIB_KEY);
                    break;
                case 16:
                    azan = FlutterPrefs.getInstanceFor(context).getString(PrefKeys.MOAZIN_ID_ISHA_KEY);
                    break;
            }
        else if (prayerIndex == 11) {
            playFajrAzan(prayerIndex);
            return;
        }
        else
        {
            playAzan(prayerIndex);
            return;
        }
        // A missing saved id plays the bundled Fajr recording for index 11; other indexes drop
        // through to playAzan at the end.
        if (azan == null) {
            if (prayerIndex == 11) {
                playFajrAzan(prayerIndex);
                return;
            }
        }
        else {

            // The saved id is used as the file name inside azanFiles in the app's external files
            // folder.
            String path = context.getExternalFilesDir(null).toString() + "/azanFiles/" + azan;
            if (new File(path).exists()) {
                playFile(path, prayerIndex);
                return;
            }

            // A saved id whose file is not on disk gets the same fallback as a missing id.
            if (prayerIndex == 11) {
                playFajrAzan(prayerIndex);
                return;
            }
        }
        playAzan(prayerIndex);
    }

    /**
     * Preparation is asynchronous, so start and the completion listener happen later in
     * onPrepared; a setup failure is printed and the bundled recording plays instead.
     */
    void playFile(String path, int prayerIndex) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.setVolume(volumeFor(prayerIndex), volumeFor(prayerIndex));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    attachCompletionListener();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player is released before a bundled player replaces it in the field.
            mediaPlayer.release();
            if (prayerIndex == 11) playFajrAzan(prayerIndex);
            else playAzan(prayerIndex);
        }


    }

    void attachCompletionListener() {
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    void playFajrAzan(int prayerIndex) {
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once, unlike playFile.
        mediaPlayer = MediaPlayer.create(context, R.raw.azan_fajar_elafasy);
        mediaPlayer.setVolume(volumeFor(prayerIndex), volumeFor(prayerIndex));
        mediaPlayer.start();
        attachCompletionListener();
    }

    void playAzan(int prayerIndex) {
        mediaPlayer = MediaPlayer.create(context, R.raw.azan_elafasy);
        mediaPlayer.setVolume(volumeFor(prayerIndex), volumeFor(prayerIndex));
        mediaPlayer.start();
        attachCompletionListener();
    }

    public interface PlaybackListener {
        void onPlaybackFinished();
    }
}
