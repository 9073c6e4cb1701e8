/*
 * Opens the app's shared page activity under each of its page names and checks what each page
 * does. The pages covered are the about rows' outgoing intents, the invite page's code, code entry
 * against the stub server, the remove-ads purchase flow and the web pages' URLs. Every page is
 * built through one helper, which passes the page name as the which extra. A BillingStandIn
 * answers purchases, because Robolectric hands it to the app when the app binds the store's
 * billing service. Outgoing intents are read back from the shadow activity rather than launched.
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.mellavio.citytransit.Activity.CommonActivity;
import com.mellavio.citytransit.Util.Prefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /**
     * Runs the activity through setup, which covers create, start and resume, then calls
     * Waits.until with an always-true condition before returning it.
     */
    private static CommonActivity open(String which) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("which", which);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        Waits.until(() -> true);
        return activity;
    }

    /**
     * Returns the next intent recorded for the activity, or null when there is none, so taps made
     * one after another each read back their own intent.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Mail and share rows go through a chooser, so the wrapper's action is checked first and then
     * the real intent is unwrapped from its EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aboutRowsFireTheirIntentsAndTheLaunchCounterShows() {
        CommonActivity about = open("about");
        // The page shows the launch counter, and one launch has been counted by the time it opens.
        assertEquals("App Launched: 1 times", ((TextView) about.findViewById(R.id.txtCounter)).getText().toString());
        Intent mail = chosen(tap(about, R.id.txtFeeback));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("market://details?id=com.mellavio.citytransit", tap(about, R.id.txtRate).getDataString());
        assertEquals("https://twitter.com/exampleapp", tap(about, R.id.txtTwitter).getDataString());
        assertEquals("https://facebook.com/exampleapp", tap(about, R.id.txtFacebook).getDataString());
        assertEquals("text/plain", chosen(tap(about, R.id.txtShare)).getType());
        assertEquals("http://developer.example/apps", tap(about, R.id.txtMoreApps).getDataString());
        assertEquals("http://developer.example", tap(about, R.id.lblAuthor).getDataString());
    }

    @Test
    public void invitePageShowsTheServersCodeAndSharesIt() {
        CommonActivity invite = open("invite");
        TextView code = invite.findViewById(R.id.lblCode);
        // The code comes from the stub server, so the test waits until the label holds all six
        // characters.
        Waits.until(() -> code.getText().length() == 6);
        assertEquals("Installs remaining: 5", ((TextView) invite.findViewById(R.id.lblInstalls)).getText().toString());
        String shared = chosen(tap(invite, R.id.btnShare)).getStringExtra(Intent.EXTRA_TEXT);
        // Whatever code is shown must appear inside the shared text.
        assertTrue(shared, shared.contains(code.getText()));
    }

    @Test
    public void friendsCodeIsRefusedLocallyWhenShortAndByTheServerUntilTheAttemptsRunOut() throws Exception {
        Fixtures.openLauncher(); // its device status allows code entry
        CommonActivity invite = open("invite");
        EditText field = invite.findViewById(R.id.txtCode);
        assertTrue(field.isEnabled());

        // A five-character code is refused on the device itself: the field gets an error and no
        // toast appears, unlike the server's refusals below.
        field.setText("ABC12");
        invite.findViewById(R.id.btnValidate).performClick();
        Waits.until(() -> true);
        assertEquals("Please enter valid code", String.valueOf(field.getError()));
        assertNull(ShadowToast.getLatestToast());

        // Six server refusals each clear the field and toast the invalid-code message; the seventh
        // try is refused for too many attempts instead and leaves the text in place.
        for (int attempt = 1; attempt <= 6; attempt++) {
            field.setText("FRIEND");
            invite.findViewById(R.id.btnValidate).performClick();
            Waits.until(() -> field.getText().length() == 0);
            assertEquals("Invalid invitation code", ShadowToast.getTextOfLatestToast());
        }
        field.setText("FRIEND");
        invite.findViewById(R.id.btnValidate).performClick();
        Waits.until(() -> true);
        assertEquals("Too many attempts. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals("FRIEND", field.getText().toString());
        // None of the refused codes grants premium.
        assertFalse(App.isPremium);
    }

    @Test
    public void lockedCodeEntryGrantsNoPremium() {
        // With no network the code field is disabled, and the invite premium flag stays unset.
        Fixtures.offline(() -> {
            CommonActivity invite = open("invite");
            assertFalse(invite.findViewById(R.id.txtCode).isEnabled());
            assertFalse(Prefs.getBoolean(invite, Prefs.PrefKey.IS_PREMIUM_INVITE));
        });
    }

    /**
     * Registers a BillingStandIn as the service that answers a bind to the store's billing intent
     * with the store's package, so the app's billing connection reaches it inside the test.
     */
    private static BillingStandIn bindBilling() {
        Application app = RuntimeEnvironment.getApplication();
        BillingStandIn standIn = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), standIn);
        return standIn;
    }

    @Test
    public void removeAdsPurchaseEndsUnpaidAndReCheckFindsNone() {
        bindBilling();
        CommonActivity page = open("remove_ads");
        page.findViewById(R.id.linearRemoveAds).performClick();
        // The purchase is started for a result; the test answers it as cancelled, and the page
        // reports that with a toast.
        Intent buy = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BillingStandIn.ACTION_PURCHASE, buy.getAction());
        shadowOf(page).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isPremium);

        // With nothing marked purchased in the BillingStandIn, re-checking finds nothing and
        // premium stays off.
        page.findViewById(R.id.linearReCheck).performClick();
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isPremium);

        // The invite row opens this same activity again, with which set to invite.
        Intent invite = tap(page, R.id.linearInvite);
        assertEquals(CommonActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("invite", invite.getStringExtra("which"));
    }

    @Test
    public void reCheckFindsAnOwnedPurchase() {
        // The remove-ads product is marked owned before the page opens, so the re-check has a
        // purchase to find.
        bindBilling().markPurchased(RuntimeEnvironment.getApplication().getString(R.string.purchaseid_remove_ads));
        CommonActivity page = open("re_check_purchase");
        page.findViewById(R.id.linearReCheck).performClick();
        assertTrue(App.isPremium);
    }

    /**
     * The page's web view is the first child of its container, and its last loaded URL shows what
     * the page asked for.
     */
    private static String loaded(String which) {
        WebView web = (WebView) ((ViewGroup) open(which).findViewById(R.id.container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void webPagesLoadTheirUrlWithTheAppsQuery() {
        // The agency tag is set with single quotes around it, yet the expected query carries
        // agency=ttc without them.
        App.setAgencyTag("'ttc'");
        String query = "name=citytransit&agency=ttc&version=16&bgColor=%231395BA";
        // Short page names expand to the pages path on the API host, while full URLs load as
        // given. The query is joined with ?, or with & when the URL already has a query of its
        // own.
        assertEquals("https://api.transitdata.example/api/pages/help?" + query, loaded("help"));
        assertEquals("https://api.transitdata.example/api/pages/help_improve?" + query, loaded("help_improve"));
        assertEquals("https://api.transitdata.example/api/pages/privacy?" + query, loaded("privacy"));
        assertEquals("https://api.transitdata.example/api/pages/welcome?" + query, loaded("https://api.transitdata.example/api/pages/welcome"));
        assertEquals("https://example.org/p?id=1&" + query, loaded("https://example.org/p?id=1"));
    }

    @Test
    public void webPageOfflineShowsTheErrorPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the page load the bundled error asset instead of the
        // help URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/error.html", loaded("help"));
    }
}
