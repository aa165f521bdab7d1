/*
 * Mutable holder for a latitude and longitude pair with an optional name, filled through setters
 * after construction.
 */
package com.welrora.almoazin.f;

public class Location {
    private double latitude;
    private double longitude;
    private String name ;

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPrecision(int i) {
    }

    /**
     * Never returns null: an unset name comes back as an empty string, so callers can concatenate
     * or compare it without a null check.
     */
    public  String getName() {
        if(name==null)
            return  "";
        return name;
    }
}
