/*
 * Robolectric tests of changing city against the stub server. The first test clears the db_version
 * flag. The next launch must then go to the picker, fall back to the retry view while offline,
 * and, once online, download the city again, start MainActivity and keep suitable favourites. The
 * second test opens the picker from the drawer's city row, keeps it across recreation, and goes
 * back to the main screen.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellavio.citytransit.Activity.LauncherActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityChangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void aSavedCityIsDownloadedAgainOnlyWithoutTheDbVersionFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Picks Toronto first, so that an ordinary launch opens the main screen.
        Fixtures.pickCity("Toronto");

        // an ordinary launch stays on the main screen and downloads nothing
        MainActivity launch = Fixtures.launch().get();
        // Waits until the line list shows data from the stored city.
        Waits.until(() -> TextViews.of(launch.getWindow().getDecorView()).contains("Spadina"));
        assertFalse(launch.isFinishing());
        // No started activity means the launch neither redirected to the picker nor began a
        // download.
        assertNull(shadowOf(launch).getNextStartedActivity());

        // favourites kept from older data: a stop under an old id, a line the agency dropped
        App.dbHelper.saveRoute(new Route("504", "King", "DA251D", "FFFFFF", "ttc", 0, 0, "504"));
        App.dbHelper.saveRoute(new Route("999", "Gone", "DA251D", "FFFFFF", "ttc", 3, 0, "999"));
        App.dbHelper.addFavorite(new VehicleInfo("1003", "King St West at Bathurst St", "43.6437", "-79.4024", "old", "East", "504", "ttc", 0, 0, 0, "504"), "Work");
        // Clearing this flag is what sends the next launch to the picker for a new download.
        Prefs.putFlag(app, app.getString(R.string.db_version), false);
        // no agency list from the server: the retry view
        LauncherActivity[] failed = new LauncherActivity[1];
        // Fixtures.offline runs the block while the agency list cannot be fetched, so viewError
        // must appear; the launch after it is online.
        Fixtures.offline(() -> {
            failed[0] = Fixtures.launchToPicker().get();
            Waits.until(() -> failed[0].findViewById(R.id.viewError).getVisibility() == View.VISIBLE);
        });
        LauncherActivity refresh = Fixtures.launchToPicker().get();
        Intent[] started = new Intent[1];
        // The array slot lets the lambda keep the intent; polling lasts until the download ends
        // and MainActivity is started.
        Waits.until(() -> (started[0] = shadowOf(refresh).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The flag is set again once the download has finished.
        assertTrue(Prefs.getFlag(app, app.getString(R.string.db_version)));
        // The agency is stored wrapped in single quotes.
        assertEquals("'ttc'", Prefs.getString(app, Prefs.PrefKey.AGENCY));
        StringBuilder kept = new StringBuilder();
        for (FeedItem item : App.dbHelper.getFavorites()) {
            kept.append(item.getVehicle() != null ? item.getVehicle().getStopId() : item.getRoute() != null ? item.getRoute().getTag() : "-").append(' ');
        }
        // Four items come back. The two with neither a vehicle nor a route print "-"; the stop
        // keeps id 1003 and the route 504, and route 999 is absent.
        assertEquals("- 1003 - 504 ", kept.toString());
    }

    @Test
    public void theDrawerCityRowOpensThePickerWithAWayBack() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        RecyclerView drawer = main.findViewById(R.id.nav_view);
        Fixtures.layout(drawer);
        View cityRow = null;
        // Rows are matched by their whole text; if none reads exactly "Toronto\n", cityRow stays
        // null and the click throws.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (TextViews.of(drawer.getChildAt(i)).equals("Toronto\n")) {
                cityRow = drawer.getChildAt(i);
            }
        }
        cityRow.performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), picker.getComponent().getClassName());

        // turned while open, the screen is still the picker
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, picker).setup().recreate().get();
        assertFalse(launcher.isFinishing());
        RecyclerView list = launcher.findViewById(R.id.listAgency);
        // The stub server lists four agencies.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        Fixtures.agencyRow(list, "Toronto").performClick();
        // Picking the current city shows a message and starts nothing.
        Waits.until(() -> TextViews.of(launcher.getWindow().getDecorView()).contains("Toronto is already selected"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Back from the picker returns to MainActivity.
        launcher.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
