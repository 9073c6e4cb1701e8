package com.mellavio.citytransit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.mellavio.citytransit.Activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the app at MainActivity against
 * the stub server, follows its hand-off to the launcher on a fresh install, prints what the screen
 * shows and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServerProcess.ensureStarted();
        // the Play Store's billing service, as a device would bind it
        Application app = RuntimeEnvironment.getApplication();
        // Binding the billing intent resolves to this in-process service, so the app's bindService
        // call finds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), new BillingStandIn(app));
        // Android's start: MainActivity from the launcher intent, which hands off on a fresh install
        LauncherActivity activity = Fixtures.openLauncher().get();
        View root = activity.getWindow().getDecorView();
        // Nothing lays out the window here, so it is measured and laid out at a fixed 1080x1920.
        // Without this the views would have no size and the drawing would be empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== City Transit: " + activity.getClass().getSimpleName() + " ===");
        System.out.println(TextViews.of(root));
        // The bitmap size must match the layout size above, or the picture is cropped or padded.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
