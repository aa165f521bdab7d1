/*
 * Read-only, process-wide access to the preference file that Flutter's shared_preferences plugin
 * writes, so native code can see settings saved from the Dart side. One instance is created
 * lazily, and every key is looked up with the plugin's prefix.
 */
package com.welrora.almoazin.g;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrora.almoazin.APP;

public class FlutterPrefs {
    private static FlutterPrefs instance  ;
    private SharedPreferences preferences;
    /**
     * Prepended to each key, so callers pass bare names such as "selectedLat".
     */
    String keyPrefix = "flutter.";

    private FlutterPrefs(Context context) {
        preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }
    public static  FlutterPrefs  getInstance(){
        if(instance==null){
            instance = new FlutterPrefs(APP.getContext());
        }
        return  instance;
    }

    /**
     * The context is used only when no instance exists yet; after that, every call returns the
     * same object whatever context it passes.
     */
    public static  FlutterPrefs  getInstanceFor (Context context){
        if(instance==null){
            instance = new FlutterPrefs(context);
        }
        return  instance;
    }

    public Boolean getBool(String key,boolean def){
        return preferences.getBoolean(keyPrefix+key,def);
    }
    /**
     * Returns null, not a default, when the key is absent.
     */
    public String getString(String key){
        return preferences.getString(keyPrefix+key,null);
    }

    public long getLong(String key,long def){
        return preferences.getLong(keyPrefix+key,def);
    }
}
