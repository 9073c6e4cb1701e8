package com.mellavio.citytransit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.LauncherActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.transitprediction.api.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a person would to reach a state that many jobs start from. */
public final class Fixtures {

    /** A launch as Android makes it: MainActivity from the manifest's launcher intent. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Every fixture that starts from launch() relies on this check. If the manifest's launcher
        // pointed elsewhere, those fixtures would drive a different screen without failing.
        if (!MainActivity.class.getName().equals(start.getComponent().getClassName())) {
            throw new AssertionError("the launcher intent starts " + start);
        }
        return Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    /** A launch without the db_version flag: the LauncherActivity that MainActivity hands off to. */
    public static ActivityController<LauncherActivity> launchToPicker() {
        // getNextStartedActivity hands back the intent MainActivity started during setup, and
        // removes it from the queue. A second call would not see it again.
        Intent handOff = shadowOf(launch().get()).getNextStartedActivity();
        if (!LauncherActivity.class.getName().equals(handOff.getComponent().getClassName())) {
            throw new AssertionError("started " + handOff);
        }
        return Robolectric.buildActivity(LauncherActivity.class, handOff).setup();
    }

    /** Launches the app without a current database and waits until the launcher lists the server's agencies. */
    public static ActivityController<LauncherActivity> openLauncher() throws Exception {
        // The launcher asks for the agency list as soon as it is set up, so the stub server has to
        // be running before launchToPicker.
        StubServerProcess.ensureStarted();
        ActivityController<LauncherActivity> controller = launchToPicker();
        RecyclerView list = controller.get().findViewById(R.id.listAgency);
        // The list fills in asynchronously. Before it does, the adapter can be null or empty.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates row views only during layout. Without this pass, getChildCount
        // stays zero.
        layout(list);
        return controller;
    }

    /** The agency row whose city reads {@code city}, after a layout pass. */
    public static View agencyRow(RecyclerView list, String city) {
        // Only rows laid out inside the 1920 px height become children. A city whose row falls
        // below that ends in the AssertionError.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every child must have a txtCity TextView, or this throws a NullPointerException.
            if (city.equals(((TextView) row.findViewById(R.id.txtCity)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + city);
    }

    /**
     * Picks the agency of {@code city} on the launcher (storage permission granted), waits for its
     * database to be downloaded and imported, and returns the MainActivity intent it started.
     */
    public static Intent pickCity(String city) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = openLauncher().get();
        agencyRow((RecyclerView) launcher.findViewById(R.id.listAgency), city).performClick();
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // The intent is kept from the same call that found it non-null, since that call removes it
        // from the queue.
        Waits.until(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        if (!MainActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0]);
        }
        return started[0];
    }

    /** Picks {@code city} and opens the main screen it leads to. */
    public static ActivityController<MainActivity> mainScreen(String city) throws Exception {
        Intent intent = pickCity(city);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The condition is already true. The call is used only for the looper run that Waits.until
        // does, so work queued by setup is handled before the caller looks.
        Waits.until(() -> true);
        return main;
    }

    /** Runs {@code steps} with no route to any server: every request goes to a closed local port. */
    public static void offline(Runnable steps) {
        // Pooled connections would be reused without going through the proxy. Evicting them makes
        // each request open a new connection through 127.0.0.1.
        ApiClient.getClient().connectionPool().evictAll();
        // Only https requests are redirected by these properties. Plain http ones still reach
        // their host.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            steps.run();
        } finally {
            // The properties are cleared, not restored, so any proxy set before the call is gone
            // afterwards.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * Measures and lays out at exactly 1080 x 1920 px, the size every helper here assumes.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
