package com.mellavio.transitprediction.util;

import java.util.List;

/**
 * Turns the minutes until the next departures into HTML for Html.fromHtml: the first
 * highlighted values in bold, at most max values in all.
 */
public class PredictionFormatter {

    /**
     * For example [3, 12, 21, 30] with 1 and 3 gives "<b>3</b>, 12, 21 min".
     */
    public static String formatCompact(final List<Integer> minutes, final int highlighted, final int max) {
        // The unit is written once, after the last value.
        return join(minutes, highlighted, max, "") + " min";
    }

    /**
     * For example [3, 12, 21, 30] with 1 and 3 gives "<b>3 min</b>, 12 min, 21 min".
     */
    public static String formatDetailed(final List<Integer> minutes, final int highlighted, final int max) {
        return join(minutes, highlighted, max, " min");
    }

    private static String join(final List<Integer> minutes, final int highlighted, final int max, final String unit) {
        String text = "";
        // Stops at max or at the list's end. An empty list or max 0 gives "", which formatCompact
        // turns into " min" alone.
        for (int i = 0; i < minutes.size() && i < max; i++) {
            if (i != 0)
                text += ", ";
            // A highlighted count at or above max bolds every shown value; 0 or less bolds none.
            if (i < highlighted)
                text += "<b>" + minutes.get(i) + unit + "</b>";
            else
                text += minutes.get(i) + unit;
        }
        return text;
    }
}
