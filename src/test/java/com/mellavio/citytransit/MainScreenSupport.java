package com.mellavio.citytransit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Reads and taps the main screen's drawer rows. */
public final class MainScreenSupport {

    /** Lets the main looper run and draws the screen, so drawer slides settle as on a device. */
    public static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Each round runs the looper, lays out and draws. A slide that needs more than twenty
        // rounds stays unsettled.
        for (int i = 0; i < 20; i++) {
            Waits.until(() -> true);
            Fixtures.layout(root);
            root.draw(canvas);
        }
    }

    /** The drawer's rows as text, one row per line, in their order. */
    public static String drawerRows(Activity activity) {
        RecyclerView nav = activity.findViewById(R.id.nav_view);
        Fixtures.layout(activity.getWindow().getDecorView());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Newlines inside a row become spaces, so each row takes one line of the result.
            out.append(TextViews.of(nav.getChildAt(i)).replace('\n', ' ').trim()).append('\n');
        }
        return out.toString();
    }

    /** The drawer row that reads {@code text}, else the first row whose text contains it. */
    public static View drawerRow(Activity activity, String text) {
        RecyclerView nav = activity.findViewById(R.id.nav_view);
        Fixtures.layout(activity.getWindow().getDecorView());
        View found = null;
        // The scan runs from last to first. An exact match returns at once, and found ends at the
        // first row that contains text.
        for (int i = nav.getChildCount() - 1; i >= 0; i--) {
            String row = TextViews.of(nav.getChildAt(i)).trim();
            if (row.equals(text)) {
                return nav.getChildAt(i);
            }
            found = row.contains(text) ? nav.getChildAt(i) : found;
        }
        if (found != null) {
            return found;
        }
        throw new AssertionError("no drawer row " + text + " in\n" + drawerRows(activity));
    }
}
