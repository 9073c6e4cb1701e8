/*
 * Drives the nearby-stops tab of the main screen through Robolectric, and separately checks the
 * nearby-stops database query. The first test steps through the tab's location states in order:
 * provider off, permission missing, a fix near stops, a fix far from all of them, repeated
 * refreshes and a rebuilt tab view. Each position is fed in through the shadowed location manager.
 * The second test writes a small routes and stops database straight to the app's database path,
 * then reads it back through TransitDatabase to check the radius cut, the ordering and the
 * grouping. A stub server is started once before either test runs.
 */
package com.mellavio.citytransit;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.database.TransitDatabase;
import com.mellavio.citytransit.model.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /**
     * Sends one GPS position, stamped with the current wall-clock time, through the shadow of the
     * given manager, so lookups the app registered on that manager receive it.
     */
    private static void fix(LocationManager manager, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    @Test
    public void nearTabAsksForLocationThenListsTheStopsAroundTheFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts disabled, so the tab's first state is the provider-off error rather than a
        // lookup.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> main = Fixtures.mainScreen("Toronto");
        MainActivity activity = main.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2, false);
        Fixtures.layout(activity.getWindow().getDecorView());
        Waits.until(() -> true);
        View error = activity.findViewById(R.id.locationError);
        // The error panel reads as one newline-joined string of its message and then its button
        // label; this same view is reused for every later error state.
        assertEquals("Location is turned off\nTap to enable\n", TextViews.of(error));
        activity.findViewById(R.id.btnRetry).performClick();
        // In the provider-off state the retry button opens the system location settings instead of
        // retrying.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // back from the settings with location on, but no permission yet
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cycling the activity back through restart and resume is what moves the panel on: the
        // provider is now on but no permission is granted, so it asks for permission.
        main.pause().stop().restart().start().resume();
        assertEquals("City Transit needs your location to find nearby stops\nAllow\n", TextViews.of(error));
        activity.findViewById(R.id.btnRetry).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only coarse location is requested; the test grants fine as well on the shadow
        // application, then delivers the granted result to the activity by hand.
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        fix(manager, 43.6452, -79.3951); // King St West at Spadina Ave
        RecyclerView list = activity.findViewById(R.id.listNearby);
        Waits.until(() -> list.getVisibility() == View.VISIBLE);
        Fixtures.layout(list);
        String shown = TextViews.of(list);
        // Only the first entry and one later entry of the list text are pinned: the King route row
        // with stop 1004 must come first, and the Spadina row somewhere after it.
        assertTrue(shown, shown.startsWith("King\n504\nE\nKing St West at Spadina Ave\nStop No: 1004\n"));
        assertTrue(shown, shown.contains("Spadina\n510\nS\nSpadina Ave at King St West\nStop No: 2005\n"));

        // the refresh button looks again: far from every stop
        activity.findViewById(R.id.fabRefresh).performClick();
        fix(manager, 43.7500, -79.2000);
        Waits.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No stops found nearby\nRetry\n", TextViews.of(error));
        // An empty result hides the list as INVISIBLE, not GONE, while the error panel shows a
        // retry label.
        assertEquals(View.INVISIBLE, list.getVisibility());
        activity.findViewById(R.id.btnRetry).performClick();
        fix(manager, 43.6452, -79.3951);
        Waits.until(() -> list.getVisibility() == View.VISIBLE);

        // two taps before the fix leave no lookup listening after it
        activity.findViewById(R.id.fabRefresh).performClick();
        activity.findViewById(R.id.fabRefresh).performClick();
        // One fix has to answer both taps, and the check below counts every listener still
        // registered on the shadow manager after it.
        fix(manager, 43.6452, -79.3951);
        Waits.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());

        // the tab's view made again (two tabs away and back) looks up again
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(0, false);
        Waits.until(() -> true);
        pager.setCurrentItem(2, false);
        Waits.until(() -> true);
        fix(manager, 43.6452, -79.3951);
        // The list is found by id again inside the wait, because the old RecyclerView belongs to
        // the discarded view.
        Waits.until(() -> TextViews.of(activity.findViewById(R.id.listNearby)).contains("King St West at Spadina Ave"));
    }

    @Test
    public void nearbyStopsAreThoseUnder500mByDistanceUnderTheirRoute() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is written at the helper's own path and stamped with its current version before
        // TransitDatabase is constructed, so the helper finds these rows already in place.
        File file = app.getDatabasePath(TransitDatabase.databaseName);
        // In a fresh Robolectric app the databases directory may not exist yet, so it is created
        // first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE routes (tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT, mode INTEGER, source INTEGER, shortname TEXT)");
        db.execSQL("CREATE TABLE stops (tag TEXT, title TEXT, lat REAL, lon REAL, stopid TEXT, towards TEXT, route TEXT, agency TEXT)");
        db.execSQL("INSERT INTO routes VALUES ('10','Alpha','000000','FFFFFF','ttc',0,0,'10'), ('20','Beta','000000','FFFFFF','ttc',0,0,'20')");
        // due north of the fix: 489 m, 511 m and 100 m on route 10, 300 m on route 20, then 494 m on route 10
        db.execSQL("INSERT INTO stops VALUES ('a','at 489 m',43.6544,-79.39,'1','N','10','ttc'), ('b','at 511 m',43.6546,-79.39,'2','N','10','ttc'),"
                + " ('c','at 100 m',43.6509,-79.39,'3','N','10','ttc'), ('d','at 300 m',43.6527,-79.39,'4','N','20','ttc'),"
                + " ('e','at 494 m',43.65444,-79.39,'5','N','10','ttc')");
        db.setVersion(TransitDatabase.databaseVersion);
        db.close();
        TransitDatabase stops = new TransitDatabase(app);

        // Fix at 43.65, -79.39 with a 500 m radius. Every stop shares the fix's longitude, so
        // distance follows from latitude alone at about 111.2 km a degree. Stop b's gap of 0.0046
        // degrees gives about 511 m, so it is dropped; e's gap of 0.00444 gives about 494 m, so it
        // stays.
        List<FeedItem> grouped = stops.getNearbyStops(43.65, -79.39, 500, true, false);
        // Grouped output puts each route's title row before its stops, with Alpha before Beta and
        // stops inside a route nearest first, so index 2 is stop a.
        assertEquals("[Alpha, at 100 m, at 489 m, at 494 m, Beta, at 300 m]", names(grouped));
        // Distance is kept in kilometres: stop a's 489 m reads back as 0.489, within 2 m.
        assertEquals(0.489, grouped.get(2).getVehicle().getDistance(), 0.002);
        // Ungrouped, the same four stops come back as one list sorted by distance alone, with no
        // title rows.
        assertEquals("[at 100 m, at 300 m, at 489 m, at 494 m]", names(stops.getNearbyStops(43.65, -79.39, 500, false, false)));
    }

    /**
     * Rows of kind 4 are route titles and are named by their text; every other row is named by its
     * vehicle's stop name.
     */
    private static String names(List<FeedItem> items) {
        return items.stream().map(i -> i.getKind() == 4 ? i.getText() : i.getVehicle().getStopName())
                .collect(Collectors.toList()).toString();
    }
}
