/*
 * Opens route screens from the main screen for three cities served by the stub server, and checks
 * the direction dialog, the stop list, search, arrivals and the favorite star. The dialog's
 * positive button toggles between short and full direction names. A row is picked by its position
 * in whichever list is currently shown. Stop text is read only after the list has laid out
 * children. The star is told apart by the drawable resource its menu icon was built from.
 */
package com.mellavio.citytransit;

import static com.mellavio.citytransit.FavoritesSupport.dialogButton;
import static com.mellavio.citytransit.FavoritesSupport.dialogText;
import static com.mellavio.citytransit.FavoritesSupport.openRoute;
import static com.mellavio.citytransit.FavoritesSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.StopTabbedActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RouteScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    private static void chooseDirection(int position) {
        // The dialog's list has no child rows until its root is laid out, so that layout has to
        // come before performItemClick.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Fixtures.layout(list.getRootView());
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String stops(StopTabbedActivity route) {
        RecyclerView list = route.findViewById(R.id.list_stops);
        // Layout runs on every check, so rows that arrive after the first check still become
        // children.
        Waits.until(() -> {
            Fixtures.layout(list.getRootView());
            return list.getChildCount() > 0;
        });
        return TextViews.of(list);
    }

    private static int star(StopTabbedActivity route) {
        // Returns the resource id the save item's icon was created from, which tells the solid
        // star from the outline.
        MenuItem item = ((Toolbar) route.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static void tapStar(StopTabbedActivity route) {
        // The save item can only be found as a view once the window is laid out.
        Fixtures.layout(route.getWindow().getDecorView());
        route.findViewById(R.id.toolbar).findViewById(R.id.action_save).performClick();
        Waits.until(() -> true);
    }

    @Test
    public void directionStopsArrivalsAndStar() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        StopTabbedActivity route = openRoute(main, "King");
        // The dialog opens with short names and a Full names button; the positive button swaps
        // both the rows and the button's label.
        assertEquals("Select direction\nEast\nWest\nClose\nFull names\n", dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select direction\nEast - 504 King towards Broadview Station\n"
                + "West - 504 King towards Dundas West Station\nClose\nShort names\n", dialogText());
        // Position 1 is West in both forms, and the toolbar title confirms it.
        chooseDirection(1);
        assertEquals("King Station\nSt Andrew Station\nKing St West at Spadina Ave\nKing St West at Bathurst St\n"
                + "King St West at Strachan Ave\nKing St West at Dufferin St\n", stops(route));
        assertEquals("504 - West", ((Toolbar) route.findViewById(R.id.toolbar)).getTitle().toString());

        MenuItem search = ((Toolbar) route.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Bath", false);
        // Searching for Bath narrows the six stops to the one whose name contains it.
        assertEquals("King St West at Bathurst St\n", stops(route));

        ((ViewPager) route.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView arrivals = route.findViewById(R.id.listPredictions);
        // Arrivals load from the stub server, so the test waits for the last stop's row. Each row
        // holds the stop in capitals, the direction, then two minute counts.
        waitFor(route, "KING ST WEST AT DUFFERIN ST\nWest\n");
        assertTrue(TextViews.of(arrivals), TextViews.of(arrivals).matches("KING STATION\nWest\nLocation\n\\d+\n & \\d+\nmin\n"
                + "ST ANDREW STATION\n(?s).*KING ST WEST AT DUFFERIN ST\nWest\nLocation\n\\d+\n & \\d+\nmin\n"));

        // The route starts unsaved. Saving turns the star solid, and a freshly opened screen for
        // the same route reads back the saved state.
        assertEquals(R.drawable.ic_star_outline_white, star(route));
        tapStar(route);
        waitFor(route, "Line saved to favorites");
        assertEquals(R.drawable.ic_star_white, star(route));
        StopTabbedActivity again = openRoute(main, "King");
        assertEquals(R.drawable.ic_star_white, star(again));
        tapStar(again);
        waitFor(again, "Line removed from favorites");
        assertEquals(R.drawable.ic_star_outline_white, star(again));
        // After removal the database reports 0 for route 504 in agency ttc.
        assertEquals(0, App.dbHelper.getFavoriteRouteId("504", "ttc"));
    }

    @Test
    public void aDirectionPickedByItsFullNameOpensThatDirection() throws Exception {
        MainActivity main = Fixtures.mainScreen("Boston").get();
        StopTabbedActivity route = openRoute(main, "Red Line");
        // Short names list North before South, but the full names list Southbound first, so
        // position 1 in the full list is Northbound and the title shows North.
        assertEquals("Select direction\nNorth\nSouth\nClose\nFull names\n", dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select direction\nSouthbound - Red Line towards Ashmont/Braintree\n"
                + "Northbound - Red Line towards Alewife\nClose\nShort names\n", dialogText());
        chooseDirection(1);
        assertEquals("South Station\nDowntown Crossing\nPark Street\nCharles/MGH\nKendall/MIT\nCentral\nHarvard\n", stops(route));
        assertEquals("Red - North", ((Toolbar) route.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void shortTowardsFallBackToFullNamesAndOneDirectionLoadsAtOnce() throws Exception {
        MainActivity main = Fixtures.mainScreen("Ottawa").get();
        StopTabbedActivity route = openRoute(main, "Stittsville");
        // For this route the dialog already shows full names, with a Short names button.
        assertEquals("Select direction\nEast - 61 towards Tunney's Pasture\nWest - 61 towards Stittsville\n"
                + "Close\nShort names\n", dialogText());
        chooseDirection(1);
        assertEquals("Tunney's Pasture\nHazeldean / Terry Fox\nStittsville Main / Abbott\n", stops(route));

        // Clearing the dialog record lets the null check below see only dialogs from the next
        // route.
        ShadowDialog.reset();
        // a quick read of the stops ends before the screen's first layout
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With tasks run inline, the stop read finishes inside openRoute itself; the executor is
        // restored straight afterwards so later tasks run as usual.
        StopTabbedActivity loop = openRoute(main, "Kanata Loop");
        ShadowPausedAsyncTask.overrideExecutor(null);
        // A route with a single direction opens with no dialog and lists its stops at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Bayshore Station\nKanata Centrum\nEagleson Station\n", stops(loop));
    }
}
