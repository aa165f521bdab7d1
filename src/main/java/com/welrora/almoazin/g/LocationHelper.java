/*
 * Builds the user's location from latitude and longitude strings saved by the Flutter side, and
 * uses fixed coordinates when either one is missing.
 */
package com.welrora.almoazin.g;

import android.util.Log;

import com.welrora.almoazin.f.Location;

public class LocationHelper {
    public static Location getSavedLocation(){
        String latStr = FlutterPrefs.getInstance().getString("selectedLat");
        String lngStr = FlutterPrefs.getInstance().getString("selectedLng");
        Location location;
        // Both values must be present: a stored latitude without a longitude still takes the
        // fallback.
        if(lngStr==null || latStr==null){
            location = new Location();
            // if no location saved, fall back to fixed default coordinates (Cairo)
            location.setLatitude(30.0600);
            location.setLongitude(31.3300);
            location.setPrecision(2);

        }else {
            Log.d("myTag", "getLocation: " + latStr+" , "+lngStr);
            location = new Location();
            // Double.parseDouble throws NumberFormatException if a stored string is not numeric.
            location.setLatitude(Double.parseDouble(latStr));
            location.setLongitude(Double.parseDouble(lngStr));
        }
        return location;
    }
}
