/*
 * Drives the address search page end to end. Each test signs in with a simulated network fix at
 * LAT, LON, opens the search page, types a query and waits for the list adapter to grow. It then
 * picks a row and checks the Realm store of chosen places, the map camera and which pages are
 * open. The Realm default instance carries stored places across a restart within a test, and the
 * dashboard controller comes from AppTestBase.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivio.rainbirdgeo.fragment.AddressSearchFragment;
import com.elrivio.rainbirdgeo.fragment.CalamityReportFragment;
import com.elrivio.rainbirdgeo.fragment.MainTabFragment;
import com.elrivio.rainbirdgeo.model.CKPlace;
import com.elrivio.rainbirdgeo.model.RealmPlace;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

public class AddressSearchTest extends AppTestBase {
    // south-east of Phnom Penh: RUPP lies 16.3 km away, the airport 17.8 km
    static final double LAT = 11.445, LON = 104.97;

    @Test
    public void searchAddsNearbyPlacesAndChoosingOneStoresItMovesMapAndOpensReport() throws Exception {
        // First start: the member signs in and the report help is closed.
        start(true);
        ListView list = openSearch();
        // Nothing has been chosen yet, so no stored places are listed before a search.
        assertEquals(0, list.getAdapter().getCount());

        // The search adds four places whose order is not fixed, so the names are compared sorted.
        search(list, "phnom", 4);
        assertEquals(Arrays.asList("Aeon Mall Phnom Penh", "Phnom Penh Night Market", "Royal University of Phnom Penh",
                "Wat Phnom"), sorted(names(list)));

        choose(list, "Royal University of Phnom Penh");
        // The first choice stores the place with count 0; choosing it again later raises the count
        // to 1.
        assertEquals(0, stored("Royal University of Phnom Penh").getCount());
        // The map is a private field of the main tab, read by reflection; the camera must sit on
        // the chosen place, within 1e-4 degrees.
        LatLng camera = ((GoogleMap) ReflectionHelpers.getField(page(MainTabFragment.class), "map")).getCameraPosition().target;
        assertEquals(11.5689, camera.latitude, 1e-4);
        assertEquals(104.8907, camera.longitude, 1e-4);

        // a new start reads the stored place back
        dashboard.pause().stop().destroy();
        // Restart without sign-in help: start(false) waits for the stored member's login call
        // instead.
        start(false);
        list = openSearch();
        // Only the stored place is listed once the page opens, with no query typed.
        assertEquals(Arrays.asList("Royal University of Phnom Penh"), names(list));

        // "market" adds three rows after the one stored place, so the list briefly holds four.
        search(list, "market", 3);
        EditText field = dashboard.get().findViewById(R.id.et_search_address);
        long now = SystemClock.uptimeMillis();
        // Touching the search field drops the search results and leaves only the stored place.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Arrays.asList("Royal University of Phnom Penh"), names(list));

        choose(list, "Royal University of Phnom Penh");
        assertEquals(1, stored("Royal University of Phnom Penh").getCount());
        // Still one Realm row: a repeated choice updates the stored place rather than adding a
        // duplicate.
        assertEquals(1, Realm.getDefaultInstance().where(RealmPlace.class).findAll().size());
    }

    @Test
    public void storedPlacesShowTheThreeMostUsedFirst() throws Exception {
        // Realm is set up here so places can be seeded before the app starts.
        Realm.init(app());
        final String[] names = {"Wat Phnom", "Royal Palace", "Olympic Stadium", "Koh Pich (Diamond Island)"};
        // With counts 1, 4, 0, 2 the top three are Royal Palace (4), Koh Pich (2) and Wat Phnom
        // (1); Olympic Stadium (0) is left out.
        final int[] counts = {1, 4, 0, 2};
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < names.length; i++) {
                    RealmPlace p = realm.createObject(RealmPlace.class);
                    p.setName(names[i]);
                    p.setCount(counts[i]);
                }
            }
        });
        start(true);
        ListView list = openSearch();
        assertEquals(Arrays.asList("Royal Palace", "Koh Pich (Diamond Island)", "Wat Phnom"), names(list));
        // both matches are near, the last one too, and the list shows it
        search(list, "royal", 2);
    }

    /** Starts signed in (the first time also closes the report help), with a location fix at LAT, LON. */
    void start(boolean first) throws Exception {
        // Both providers are enabled, so the app gets its location whichever one it asks for.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The login count before launch lets a restart wait for a new login call.
        long logins = calls("authSetFCMToken");
        if (first) {
            launchSignedIn();
            dashboard.get().findViewById(R.id.btn_close).performClick();
        } else {
            launch();
            // A new authSetFCMToken call shows that the stored member has signed in again.
            runUntil(() -> calls("authSetFCMToken") > logins, 5000);
        }
        // Gives the map page time to register for location before the fix arrives.
        run(300);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current time and reaches listeners registered with the shadow
        // location manager.
        shadowOf(lm).simulateLocation(fix);
        run(100);
    }

    ListView openSearch() {
        dashboard.get().findViewById(R.id.btn_search).performClick();
        // The search page counts only once it is added, which must happen within 3 s.
        assertTrue(runUntil(() -> page(AddressSearchFragment.class) != null, 3000));
        return dashboard.get().findViewById(R.id.address_list);
    }

    void search(ListView list, String text, int expected) {
        List<Integer> refreshed = new ArrayList<>();
        // Records the adapter count at each data change, so the last entry is the count at the
        // final refresh.
        DataSetObserver refresh = new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed.add(list.getAdapter().getCount());
            }
        };
        list.getAdapter().registerDataSetObserver(refresh);
        ((EditText) dashboard.get().findViewById(R.id.et_search_address)).setText(text);
        dashboard.get().findViewById(R.id.btn_address_search).performClick();
        // Counted after the click, so this assumes the results arrive later and not inside
        // performClick.
        int before = list.getAdapter().getCount();
        assertTrue(runUntil(() -> list.getAdapter().getCount() == before + expected, 5000));
        // The extra 300 ms shows that no rows beyond the expected ones come in late.
        run(300);
        assertEquals(before + expected, list.getAdapter().getCount());
        // the list was last refreshed with every place added
        assertEquals(before + expected, (int) refreshed.get(refreshed.size() - 1));
        // Removed so that a later search does not keep recording into this list.
        list.getAdapter().unregisterDataSetObserver(refresh);
    }

    /** Clicks the row of that name: the search page closes and the report page opens. */
    void choose(ListView list, String name) {
        // The name must be listed, since indexOf gives -1 for a missing one.
        int row = names(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(runUntil(() -> page(CalamityReportFragment.class) != null, 3000));
        // Choosing a place removes the search page, not just covers it.
        assertNull(page(AddressSearchFragment.class));
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Every adapter item is read as a CKPlace.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((CKPlace) list.getAdapter().getItem(i)).name);
        return out;
    }

    static List<String> sorted(List<String> l) {
        // A null comparator sorts by natural String order, in place on the same list it returns.
        l.sort(null);
        return l;
    }

    static RealmPlace stored(String name) {
        // Null when no stored place has that name.
        return Realm.getDefaultInstance().where(RealmPlace.class).equalTo("name", name).findFirst();
    }

    <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : dashboard.get().getSupportFragmentManager().getFragments()) {
            // Fragments that are no longer added are skipped; the first added match is returned.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }
}
