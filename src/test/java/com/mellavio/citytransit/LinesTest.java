/*
 * Tests of the Lines tab. Each test opens the main screen for a city through Fixtures.mainScreen
 * and waits for a route name to appear. It then compares the list's text before and after typing
 * into the search box. TextViews.of renders that text with one line per text view.
 * FavoritesSupport supplies the waiting, the row lookup and the row menu choice.
 */
package com.mellavio.citytransit;

import static com.mellavio.citytransit.FavoritesSupport.menuItem;
import static com.mellavio.citytransit.FavoritesSupport.row;
import static com.mellavio.citytransit.FavoritesSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.StopTabbedActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /**
     * The whole root view is laid out before reading, so the rows reflect the latest search text.
     */
    private static String shown(RecyclerView list) {
        Fixtures.layout(list.getRootView());
        return TextViews.of(list);
    }

    @Test
    public void linesAreListedSearchedSavedAndOpened() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        RecyclerView lines = main.findViewById(R.id.listRoutes);
        waitFor(main, "Dufferin");
        // Each mode header is followed by each route's short name and title; the subway route has
        // an empty short name, which gives the empty line after its header.
        assertEquals("Streetcar\n504\nKing\n510\nSpadina\nSubway/Metro\n\nYonge-University\nBus\n29\nDufferin\n", shown(lines));

        ((TextView) main.findViewById(R.id.txtSearch)).setText("spa");
        assertEquals("510\nSpadina\n", shown(lines));

        // Saving through the row's menu must show the saved message and then list 510 Spadina
        // under Routes.
        menuItem(main, lines, "Spadina", "Save");
        waitFor(main, "Line saved to favorites");
        waitFor(main, "Routes\n510\nSpadina\nService Alerts\n");

        // Tapping a row opens StopTabbedActivity with the route in mRoute and the agency tag in
        // mAgency.
        row(lines, "Spadina").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StopTabbedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("510", started.getStringExtra("mRoute"));
        assertEquals("ttc", started.getStringExtra("mAgency"));
    }

    @Test
    public void modesGetTheirHeadersAndTheSearchMatchesShortNameAndTitle() throws Exception {
        MainActivity main = Fixtures.mainScreen("Boston").get();
        RecyclerView lines = main.findViewById(R.id.listRoutes);
        TextView search = main.findViewById(R.id.txtSearch);
        waitFor(main, "Nubian");
        String all = "Subway/Metro\n\nRed Line\nBus\n1\nHarvard Square - Nubian Station\n";
        assertEquals(all, shown(lines));

        // the Red Line's short name is RL (its tag is Red); case and outer spaces do not count
        search.setText("  rl RED ");
        assertEquals("\nRed Line\n", shown(lines));
        // Both words match the bus route, "1" in its short name and "harvard" in its title.
        search.setText("1 harvard");
        assertEquals("1\nHarvard Square - Nubian Station\n", shown(lines));
        // A search of only a space lists every route, the same as an empty search.
        search.setText(" ");
        assertEquals(all, shown(lines));
    }
}
