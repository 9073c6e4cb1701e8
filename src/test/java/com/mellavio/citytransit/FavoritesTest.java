/*
 * Robolectric tests of the favourites list on the main screen against the stub server. A stop and
 * a route are saved straight into the database, and the test checks their rows beside the service
 * alerts. Each row is then driven through its popup menu: a rename, first blank and then valid,
 * followed by delete and remove, until only the empty-state text and the alerts remain. A second
 * test checks that Ottawa lists its agency posts under Service Alerts.
 */
package com.mellavio.citytransit;

import static com.mellavio.citytransit.FavoritesSupport.dialogButton;
import static com.mellavio.citytransit.FavoritesSupport.menuItem;
import static com.mellavio.citytransit.FavoritesSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void savedStopAndRouteAreShownRenamedDeletedAndRemoved() throws Exception {
        // pickCity returns the start intent that builds MainActivity below.
        Intent start = Fixtures.pickCity("Toronto");
        // saved as PredictionActivity's star saves a stop, and as the Lines menu saves a route
        VehicleInfo stop = App.transitDb.findStopOnRoute("1004", "504", "ttc");
        Route king = App.transitDb.findRoute("504", "ttc");
        // The stop row needs the route's mode, source and short name copied in before it is saved.
        stop.setMode(king.getMode());
        stop.setSource(king.getSource());
        stop.setShortName(king.getShortName());
        App.dbHelper.addFavorite(stop, "Work");
        App.dbHelper.saveRoute(App.transitDb.findRoute("510", "ttc"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        RecyclerView list = main.findViewById(R.id.listFavorite);

        // Waits on one slice of the screen: the stop's minutes, then the Routes section with 510
        // Spadina, then the alerts section.
        waitFor(main, " min\nRoutes\n510\nSpadina\nService Alerts\n504 King\n504 King: diversion");
        // (?s) lets .* cross lines; the stop row shows direction "E", the name "Work", its number
        // and three departure minutes.
        assertTrue(TextViews.of(list), TextViews.of(list).matches(
                "(?s)Stops\n504\nE\nWork\nStop No: 1004\n\\d+, \\d+, \\d+ min\nRoutes\n.*Elevator out of service.*"));

        menuItem(main, list, "Work", "Rename");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtText)).setText("   ");
        // A blank name is rejected with a message and the old name is kept, so the next menu call
        // still finds "Work".
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(main, "Stop name is required");
        menuItem(main, list, "Work", "Rename");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtText)).setText(" Home ");
        // The typed " Home " is trimmed, so the row must show exactly "Home".
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(main, "\nHome\n");

        menuItem(main, list, "Home", "Delete");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(main, "Stop deleted");
        // Remove acts without a confirmation dialog, unlike Delete.
        menuItem(main, list, "Spadina", "Remove");
        waitFor(main, "Line removed from favorites");
        // With both favourites gone, the empty-state text comes right before the alerts section.
        waitFor(main, "No favorites yet. Save stops and lines to see them here.\nService Alerts\n504 King\n");
    }

    @Test
    public void withoutAnAlertFeedTheAgencyPostsFollowTheFavorites() throws Exception {
        // Ottawa's agency has no alert feed, so its posts show under Service Alerts after the
        // favourites.
        MainActivity main = Fixtures.mainScreen("Ottawa").get();
        waitFor(main, "No favorites yet. Save stops and lines to see them here.\nService Alerts\nOC Transpo\n"
                + "Route 7: detour in effect on Bank St between Catherine and Gladstone until 6 PM.\n");
    }
}
