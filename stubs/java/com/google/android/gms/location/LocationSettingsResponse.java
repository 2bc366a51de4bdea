// Stand-in for Google Play services' LocationSettingsResponse: the success value of
// SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
