/*
 * Robolectric tests of the agency picker. Each test reaches LauncherActivity through Fixtures,
 * which follows the hand-off from the manifest's launcher MainActivity. It then waits for the stub
 * server's agency list and drives the list, the filter box, the retry button and row clicks.
 * Finally it checks the screens, Prefs values and database that follow. Results arrive off the
 * test thread, so each one is awaited with Waits.until before it is asserted. The stub server is
 * started once per class, and every test uses it.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.LauncherActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Adapter.AgencyAdapter;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.database.TransitDatabase;
import com.mellavio.transitprediction.Model.Agency;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Runs once before any test of the class, so all tests share one stub server process.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void listsTheAgenciesFromTheServer() {
        LauncherActivity activity = Fixtures.launchToPicker().get();
        RecyclerView list = activity.findViewById(R.id.listAgency);
        // The adapter can still be null right after setup, so the count is read only once it
        // exists; four is the size of the stub server's list.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // The RecyclerView creates no child rows until it is measured and laid out, so without
        // this getChildCount() would be 0 and nothing would be collected.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextViews.collect(list.getChildAt(i), shown);
        }
        // The collected text is the failure message, so a failed check shows everything the rows
        // displayed.
        assertTrue(shown.toString(), shown.toString().contains("Toronto"));
        assertTrue(shown.toString(), shown.toString().contains("Boston"));

        // a list loaded again replaces the one before, also under a blank filter
        AgencyAdapter adapter = (AgencyAdapter) list.getAdapter();
        // Loading a one-agency list after the four must leave one row, not four or five, once an
        // empty filter is applied.
        adapter.updateAgencies(new ArrayList<>(Collections.singletonList(new Agency())));
        adapter.filter("");
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void choosingACityDownloadsItsDatabaseAndOpensItsRoutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launcher opens, as in Fixtures.pickCity, because the download and
        // import follow a row click.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Fixtures.openLauncher().get();
        RecyclerView list = launcher.findViewById(R.id.listAgency);
        // The city image of the Ottawa row must be loaded, not just the text.
        assertNotNull(((ImageView) Fixtures.agencyRow(list, "Ottawa").findViewById(R.id.imgCity)).getDrawable());

        EditText filter = launcher.findViewById(R.id.txtFilter);
        // The filter "bos" matches "Boston" regardless of case; the list is laid out again so its
        // children reflect the filter before their text is read.
        filter.setText("bos");
        Fixtures.layout(list);
        // One row remains, and its three lines are the city, the agency name and the region.
        assertEquals("Boston\nMBTA\nMassachusetts, USA\n", TextViews.of(list));
        // Clearing the filter brings back all rows, so the Toronto row can be found and clicked.
        filter.setText("");
        Fixtures.agencyRow(list, "Toronto").performClick();
        // A one-element array lets the lambda store the started intent, because a lambda cannot
        // assign a local variable; the wait ends once the launcher has started an activity.
        Intent[] started = new Intent[1];
        Waits.until(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals("100%", ((TextView) launcher.findViewById(R.id.txtPerentage)).getText().toString());
        // The AGENCY preference holds the tag wrapped in single quotes, while App.agencyTag holds
        // it bare.
        assertEquals("'ttc'", Prefs.getString(app, Prefs.PrefKey.AGENCY));
        assertEquals("ttc", App.agencyTag);
        // The db_version flag is now set, so a later launch of MainActivity no longer hands off to
        // the picker.
        assertTrue(Prefs.getFlag(app, app.getString(R.string.db_version)));
        // sqlite_master lists the imported schema's indexes, sorted by name; each name is followed
        // by one space, hence the trailing space in the expected string.
        Cursor indexes = App.transitDb.getReadableDatabase().rawQuery("select name from sqlite_master where type='index' order by name", null);
        StringBuilder names = new StringBuilder();
        while (indexes.moveToNext()) {
            names.append(indexes.getString(0)).append(' ');
        }
        indexes.close();
        assertEquals("agency_stops route_index route_path towards_direction ", names.toString());

        // The captured intent opens the main screen, which must show the imported routes, for
        // example Spadina.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        Waits.until(() -> TextViews.of(main.getWindow().getDecorView()).contains("Spadina"));

        // an import whose download left no file keeps the database in use
        assertFalse(TransitDatabase.importDatabase(app, new File(app.getCacheDir(), "none").getPath()));
        // Route 504 is still found after the failed import, so the database imported above is
        // still the one in use.
        assertNotNull(App.transitDb.findRoute("504", "ttc"));
    }

    @Test
    public void withoutNetworkTheCachedListOrTheErrorViewWithRetryShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection, and Fixtures.offline also stops any
        // HTTPS request from reaching the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The array carries the activity out of the lambda run by Fixtures.offline.
        LauncherActivity[] opened = new LauncherActivity[1];
        Fixtures.offline(() -> {
            opened[0] = Fixtures.launchToPicker().get();
            Waits.until(() -> opened[0].findViewById(R.id.viewError).getVisibility() == View.VISIBLE);
        });
        LauncherActivity launcher = opened[0];
        View error = launcher.findViewById(R.id.viewError);

        // Once the network is restored, Retry must load the four agencies and also store the list
        // in OFFLINE_AGENCY_LIST.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        launcher.findViewById(R.id.btnRetry).performClick();
        RecyclerView list = launcher.findViewById(R.id.listAgency);
        Waits.until(() -> list.getAdapter().getItemCount() == 4 && !Prefs.getString(app, Prefs.PrefKey.OFFLINE_AGENCY_LIST).isEmpty());
        // After a successful load the error view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, error.getVisibility());

        // This launch is offline again but outside Fixtures.offline; the test expects the four
        // agencies from the list stored by the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LauncherActivity offline = Fixtures.launchToPicker().get();
        RecyclerView cached = offline.findViewById(R.id.listAgency);
        Waits.until(() -> cached.getAdapter().getItemCount() == 4);
        // Picking a city while offline must show the no-connection message, leave the error view
        // hidden and start no activity.
        Fixtures.agencyRow(cached, "Boston").performClick();
        Waits.until(() -> TextViews.of(offline.getWindow().getDecorView()).contains("No internet connection"));
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.viewError).getVisibility());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void aServerErrorRestoresTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Fixtures.openLauncher().get();
        RecyclerView list = launcher.findViewById(R.id.listAgency);
        Fixtures.agencyRow(list, "Hamilton").performClick();
        Waits.until(() -> TextViews.of(launcher.getWindow().getDecorView()).contains("Server error. Please try again."));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.appbar).getVisibility());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.viewLoading).getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The AGENCY preference stays an empty string, so no agency was recorded for the failed
        // pick.
        assertEquals("", Prefs.getString(app, Prefs.PrefKey.AGENCY));
    }
}
