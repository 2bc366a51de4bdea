// Stand-in for Google Play services' LocationCallback: the project only declares a field of this type.
package com.google.android.gms.location;

public abstract class LocationCallback {
}
