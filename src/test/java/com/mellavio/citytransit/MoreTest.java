/*
 * Tests of the More tab: the stop-number search, the recent-stops list and the new-version offer.
 * The first test drives the real tab inside MainActivity. The second test hosts MoreFragment alone
 * and passes version answers to its callback through answer(). updateOffered counts only a dialog
 * that is still showing and carries the update text, so a dismissed offer does not count.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.PredictionActivity;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.fragment.MoreFragment;
import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.VersionCheckTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    private static boolean updateOffered() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TextViews.of(dialog.getWindow().getDecorView()).contains("A new version of City Transit is available")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void moreTabSearchesStopNumbersListsRecentStopsAndOffersTheNewVersion() throws Exception {
        ActivityController<MainActivity> main = Fixtures.mainScreen("Toronto");
        MainActivity activity = main.get();
        // three days on, the version check is due
        Prefs.putLong(activity, PrefKey.VERSION_CHECK_DATE, System.currentTimeMillis() - 1000);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3, false);
        // The page switch is followed by a layout, so the More fragment's views exist before they
        // are used.
        Fixtures.layout(activity.getWindow().getDecorView());
        Waits.until(MoreTest::updateOffered);

        EditText box = activity.findViewById(R.id.txtStopNo);
        View search = activity.findViewById(R.id.imgSearch);
        // A blank stop number must set the "required" error on the box, an unknown number the "not
        // found" error, and a known number must open its arrivals.
        box.setText(" ");
        search.performClick();
        assertEquals("Stop number is required", String.valueOf(box.getError()));
        box.setText("9999");
        search.performClick();
        assertEquals("Stop not found", String.valueOf(box.getError()));
        box.setText("1004");
        search.performClick();
        Intent arrivals = shadowOf(activity).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), arrivals.getComponent().getClassName());
        PredictionActivity stop = Robolectric.buildActivity(PredictionActivity.class, arrivals).setup().get();
        assertTrue(TextViews.of(stop.getWindow().getDecorView()).contains("King St West at Spadina Ave"));

        // back on the main screen the stop heads the recent stops
        main.pause().stop().restart().start().resume();
        RecyclerView recent = activity.findViewById(R.id.listRecent);
        Waits.until(() -> recent.getAdapter().getItemCount() > 0);
        Fixtures.layout(recent);
        String shown = TextViews.of(recent);
        // The first recent entry shows the route, its direction, the stop name and the stop
        // number.
        assertTrue(shown, shown.startsWith("Recent Stops\n504\nE\nKing St West at Spadina Ave\nStop No: 1004\n"));
    }

    /** Hands the server's answer to the More tab's version callback, as the check does. */
    private static void answer(MoreFragment more, int versionCode, boolean force, int minVersionForce) throws Exception {
        // The answer is passed straight to the fragment's callback, the way the version check
        // would pass it.
        Version version = new Version(versionCode, force);
        version.setMinVersionForce(minVersionForce);
        // A fresh VersionCheckTask is put into the private versionChecker field through reflection
        // before the callback runs.
        Field checker = MoreFragment.class.getDeclaredField("versionChecker");
        checker.setAccessible(true);
        checker.set(more, new VersionCheckTask("citytransit", null));
        // Anonymous classes of MoreFragment are named $1, $2 and so on; the first one that is a
        // VersionCallback is used. If none matches, Class.forName ends the loop with
        // ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(MoreFragment.class.getName() + "$" + i);
            if (VersionCheckTask.VersionCallback.class.isAssignableFrom(type)) {
                // The constructor of an anonymous inner class takes the enclosing fragment, so it
                // is passed as the only argument.
                Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                ((VersionCheckTask.VersionCallback) make.newInstance(more)).onVersion(version);
                return;
            }
        }
    }

    @Test
    public void onlyANewerVersionCountsAndItIsForcedUpToItsMinimum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The largest long as the check date means no version check is due when the fragment
        // starts.
        Prefs.putLong(app, PrefKey.VERSION_CHECK_DATE, Long.MAX_VALUE);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MoreFragment more = new MoreFragment();
        // commitNow attaches the fragment at once, so its view exists before the first answer.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();

        // Version 16, even forced, must set neither flag, and the next check must be due about
        // three days later.
        answer(more, 16, true, 20);
        assertFalse(Prefs.getBoolean(app, PrefKey.FORCE_UPDATE) || Prefs.getBoolean(app, PrefKey.NEW_VERSION_AVAILABLE));
        long threeDays = 3L * 24 * 3600 * 1000;
        // The expected time is computed after the callback ran, so a 60000 ms tolerance is
        // allowed.
        assertEquals(System.currentTimeMillis() + threeDays, Prefs.getLong(app, PrefKey.VERSION_CHECK_DATE), 60000);

        // Version 17 forced with a minimum of 16 must set FORCE_UPDATE and show no offer.
        answer(more, 17, true, 16);
        assertTrue(Prefs.getBoolean(app, PrefKey.FORCE_UPDATE));
        assertFalse(Prefs.getBoolean(app, PrefKey.NEW_VERSION_AVAILABLE) || updateOffered());

        // With a minimum of 15, the same version must set NEW_VERSION_AVAILABLE and show the
        // update dialog.
        answer(more, 17, true, 15);
        assertTrue(Prefs.getBoolean(app, PrefKey.NEW_VERSION_AVAILABLE));
        assertTrue(updateOffered());
    }
}
