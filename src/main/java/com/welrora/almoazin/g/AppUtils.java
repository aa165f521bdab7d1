/*
 * Stateless static helpers: a runtime-permission check, zero-padded audio file naming, and a test
 * for whether the phone's audio is tied up by a call.
 */
package com.welrora.almoazin.g;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Pads the number to three digits before the extension: 7 gives "007.mp3", 42 gives "042.mp3",
     * and 114 gives "114.mp3" with no padding.
     */
    static public String getMp3FileName(int fileNum){
        String fileName ="";
        if(fileNum<10)
            fileName="00";
        else if(fileNum>=100)
            fileName="";
        else
            fileName="0";
        fileName+= fileNum+".mp3";
        return fileName ;
    }

    /**
     * Reports busy only while the audio mode is in-call or ringtone; any other mode, including
     * normal, returns false.
     */
    public static boolean isPhoneBusy(Context context) {
        AudioManager audioService = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);

        return audioService.getMode() == AudioManager.MODE_IN_CALL||audioService.getMode() ==AudioManager.MODE_RINGTONE;
    }
}
