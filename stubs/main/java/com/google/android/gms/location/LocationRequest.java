// Stand-in for Google Play services location: what location updates are asked for.
package com.google.android.gms.location;

/**
 * Keeps the fields a location request sets; create() leaves priority at 0 here, where Play
 * services defaults it to PRIORITY_BALANCED_POWER_ACCURACY.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private float smallestDisplacement;
    private long expirationDuration = Long.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }
}
