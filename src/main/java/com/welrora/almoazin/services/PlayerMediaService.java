/*
 * Plays numbered sura audio files from a folder under the app's external files directory and
 * reports progress. Commands arrive three ways. Start intents carry an action extra plus the file
 * folder, sura position, reader image and name. Intents whose intent action names a transport
 * control are forwarded to the MediaSession callbacks. In-app broadcasts go to actionReceiver. All
 * of them end in handleAction, which toggles play and pause, starts a file, moves to the previous
 * or next sura, or stops the service. handleAction also stores the notification it shows, so
 * onStartCommand can hold it in the foreground under id 100. progressUpdater broadcasts playback
 * state every second until onDestroy.
 */
package com.welrora.almoazin.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.welrora.almoazin.R;
import com.welrora.almoazin.g.AppUtils;
import com.welrora.almoazin.g.NotificationHelper;

import java.io.IOException;

public class PlayerMediaService extends Service {

    /**
     * Kept across start requests, so a request without an action extra runs the last stored action
     * again; it starts empty, which matches no case in handleAction.
     */
    String action = "";
    String soundPath;
    String[] suraNames;
    /**
     * One-based sura number: sura n's name is suraNames[n - 1], and next and previous keep it
     * within 1 to 114 once it starts there.
     */
    int position;
    String suraName = "";
    String readerImage = "";
    MediaPlayer mediaPlayer;
    android.media.session.MediaController mediaController;
    Notification notification;
    Handler handler;
    MediaSession mediaSession;

    /**
     * Posts itself again every second whether or not a player exists; the broadcast is skipped
     * until the player reports a positive duration.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                Intent intent = new Intent("Broadcast_Listen_To_Service");
                intent.putExtra("position", position);
                intent.putExtra("duration", mediaPlayer.getDuration());
                intent.putExtra("current", mediaPlayer.getCurrentPosition());
                // Needs position to be at least 1, because the name is looked up one index below
                // it.
                intent.putExtra("suraName", suraNames[position - 1]);
                intent.putExtra("imageUrl", readerImage);
                intent.putExtra("isPlaying", mediaPlayer.isPlaying());
                sendBroadcast(intent);
            }
            if (handler != null) {

                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("myTag", "onCreate: start sound service");
        handler = new Handler();
        handler.postDelayed(progressUpdater, 1000);
        registerActionReceiver();
        mediaSession = new MediaSession(this, "PlayerMediaService");
        // onPlay and onPause both send the play command, which toggles; each first checks the
        // current state, so a play while already playing, or a pause while paused, does nothing.
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) handleAction("play");
            }

            @Override
            public void onPause() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) handleAction("play");
            }

            @Override
            public void onSkipToNext() {
                handleAction("next");
            }

            @Override
            public void onSkipToPrevious() {
                handleAction("previous");
            }

            @Override
            public void onStop() {
                handleAction("cancel");
            }

            // Fast forward and rewind jump 10000 ms, ten seconds, forward or back from the current
            // position.
            @Override
            public void onFastForward() {
                if (mediaPlayer != null) mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
            }

            @Override
            public void onRewind() {
                if (mediaPlayer != null) mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
            }
        });
        mediaController = mediaSession.getController();
    }

    private void handleMediaAction(Intent intent) {
        // A start intent with no intent action ends here; its command then comes only from the
        // action extra handled afterwards.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // The transport controls reach the session callback set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (action.equalsIgnoreCase("action_play")) {
                mediaController.getTransportControls().play();
            } else if (action.equalsIgnoreCase("action_pause")) {
                mediaController.getTransportControls().pause();
            } else if (action.equalsIgnoreCase("action_fast_foward")) {
                mediaController.getTransportControls().fastForward();
            } else if (action.equalsIgnoreCase("action_rewind")) {
                mediaController.getTransportControls().rewind();
            } else if (action.equalsIgnoreCase("action_previous")) {
                mediaController.getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase("action_next")) {
                mediaController.getTransportControls().skipToNext();
            } else if (action.equalsIgnoreCase("action_stop")) {
                mediaController.getTransportControls().stop();
            }
        }
    }

    private void registerActionReceiver() {
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach it; it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.example.audioplayer.PlayNewAudio");
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("action")) {
                    String action = intent.getExtras().getString("action");
                    Log.d("myTag", "onReceive: " + action);
                    // playORpause maps to the toggling play case; any other action here, including
                    // cancel, is ignored.
                    if(action.equals("playORpause")){
                        handleAction("play");
                    }else if (action.equals("next") || action.equals("previous")){
                        handleAction(action);
                    }
                }
                // Checked independently of the action extra; the value goes straight to
                // MediaPlayer.seekTo, which takes milliseconds.
                if (intent.getExtras().containsKey("seekTo")) {
                    int pos = intent.getExtras().getInt("seekTo");
                    if (mediaPlayer != null) mediaPlayer.seekTo(pos);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) mediaPlayer.release();
        if (handler != null) handler.removeCallbacks(progressUpdater);
        unregisterReceiver(actionReceiver);
        mediaSession.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("myTag", "onStartCommand: ");
        // Loaded on every start request, before any action needs a name.
        suraNames = getResources().getStringArray(R.array.soar_quran);
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("action")) {
                action = intent.getExtras().getString("action");
            }
            // The folder, position, image and name are replaced together, and only when
            // pathOfSound is present.
            if (intent.getExtras().containsKey("pathOfSound")) {
                soundPath = intent.getExtras().getString("pathOfSound");
                position = intent.getExtras().getInt("position");
                readerImage = intent.getExtras().getString("readerImage");
                suraName = intent.getExtras().getString("suraName");
            }
        }

        // Runs before handleAction, so an intent carrying both an intent action and an action
        // extra triggers both.
        handleMediaAction(intent);
        Log.d("myTag", "onStartCommand action: " + action);
        handleAction(action);
        // notification stays null until some action has built one, for example when a first play
        // arrives with no player yet, and then the service is not moved to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification != null) startForeground(100, notification);
        }

        Log.d("myTag", "onStartCommand: " + soundPath + " " + position);
        return START_STICKY;
    }

    void handleAction(String action) {
        // Unknown strings, including the initial empty action, fall through every case and do
        // nothing.
        switch (action) {
            case "play":
                // Toggles: a playing player pauses and the notification is rebuilt with false;
                // otherwise the player starts and the notification is rebuilt with true.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        notification = NotificationHelper.showMediaPlayerNotification(this, suraName, false);
                        mediaPlayer.pause();
                    } else {
                        notification = NotificationHelper.showMediaPlayerNotification(this, suraName, true);
                        mediaPlayer.start();
                    }
                }
                break;

            case "start":
                // Builds a new player for the stored position; the notification is shown before
                // preparation finishes.
                playFromSoundPath(position);
                notification = NotificationHelper.showMediaPlayerNotification(this, suraName, true);
                break;
            case "previous":
                // Position 1 has no previous sura, so the request is ignored there; at 2 the
                // position moves to 1 and the name comes from suraNames[0].
                if (position > 1) {
                    position = position - 1;
                    Log.d("myTag", "onStartCommand: suranName " + suraNames[position - 1]);

                    suraName = suraNames[position - 1];
                    notification = NotificationHelper.showMediaPlayerNotification(this, suraName, true);
                    playSura(position);
                }

                break;
            case "next":
                // The guard allows up to 113 before incrementing. The position therefore tops out
                // at 114, the last sura, and the last index read is 113.
                if (position <= 113) {
                    position = position + 1;
                    Log.d("myTag", "onStartCommand: suranName " + suraNames[position - 1]);
                    suraName = suraNames[position - 1];
                    notification = NotificationHelper.showMediaPlayerNotification(this, suraName, true);
                    playSura(position);
                }
                break;
            case "cancel":
                // Id 100 is the same id passed to startForeground.
                NotificationHelper.cancelNotification(this, 100);
                stopSelf();
                break;
        }
    }


    /**
     * Reuses the existing player by calling reset(), and reads from the same folder as
     * playFromSoundPath.
     */
    void playSura(int position) {

        // Stop followed by reset returns the player to its idle state, which setDataSource
        // requires.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // Example: folder x and position 5 give the external files directory, then /x/, then the
        // name AppUtils.getMp3FileName returns for 5.
        String path = getExternalFilesDir(null).toString() + "/" + soundPath + "/" + AppUtils.getMp3FileName(position);
        Uri myUri = Uri.parse(path);


        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

// To prepare asynchronously:

        try {
            mediaPlayer.setDataSource(this, myUri);
            // Set a listener for the prepared state
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When prepared, start playing the audio
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();  // prepare async to not block main thread
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    void playFromSoundPath(int position) {
        String path = getExternalFilesDir(null).toString() + "/" + soundPath + "/" + AppUtils.getMp3FileName(position);
        // Unlike playSura, this releases the old player and creates a new one, so it works when no
        // player exists yet.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        Uri myUri = Uri.parse(path);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
// To prepare asynchronously:

        try {
            mediaPlayer.setDataSource(this, myUri);
            // Set a listener for the prepared state
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When prepared, start playing the audio
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();  // prepare async to not block main thread
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
