package com.mellavio.citytransit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Activity.StopTabbedActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Taps rows, popup menus and dialogs of the favourites, lines and route screens. */
public final class FavoritesSupport {

    /** The row of {@code list} whose text contains {@code text}, after a layout pass. */
    public static View row(RecyclerView list, String text) {
        // RecyclerView has children only for laid-out rows, so the whole window is laid out first.
        Fixtures.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TextViews.of(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The list's text goes into the message to show what was there.
        throw new AssertionError("no row " + text + " in\n" + TextViews.of(list));
    }

    /** Opens the menu of the row that shows {@code text} and taps its item {@code title}. */
    public static void menuItem(Activity activity, RecyclerView list, String text, String title) {
        row(list, text).findViewById(R.id.popup_menu_route).performClick();
        // The popup menu opens in its own window; the window added last is taken as the menu.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        ListView menu = listIn(views.get(views.size() - 1));
        Fixtures.layout(menu.getRootView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (TextViews.of(menu.getChildAt(i)).contains(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the dialog shown last. */
    public static String dialogText() {
        return TextViews.of(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps a button of the dialog shown last and lets the looper run. */
    public static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Waits.until(() -> true);
    }

    /** Waits until the activity's screen shows {@code text}. */
    public static void waitFor(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        Waits.until(() -> {
            // Lays out again on each round so that rows bound since the last round have text.
            Fixtures.layout(root);
            return TextViews.of(root).contains(text);
        });
    }

    /** Taps the line {@code title} on the Lines tab of {@code main} and opens the route screen it starts. */
    public static StopTabbedActivity openRoute(MainActivity main, String title) {
        RecyclerView lines = main.findViewById(R.id.listRoutes);
        // Lines load in the background, so this waits for the row before tapping it.
        waitFor(main, title);
        row(lines, title).performClick();
        // Robolectric does not start the activity, so it is built from the intent MainActivity
        // started.
        StopTabbedActivity route = Robolectric.buildActivity(StopTabbedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Waits.until(() -> true);
        return route;
    }
}
