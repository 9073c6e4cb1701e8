/*
 * Tests of MainActivity after a city has been picked through Fixtures. They cover the tabs and
 * their fragments, the welcome dialog and the drawer's rows and the intents those rows start. They
 * also cover the weather row, the start-up checks driven by Prefs values and the intent sent by a
 * bus-arrival notification. The page helper finds a tab's fragment by the "android:switcher:<pager
 * id>:<position>" tag that ViewPager's FragmentPagerAdapter gives it. The dialogs helper reads the
 * text of the dialogs shown since a given index, and the open helper clicks a drawer row and
 * returns the intent it started.
 */
package com.mellavio.citytransit;

import static com.mellavio.citytransit.MainScreenSupport.drawerRow;
import static com.mellavio.citytransit.MainScreenSupport.drawerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.CommonActivity;
import com.mellavio.citytransit.Activity.ImageActivity;
import com.mellavio.citytransit.Activity.LauncherActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.PredictionActivity;
import com.mellavio.citytransit.Activity.SettingsActivity;
import com.mellavio.citytransit.Service.BusArrivalService;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.fragment.FavoriteFragment;
import com.mellavio.citytransit.fragment.MoreFragment;
import com.mellavio.citytransit.fragment.NearbyFragment;
import com.mellavio.citytransit.fragment.RouteFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, used as the context for every Prefs read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void mainScreenShowsTabsDrawerAndWelcomesTheNewAgency() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.container);
        String[] names = {"Favorites", "Lines", "Near", "More"};
        Class<?>[] pages = {FavoriteFragment.class, RouteFragment.class, NearbyFragment.class, MoreFragment.class};
        // Goes from the last tab to the first, so each click moves the pager away from the page
        // the previous step selected.
        for (int i = 3; i >= 0; i--) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.txtTabName)).getText().toString());
            ((View) tab.getParent()).performClick();
            // A condition that is true at once still lets the main looper run its pending work, so
            // the page switch completes before it is checked.
            Waits.until(() -> true);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(page(main, i)));
        }
        // Position 1 is the Lines page; its view exists only after the pager has created it.
        Waits.until(() -> page(main, 1).getView() != null && TextViews.of(page(main, 1).getView()).contains("Spadina"));

        // dialogs(0) reads every dialog shown so far; the welcome text must name the picked city
        // and mention MyTTC.
        Waits.until(() -> dialogs(0).contains("Welcome to Toronto"));
        assertTrue(dialogs(0), dialogs(0).contains("Try MyTTC"));
        // The drawer is expected to open by itself for a new agency, and settle lets its slide
        // finish before isDrawerOpen is checked.
        MainScreenSupport.settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The weather text and the "TTC fare change" message come in after setup, so the row
        // checks wait for both.
        Waits.until(() -> drawerRows(main).contains("scattered clouds") && drawerRows(main).contains("TTC fare change"));
        String rows = drawerRows(main);
        // The empty lines come from drawer rows that show no text, because drawerRows writes each
        // row trimmed on its own line.
        assertTrue(rows, rows.contains("Rate App\n\nCity Transit messages\nWhat's new in City Transit\nTTC fare change\n"));
        assertTrue(rows, rows.contains("Toronto\n\nOffline Maps\nContact Us\nShare App\n"));
        assertTrue(rows, rows.contains("Remove Ads\n\nSettings\nAbout\nHelp\n\nPrivacy Policy\n"));
    }

    @Test
    public void drawerRowsOpenWhatTheyAreRoutedTo() throws Exception {
        Intent start = Fixtures.pickCity("Toronto");
        // Set after the pick and before MainActivity is built, so the drawer is built with a "New
        // version available" row.
        Prefs.putBoolean(app, PrefKey.NEW_VERSION_AVAILABLE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Waits.until(() -> drawerRows(main).contains("scattered clouds") && drawerRows(main).contains("TTC fare change"));
        ShadowActivity shadow = shadowOf(main);

        // Each open call clicks one row and takes the next started intent, failing with the row's
        // name if none was started.
        assertEquals(ImageActivity.class.getName(), open(main, "Offline Maps").getComponent().getClassName());
        Intent mail = open(main, "Contact Us");
        // Contact Us wraps the e-mail intent in a chooser, and the inner intent is held in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent share = ((Intent) open(main, "Share App").getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Toronto"));
        String market = "market://details?id=com.mellavio.citytransit";
        // Rate App and New version available must both open the same market URI.
        assertEquals(market, open(main, "Rate App").getDataString());
        assertEquals(market, open(main, "New version available").getDataString());
        // The page rows pass the page to open in the "which" extra.
        assertEquals("remove_ads", open(main, "Remove Ads").getStringExtra("which"));
        assertEquals("about", open(main, "About").getStringExtra("which"));
        assertEquals("help", open(main, "Help").getStringExtra("which"));
        assertEquals("privacy", open(main, "Privacy Policy").getStringExtra("which"));
        Intent message = open(main, "TTC fare change");
        assertEquals(CommonActivity.class.getName(), message.getComponent().getClassName());
        // A message row opens CommonActivity with that message's page URL in "which".
        assertEquals("https://api.transitdata.example/api/pages/ttc-fares", message.getStringExtra("which"));
        // The Settings row and the weather row, found by its condition text, must each start
        // SettingsActivity for a result with request code 501.
        for (String settingsRow : new String[]{"Settings", "scattered clouds"}) {
            drawerRow(main, settingsRow).performClick();
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
            assertEquals(501, settings.requestCode);
        }
        // The city row reopens the picker with hasParent set, and the main screen finishes itself.
        Intent city = open(main, "Toronto");
        assertEquals(LauncherActivity.class.getName(), city.getComponent().getClassName());
        assertTrue(city.getBooleanExtra("hasParent", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void weatherRowShowsTheConditionIconAndTheChosenUnit() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        Waits.until(() -> drawerRows(main).contains("scattered clouds"));
        assertWeather(main, "scattered clouds", R.drawable.weather_few_clouds, " ℃");
        // a condition with no icon hides it, and the next one with an icon shows it again
        Object[][] cities = {{"Boston", "light rain", R.drawable.weather_rain, "Celsius", " ℃"},
                {"Montreal", "haze", 0, "Celsius", " ℃"},
                {"Ottawa", "clear sky", R.drawable.weather_clear_sky, "Fahrenheit", " ℉"}};
        for (Object[] city : cities) {
            Prefs.putString(app, PrefKey.WEATHER_CITY, (String) city[0]);
            Prefs.putString(app, PrefKey.TEMPERATURE, (String) city[3]);
            // The weather row is found by the "Wind" in its text, because drawerRow falls back to
            // the first row containing the text.
            drawerRow(main, "Wind").performClick();
            // Returning RESULT_OK for the settings request is expected to make the drawer show the
            // new city's weather in the chosen unit.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            Waits.until(() -> drawerRows(main).contains((String) city[1]));
            assertWeather(main, (String) city[1], (Integer) city[2], (String) city[4]);
        }
    }

    @Test
    public void startUpChecksFollowTheLaunchCountsAndFlags() throws Exception {
        Intent start = Fixtures.pickCity("Toronto");
        // A counter of 7 and a reload date of 0 before launch must bring the rate prompt together
        // with the welcome dialog.
        Prefs.putInt(app, PrefKey.COUNTER, 7);
        Prefs.putLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA, 0);
        Robolectric.buildActivity(MainActivity.class, start).setup();
        Waits.until(() -> dialogs(0).contains("rate it") && dialogs(0).contains("Welcome to Toronto"));
        assertTrue(dialogs(0), dialogs(0).contains("Try MyTTC"));
        Waits.until(() -> Prefs.getLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA) > 0);
        // Whole days are truncated, so a date 30 days ahead read a few milliseconds later gives
        // 29; both 29 and 30 pass.
        long days = (Prefs.getLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA) - System.currentTimeMillis()) / 3600000 / 24;
        assertTrue("" + days, days >= 29 && days <= 30);

        // A reload date five days ahead must not be moved by the launches below, which the last
        // assertion checks.
        long later = System.currentTimeMillis() + 5 * 24 * 3600000L;
        Prefs.putLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA, later);
        Prefs.putBoolean(app, PrefKey.FORCE_UPDATE, true);
        // Each pair is a launch counter and whether APP_RATED is set (1 for set); with
        // FORCE_UPDATE on, both launches must show only "Update required".
        int[][] launches = {{8, 0}, {25, 1}};
        for (int[] launch : launches) {
            // The count of dialogs shown so far, so dialogs(shown) reads only those shown by this
            // launch.
            int shown = ShadowDialog.getShownDialogs().size();
            Prefs.putInt(app, PrefKey.COUNTER, launch[0]);
            Prefs.putBoolean(app, PrefKey.APP_RATED, launch[1] == 1);
            Robolectric.buildActivity(MainActivity.class, start).setup();
            Waits.until(() -> dialogs(shown).contains("Update required"));
            assertFalse(dialogs(shown), dialogs(shown).contains("rate it") || dialogs(shown).contains("MyTTC")
                    || dialogs(shown).contains("Welcome"));
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 501 so the test can check that the arrival launch
        // clears it.
        notifications.notify(501, new Notification());
        // An intent carrying the busArrivalService and stopService extras plus a stop's agency,
        // route, id and tag, as sent for a bus arrival.
        Intent arrival = new Intent(start).putExtra("busArrivalService", "x").putExtra("stopService", "x")
                .putExtra("mAgency", "ttc").putExtra("mRoute", "504").putExtra("mStopId", "5001").putExtra("mTag", "504_0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, arrival).setup().get();
        // MainActivity must forward the four stop extras unchanged to PredictionActivity.
        Intent arrivals = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), arrivals.getComponent().getClassName());
        assertEquals("ttc 504 5001 504_0", arrivals.getStringExtra("mAgency") + " " + arrivals.getStringExtra("mRoute")
                + " " + arrivals.getStringExtra("mStopId") + " " + arrivals.getStringExtra("mTag"));
        // The arrival launch must also cancel the notification and stop BusArrivalService.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(later, Prefs.getLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA));
    }

    private static Fragment page(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /** The text of the dialogs shown since the first {@code from}. */
    private static String dialogs(int from) {
        // The shown-dialog list keeps every dialog shown so far in order, so subList(from, size)
        // gives those shown after the first from.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : shown.subList(from, shown.size())) {
            out.append(TextViews.of(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    private static Intent open(MainActivity main, String row) {
        drawerRow(main, row).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(row, started);
        return started;
    }

    /**
     * The temperature must end with the unit; with icon 0 the icon view must be GONE, otherwise
     * VISIBLE and drawn from that resource.
     */
    private static void assertWeather(MainActivity main, String condition, int icon, String unit) {
        View row = drawerRow(main, condition);
        assertTrue(TextViews.of(row), ((TextView) row.findViewById(R.id.txtTemp)).getText().toString().endsWith(unit));
        ImageView image = row.findViewById(R.id.imgIcon);
        assertEquals(icon == 0 ? View.GONE : View.VISIBLE, image.getVisibility());
        if (icon != 0) {
            assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
