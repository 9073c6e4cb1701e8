/*
 * Robolectric tests that drive the main, settings and map screens through their views and check
 * the outcome in Prefs, in the intents the activities start, and in dialogs, toasts and view
 * state. Helpers tap views and call activity callbacks directly. Waits.until then runs the main
 * looper and waits for background work. Each test builds its activities itself. The first two
 * tests depend on the order of the settings rows (0 to 3).
 */
package com.mellavio.citytransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.citytransit.Activity.ImageActivity;
import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.SettingsActivity;
import com.mellavio.citytransit.Util.Prefs;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMapTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.ensureStarted();
    }

    /** The temperature the drawer's weather row shows, once it is there. */
    private static String weatherTemp(MainActivity main) {
        RecyclerView nav = main.findViewById(R.id.nav_view);
        // A one-element array, because the lambda can only capture effectively final locals; the
        // lambda stores the text here as a side effect.
        String[] temp = new String[1];
        Waits.until(() -> {
            // Lays the drawer out again on each poll, because RecyclerView only creates child rows
            // during layout, so rows bound after data arrives would otherwise stay missing.
            Fixtures.layout(nav);
            // The second attached child view, not an adapter position; the weather row is expected
            // to sit there once the drawer is laid out.
            View row = nav.getChildAt(1);
            // True only when the row and its txtTemp view exist and the text is non-empty; the
            // assignment inside records that text.
            return row != null && row.findViewById(R.id.txtTemp) != null
                    && (temp[0] = ((TextView) row.findViewById(R.id.txtTemp)).getText().toString()).length() > 0;
        });
        return temp[0];
    }

    /** Taps the settings row at {@code position} of the settings screen. */
    private static void tapSetting(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        // Passes a null view and uses the position as the id, which is enough to reach the list's
        // item click listener.
        list.performItemClick(null, position, position);
        // A condition that is already true makes until run one 50 ms looper step and return, so
        // the work posted by the click runs.
        Waits.until(() -> true);
    }

    @Test
    public void weatherRowFollowsTheUnitChosenInSettings() throws Exception {
        MainActivity main = Fixtures.mainScreen("Toronto").get();
        String before = weatherTemp(main);
        // U+2103 is the degree Celsius sign, so Celsius is the unit before anything is chosen.
        assertTrue(before, before.endsWith("\u2103"));

        ((RecyclerView) main.findViewById(R.id.nav_view)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Tapping the weather row has to open settings for a result, with request code 501.
        assertEquals(501, opened.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        // Row 0 opens a choice dialog. Item 1 must store "Fahrenheit", as the wait below checks.
        tapSetting(settings, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Waits.until(() -> "Fahrenheit".equals(Prefs.getString(settings, Prefs.PrefKey.TEMPERATURE)));
        settings.finish();

        // Sends RESULT_CANCELED with no data for request 501. The main screen is expected to
        // redraw its weather row even on a cancel.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // U+2109 is the degree Fahrenheit sign.
        Waits.until(() -> weatherTemp(main).endsWith("\u2109"));
    }

    @Test
    public void settingsAreStoredUnderTheKeysTheCodeReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Returns the default true while the key is unset. Tapping row 1 must then store false.
        assertTrue(Prefs.getBoolean(settings, Prefs.PrefKey.GROUP_NEARBY, true));
        tapSetting(settings, 1);
        assertEquals(false, Prefs.getBoolean(settings, Prefs.PrefKey.GROUP_NEARBY, true));

        tapSetting(settings, 2);
        // Row 2 must start the system ringtone picker, whose result is answered by hand below.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), Prefs.getString(settings, Prefs.PrefKey.ALARM_TONE));

        // Voice countdown reads false before row 3 is tapped and true after it.
        assertEquals(false, Prefs.getBoolean(settings, Prefs.PrefKey.ALARM_VOICE_COUNTDOWN));
        tapSetting(settings, 3);
        assertTrue(Prefs.getBoolean(settings, Prefs.PrefKey.ALARM_VOICE_COUNTDOWN));
    }

    private static ImageActivity openMap() {
        // setup() runs create, start and resume before one looper step lets posted work run.
        ImageActivity map = Robolectric.buildActivity(ImageActivity.class).setup().get();
        Waits.until(() -> true);
        return map;
    }

    /** Lays out and draws the map screen, as a device would, and tells whether the view shows its image. */
    private static boolean showsImage(Activity activity, SubsamplingScaleImageView image) {
        MainScreenSupport.settle(activity);
        return image.isImageLoaded();
    }

    private static void answerPermission(Activity activity, int result) {
        // Robolectric only records permission requests and never answers them, so the callback is
        // called here directly, with one result for the first permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the saved map as a device does
    public void offlineMapIsDownloadedAfterThePermissionThenReadFromItsFile() throws Exception {
        Fixtures.pickCity("Toronto");
        // Denied at first, so the download button has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageActivity map = openMap();
        SubsamplingScaleImageView image = map.findViewById(R.id.imageView);
        View download = map.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // Granted before the answer is delivered, so a permission check inside the callback also
        // sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(map, PackageManager.PERMISSION_GRANTED);
        File file = new File(map.getExternalFilesDir("images"), "ttc_downtown.png");
        // Passes once the view is visible, reports an 800-pixel source width and has loaded its
        // image.
        Waits.until(() -> image.getVisibility() == View.VISIBLE && image.getSWidth() == 800 && showsImage(map, image));
        assertTrue(file.length() > 0);
        assertEquals(View.INVISIBLE, download.getVisibility());

        // A second map screen must find the saved file at creation, hiding the button and showing
        // the image without a download.
        ImageActivity again = openMap();
        SubsamplingScaleImageView cached = again.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnDownload).getVisibility());
        Waits.until(() -> cached.getSWidth() == 800 && showsImage(again, cached));
    }

    @Test
    public void offlineMapRefusedPermissionShowsWhyAndKeepsTheButton() throws Exception {
        Fixtures.pickCity("Toronto");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageActivity map = openMap();
        map.findViewById(R.id.btnDownload).performClick();
        answerPermission(map, PackageManager.PERMISSION_DENIED);
        // A refused permission must show this toast and leave the button visible.
        assertEquals("Storage access is needed to save the map", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnDownload).getVisibility());
    }
}
