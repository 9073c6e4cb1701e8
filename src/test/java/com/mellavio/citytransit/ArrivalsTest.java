/*
 * Robolectric tests of the arrivals screen. They check ttc stop 1003 against the stub server,
 * saving and removing it as a favourite, and how PredictionAdapter shows a direction. openStop
 * opens the stop the way the app does and waits for listed rows; ArrivalAlarmTest calls it too.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.PredictionActivity;
import com.mellavio.citytransit.Adapter.PredictionAdapter;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.Model.Prediction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArrivalsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /** Opens the arrivals of ttc stop 1003 (504 King) as the app does, once they are listed. */
    static PredictionActivity openStop() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        // Going through UiUtils makes the started intent the app's own, and PredictionActivity is
        // built from it.
        UiUtils.openPredictionActivity(main, App.transitDb.findStopById("1003"));
        PredictionActivity activity = Robolectric.buildActivity(PredictionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.listPredictions);
        // Predictions load asynchronously, so this waits for at least one adapter item and then
        // lays out the window so rows exist as child views.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Fixtures.layout(activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void showsTheStopsArrivalsAndSavesItAsFavourite() throws Exception {
        PredictionActivity activity = openStop();
        View row = ((RecyclerView) activity.findViewById(R.id.listPredictions)).getChildAt(0);
        String shown = TextViews.of(activity.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("King St West at Bathurst St\nKing\n"));
        // For example, "504\nEast\nLocation\n3\n & 12\nmin\n": the first departure's minutes, then
        // the next one after " & ".
        assertTrue(TextViews.of(row), TextViews.of(row).matches("504\nEast\nLocation\n\\d+\n & \\d+\nmin\n"));
        // Opening the stop also records it among the recent stops, which are read here at index 1.
        assertEquals("King St West at Bathurst St", App.dbHelper.getRecentStops().get(1).getVehicle().getStopName());

        activity.findViewById(R.id.action_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtText)).setText(" Work ");
        // The name is typed with spaces around it, yet it is saved as "Work", so the app trims it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper finish the save posted by the dialog before favourites are read.
        shadowOf(Looper.getMainLooper()).idle();
        VehicleInfo saved = App.dbHelper.getFavorites().get(1).getVehicle();
        assertEquals("Work 1003 504 ttc", saved.getStopName() + " " + saved.getStopId() + " " + saved.getRoute() + " " + saved.getAgency());

        // A second tap on the star of a saved stop removes it instead of adding a duplicate.
        activity.findViewById(R.id.action_save).performClick();
        assertTrue(App.dbHelper.getFavorites().isEmpty());

        // a stop saved without a stop id is removed too
        saved.setStopId(null);
        // Favourites are matched by stop id, tag, route and agency; these calls check that a null
        // stop id still matches.
        assertTrue(App.dbHelper.addFavorite(saved, "Home"));
        assertTrue(App.dbHelper.isFavorite(null, saved.getTag(), saved.getRoute(), saved.getAgency()));
        assertTrue(App.dbHelper.removeFavorite(null, saved.getTag(), saved.getRoute(), saved.getAgency()));
        assertTrue(App.dbHelper.getFavorites().isEmpty());

        row.findViewById(R.id.btnShowLocation).performClick();
        // The location button opens a dialog whose first line of text is the help string.
        assertEquals(activity.getString(R.string.help_buslocation),
                TextViews.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
    }

    @Test
    public void aTimetableRowShownAgainWithADirectionShowsIt() {
        PredictionActivity activity = Robolectric.buildActivity(PredictionActivity.class).setup().get();
        // The two predictions differ only in direction, and 7 is also passed below as the view
        // type.
        Prediction without = new Prediction("504", 7), with = new Prediction("504", 7);
        without.setTowards("E");
        with.setTowards("East");
        PredictionAdapter adapter = new PredictionAdapter(Arrays.asList(without, with), null, activity);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 7);
        // Binding one holder twice checks reuse: with "E" the direction view is hidden, and
        // rebinding with "East" must show it again.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txtTowards).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txtTowards).getVisibility());
    }
}
