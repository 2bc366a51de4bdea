/*
 * Activity that checks whether the device has a GPS provider and whether that provider is switched
 * on. If GPS hardware exists but is off, enableLoc builds and connects a Google API client, then
 * asks Play services to check the location settings. When those settings can be fixed, it opens
 * the system dialog that asks to turn location on and then finishes itself. The client is created
 * once, kept in a field, and disconnected in onDestroy.
 */
package com.elrivio.rainbirdgeo.activity;

import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;

public class GPSPermission extends AppCompatActivity {
    protected static final String TAG = "MapActivity";
    /**
     * Request code passed to startResolutionForResult with the settings dialog.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Created lazily by enableLoc and released in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v( TAG, "onCreate" );

        // A touch outside the activity's window closes it when the activity is shown as a floating
        // window.
        setFinishOnTouchOutside(true);

        boolean gps_enabled = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if ( gps_enabled && hasGPSDevice(this) ) {
            // finish() does not end onCreate, so the rest still runs. With GPS already on, it
            // reaches the else branch and starts nothing.
            finish();
        }

        // The provider state is read again only when a GPS provider exists; otherwise the flag
        // stays false and the else branch is taken.
        gps_enabled = false;
        if (hasGPSDevice(this))
        {gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);}

        if(!gps_enabled && hasGPSDevice(this)){
            Log.e("TAG","Gps already enabled");
            enableLoc();
        }else{
            Log.e("TAG","Gps already enabled");
        }
    }

    @Override
    protected void onDestroy() {
        // The client connected in enableLoc is released with the activity.
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Lists every provider, disabled ones included, so this reports whether GPS hardware exists,
     * not whether it is on. A null manager or provider list counts as no GPS.
     */
    private boolean hasGPSDevice(Context context)
    {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    private void enableLoc() {

        // The client and the settings check are set up only on the first call; later calls do
        // nothing.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // After a suspension the same client reconnects.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error","Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The request asks for high accuracy with a 30 s interval and a 5 s fastest interval.
            // It is only used to describe the settings check; no location updates are requested
            // here.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // With always-show set, the dialog offers no option to never ask again.
            builder.setAlwaysShow(true); //this is the key ingredient

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Status codes other than these two, such as settings that cannot be changed,
                    // fall through the switch and leave the activity open.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(GPSPermission.this, REQUEST_LOCATION);
                                // The activity closes right after launching the dialog, and
                                // nothing in this class receives the REQUEST_LOCATION result.
                                finish();
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }
}
