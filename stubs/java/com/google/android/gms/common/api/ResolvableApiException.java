// Stand-in for Google Play services' ResolvableApiException: the failure of a check the user can fix
// (for the location settings check: status RESOLUTION_REQUIRED, resolved in the device's location
// settings). The project only tests for the type.
package com.google.android.gms.common.api;

public class ResolvableApiException extends Exception {
    public ResolvableApiException(Status status) {
        super(status.toString());
    }
}
