// Stand-in for RxLocation (com.patloew.rxlocation), which is not served and rests on Play services:
// location updates handed on from Android's LocationManager.
package com.patloew.rxlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Turns a LocationRequest into LocationManager updates, GPS for high accuracy and the network
 * provider for any other priority, ended after the expiration duration; RxLocation itself draws on
 * Play services' fused provider.
 */
public class RxLocation {
    private final Context context;

    public RxLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public FusedLocation location() {
        return new FusedLocation();
    }

    public class FusedLocation {
        @SuppressLint("MissingPermission")
        public Observable<Location> updates(LocationRequest request) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Observable<Location> updates = Observable.create(emitter -> {
                LocationListener listener = new LocationListener() {
                    @Override public void onLocationChanged(Location location) {
                        emitter.onNext(location);
                    }

                    @Override public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override public void onProviderEnabled(String provider) {
                    }

                    @Override public void onProviderDisabled(String provider) {
                    }
                };
                manager.requestLocationUpdates(provider, 0, request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                emitter.setCancellable(() -> manager.removeUpdates(listener));
            });
            return request.getExpirationDuration() == Long.MAX_VALUE ? updates
                    : updates.takeUntil(Observable.timer(request.getExpirationDuration(), TimeUnit.MILLISECONDS));
        }
    }
}
