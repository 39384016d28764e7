// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the fused location
// and settings APIs, handed on to Android's LocationManager. The last location is the freshest last known
// fix of the enabled providers; the settings are satisfied when the GPS or network provider is enabled,
// else the Status's resolution opens the system's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api<Void> API = new Api<Void>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Unlike the real fused API, this stub makes no check that the client is connected,
            // and the answer comes straight from LocationManager's last known fixes.
            LocationManager locationManager = getLocationManager(client);
            Location lastLocation = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
            return lastLocation;
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
                                                                           LocationSettingsRequest locationSettingsRequest) {
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The LocationSettingsRequest is ignored here, so any enabled GPS or
                            // network provider passes whatever priority was asked, whereas the
                            // real check weighs the requested priorities and can answer
                            // SETTINGS_CHANGE_UNAVAILABLE.
                            LocationManager locationManager = getLocationManager(client);
                            Status status;
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                status = new Status(CommonStatusCodes.SUCCESS);
                            } else {
                                status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                            callback.onResult(new LocationSettingsResult(status, new LocationSettingsStates()));
                        }
                    });
                }
            };
        }
    };

    private LocationServices() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
