/*
 * Checks when the main screen shows ads and the remove-ads drawer row, with a BillingStandIn bound
 * in place of the store's billing service. A paid user sees neither. A new install gets a trial
 * over its first ten launch counts. The launcher's start-up check copies the store's answer into
 * both App.isPremium and the saved IS_PREMIUM preference. Whether ads were asked for is read by
 * reflection from each stop page's banner view.
 */
package com.mellavio.citytransit;

import static com.mellavio.citytransit.MainScreenSupport.drawerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.google.android.gms.ads.AdView;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.base.StopFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void premiumUserSeesNoAds() throws Exception {
        billing().markPurchased(app.getString(R.string.purchaseid_remove_ads));
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        Waits.until(() -> drawerRows(main).contains("Settings"));
        // Once the drawer has filled in, a paid user gets no remove-ads row.
        assertFalse(drawerRows(main), drawerRows(main).contains("Remove Ads"));
        // Every stop page that has a view must hide its banner as GONE. At least two such pages
        // must be checked, so the loop cannot pass by finding none.
        int banners = 0;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof StopFragment && page.getView() != null) {
                assertEquals(View.GONE, page.getView().findViewById(R.id.adView).getVisibility());
                banners++;
            }
        }
        assertTrue(banners >= 2);
        assertFalse("no ad is asked for", asksForAds(main));
    }

    @Test
    public void newInstallTrialRunsFromMainActivityWhileTheCounterIsOneToTen() throws Exception {
        // Nothing is marked paid, so only the trial can make the app premium here.
        billing(); // bound, nothing paid
        App application = (App) app;
        Intent start = Fixtures.pickCity("Toronto"); // first launch: MainActivity hands off to the launcher
        Robolectric.buildActivity(MainActivity.class, start).setup();
        // The first launch leaves the counter at 0 and sets the flag named by the version string;
        // each later call to onCreate below counts one more start on the same stored preferences.
        Waits.until(() -> Prefs.getFlag(app, app.getString(R.string.version)) && Prefs.getInt(app, PrefKey.COUNTER) == 0);
        for (int count = 1; count <= 11; count++) {
            application.onCreate();
            assertEquals(count, Prefs.getInt(app, PrefKey.COUNTER));
            MainActivity main = Fixtures.launch().get();
            assertNull(shadowOf(main).getNextStartedActivity());
            Waits.until(() -> drawerRows(main).contains("Settings"));
            // Launch counts 1 to 10 show neither the remove-ads row nor an ad request; count 11
            // shows both.
            assertEquals("launch " + count, count > 10, drawerRows(main).contains("Remove Ads"));
            assertEquals("launch " + count, count > 10, asksForAds(main));
            if (count == 10) {
                // After the tenth count, IS_PREMIUM_START has to be cleared before the next start,
                // and that is what ends the trial on count 11.
                Waits.until(() -> !Prefs.getBoolean(app, PrefKey.IS_PREMIUM_START));
            }
        }
    }

    private static boolean asksForAds(MainActivity main) throws Exception {
        // AdView keeps its listener in a private field named adListener. A non-null value on any
        // stop page's banner is counted as an ad having been requested.
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof StopFragment && page.getView() != null && listener.get(page.getView().findViewById(R.id.adView)) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startUpPurchaseCheckAsksBillingAndFindsNothingPaid() throws Exception {
        BillingStandIn billing = billing();
        Fixtures.openLauncher();
        // The first launcher start finds nothing bought and leaves both the static flag and the
        // saved preference false.
        assertFalse(App.isPremium);
        assertFalse(Prefs.getBoolean(app, PrefKey.IS_PREMIUM));
        // After marking the purchase, a second launcher start flips both to true, so the check
        // runs again on each launcher start.
        billing.markPurchased(app.getString(R.string.purchaseid_remove_ads));
        Fixtures.openLauncher();
        assertTrue(App.isPremium);
        assertTrue(Prefs.getBoolean(app, PrefKey.IS_PREMIUM));
    }

    /** Binds the billing stand-in as a device's Play Store would answer the app's bind. */
    private BillingStandIn billing() {
        BillingStandIn standIn = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), standIn);
        return standIn;
    }
}
