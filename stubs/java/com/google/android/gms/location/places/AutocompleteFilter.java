// Stand-in for Google Play services' AutocompleteFilter: the project passes none (null) or holds one
// it never builds, so no filter options exist here.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
