/*
 * Lazily created singleton that pairs a Google Play services client for fused location with an
 * Android Geocoder, which turns coordinates or address text into an Address. Callers run
 * connectGoogleAPIClient first, then getCurrentUserLocation. That method reads the last known fix
 * and geocodes it when fine-location permission is held, or else asks a fragment for the
 * permission. After a grant, onRequestPermissionsResult repeats the lookup on a worker thread,
 * writing the shared mCurrentLocation and mAddress fields. checkLocationSettings separately asks
 * Play services whether device settings allow high-accuracy location and reacts to the answer.
 */
package com.priteria.multifacility.android.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;

import java.util.List;
import java.util.Locale;

/**
 * @package com.priteria.multifacility.android.utils
 * GeoLocation
 */

public class GeoLocation implements LocationListener, GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "LocationActivity";
    /**
     * Created once by connectGoogleAPIClient and kept afterwards. stopGoogleAPIClient,
     * getCurrentUserLocation and checkLocationSettings all dereference it, so that method must run
     * first.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mCurrentLocation;
    String mLastUpdateTime;

    /**
     * Update intervals in milliseconds, 10,000 preferred and 5,000 fastest, applied to
     * mLocationRequest on each connect.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Request code sent with the permission prompt; onRequestPermissionsResult reacts only to this
     * value and ignores any other.
     */
    private static final int REQUEST_FINE_LOCATION = 2;
    /**
     * Request code handed to the settings resolution dialog, so the activity's result callback can
     * tell that answer apart.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Created with the application context and default locale when the singleton is first built,
     * so AppController must already be available at that point.
     */
    private Geocoder geocoder =
            new Geocoder(AppController.getInstance().getApplicationContext(), Locale.getDefault());

    private LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
    /**
     * Last geocoded address. getCurrentUserLocation clears it, and both the caller's thread and
     * the permission worker thread write it.
     */
    Address mAddress;

    String currentState = "";
    String currentCity = "";
    String currentCountry = "";
    String currentPostalCode = "";

    boolean isFineLocationPermissionGranted = false;

    private static GeoLocation instance = null;

    private GeoLocation() {

    }

    /**
     * Builds the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each constructing one.
     */
    public static GeoLocation getInstance() {

        if (instance == null) {
            synchronized (GeoLocation.class) {
                if (instance == null) {
                    instance = new GeoLocation();
                }
            }
        }
        return instance;
    }

    /**
     * The request is rebuilt on every call, but the client is built once and reused. connect
     * returns at once and onConnected reports when the link is up, so isConnected may still be
     * false right after this returns.
     */
    public void connectGoogleAPIClient(){
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(AppController.getInstance().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }
    public void stopGoogleAPIClient(){
        mGoogleApiClient.disconnect();
    }

    /**
     * Asks the geocoder up to ten times for one result, stopping at the first non-null list. An
     * empty list also ends the loop, so a first answer of zero addresses returns null with no
     * retry. Geocoder exceptions, such as an IOException when the service is unreachable, are not
     * caught and reach the caller. A null location returns null at once.
     */
    public Address getAddressFromLocation(Location location) throws Exception {
        List<Address> addresses = null;
        if (location != null) {
            for(int i=0; i < 10; i++) {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if(addresses != null)
                    break;
            }
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        }
        return null;
    }
    /**
     * Uses the same retry rule as getAddressFromLocation. A null or empty name returns null
     * without calling the geocoder, and any exception is printed and turned into null.
     */
    public Address getAddressFromName(String name) {

        List<Address> addresses = null;

        if (name != null && !name.equals("")) {
            try {
                for(int i=0; i < 10; i++) {
                    addresses = geocoder.getFromLocationName(name, 1);
                    if(addresses != null)
                        break;
                }
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Builds a geocoder query from the stored pickup fields and, if that finds nothing, retries
     * with shorter prefixes. With address A, area B, landmark C, city D, state E and pin code F,
     * the three queries are A,B,C,D,E,F, then B,C,D,E,F, then C,D,E,F, each tried up to five
     * times.
     */
    public Address getAddressFromName() {

        List<Address> addresses = null;
        String name = "";
        String name_part_1 = "";
        String name_part_2 = "";
        String name_part_3 = "";
        String name_part_Last = "";

        // Each field counts only when non-null and non-empty. Every part but the pin code ends in
        // a comma, so a missing pin code leaves a trailing comma in the query.
        if (localModel.getPickUpAddress() != null && !localModel.getPickUpAddress().equals("") )
            name_part_1 += localModel.getPickUpAddress()  + ",";

        if (localModel.getPickUpArea() != null && !localModel.getPickUpArea().equals("")) {
            name_part_1 += localModel.getPickUpArea() + ",";
            name_part_2 += localModel.getPickUpArea() + ",";
        }
        if (localModel.getPickUpLandmark() != null  &&
                !localModel.getPickUpLandmark().equals("")) {
            name_part_1 += localModel.getPickUpLandmark() + ",";
            name_part_2 += localModel.getPickUpLandmark() + ",";
            name_part_3 +=  localModel.getPickUpLandmark() + ",";
        }
        if (localModel.getPickUpCity() != null && !localModel.getPickUpCity().equals("")) {
            name_part_Last += localModel.getPickUpCity() + ",";
        }
        if (localModel.getPickUpState() != null  && !localModel.getPickUpState().equals("")) {
            name_part_Last +=  localModel.getPickUpState() + ",";
        }
        if (localModel.getPickUpPinCode() != null && !localModel.getPickUpPinCode().equals("") ) {
            name_part_Last += localModel.getPickUpPinCode();
        }

        // Never null here. It is empty only when all six fields are empty, and then the geocoder
        // is not called and null is returned.
        name = name_part_1 +  name_part_Last;

        if (name != null && !name.equals("")) {
            try {
                for(int i=0; i < 5; i++) {
                    addresses = geocoder.getFromLocationName(name, 1);
                    if(addresses != null)
                        break;
                }
                // Fall back to shorter names when nothing was found
                if (addresses == null || addresses.size() == 0) {
                    // With no pickup address, name_part_1 and name_part_2 are equal, so this pass
                    // repeats the first query. With neither address nor area, the third pass
                    // repeats it too.
                    name = name_part_2 + name_part_Last;
                    for(int i=0; i < 5; i++) {
                        addresses = geocoder.getFromLocationName(name, 1);
                        if(addresses != null)
                            break;
                    }
                }

                if (addresses == null || addresses.size() == 0) {
                    name = name_part_3 + name_part_Last;
                    for(int i=0; i < 5; i++) {
                        addresses = geocoder.getFromLocationName(name, 1);
                        if(addresses != null)
                            break;
                    }
                }

                // An exception from any pass is printed and gives null rather than a partial
                // result.
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    

    /**
     * distanceTo gives metres as a float, so dividing by 1000 yields kilometres; for example,
     * 2,500 m returns 2.5. Both locations must be non-null.
     */
    public Float getDistance(Location sourceLocation, Location destinationLocation) {
        return ( sourceLocation.distanceTo(destinationLocation) / 1000 );

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    /**
     * Only logs. No location updates are requested anywhere in this class, so positions come from
     * getLastLocation alone.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
    }

    /**
     * Checks the permission against the main activity but, when it is missing, asks through the
     * fragment, so the answer arrives at that fragment's permission callback. This class's
     * onRequestPermissionsResult acts on it only when that answer is passed in.
     */
    private void getLocationUpdates(Fragment fragment )
            throws Exception {

        if (ActivityCompat.checkSelfPermission(AppController.getInstance().getMainActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

                isFineLocationPermissionGranted = true;

            // getLastLocation returns null when no fix is cached. The five tries run back to back
            // with no pause, unlike the delayed loop that runs after a fresh grant.
            for(int i=0; i < 5; i++) {
                mCurrentLocation =
                        LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if(mCurrentLocation != null)
                    break;
            }
            if(mCurrentLocation != null)
                mAddress = getAddressFromLocation(mCurrentLocation);

        } else {
            fragment.requestPermissions(new String[]
                    {android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Acts only on REQUEST_FINE_LOCATION with exactly one granted entry; any other outcome shows a
     * message instead. The new fix is not returned to anyone: it lands in mCurrentLocation and
     * mAddress on the worker thread about five seconds later.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) throws  SecurityException {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length == 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Waits 5 s before the first poll, and geocodes, on a worker thread, so
                        // the UI thread that hands on the result never blocks.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                    for (int i = 0; i < 5; i++) {
                                        mCurrentLocation =
                                                LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        if (mCurrentLocation != null)
                                            break;
                                    }
                                    if (mCurrentLocation != null)
                                        mAddress = getAddressFromLocation(mCurrentLocation);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        UIController.getInstance().displayMessage("Cannot get location. No Location permission");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return;
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Returns null at once, without prompting, when the client is not connected. Otherwise the
     * last fix is read and geocoded on the calling thread, so the call can block. If a permission
     * prompt is shown instead, this call still returns null.
     */
    public  Address getCurrentUserLocation(Fragment fragment) throws Exception{
        mAddress = null;
        if(mGoogleApiClient.isConnected())
            getLocationUpdates(fragment);

        return mAddress;
    }



    /**
     * Checks device settings against a separate high-accuracy request that polls every 30 s, or 5
     * s at fastest. setAlwaysShow(true) keeps the resolution dialog from offering a never option.
     * The check completes asynchronously, so its outcome is handled only in the callback below.
     */
    private boolean locationChecker(GoogleApiClient mGoogleApiClient,
                                    final Activity activity) {

        final boolean flag = false;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only three status codes are handled; any other result does nothing. On success
                // the main activity goes on to its permission check. When a resolution exists, the
                // system dialog is launched from the given activity.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        // The client can initialize location
                        // requests here.
                        AppController.getInstance().getMainActivity().checkLocationPermission();
                        break;
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        try {
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        UIController.getInstance().displayMessage("Location service settings change unavailable");
                        break;
                }
            }
        });

        return flag;
    }

    /**
     * Needs connectGoogleAPIClient to have built the client first; the outcome surfaces through
     * the settings callback, not through a return value.
     */
    public void checkLocationSettings(Activity activity ){
        locationChecker(mGoogleApiClient, activity);
    }
}
