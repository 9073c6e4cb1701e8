/*
 * Walks a view tree depth-first and collects the text of every visible TextView, one line each, in
 * child order. A view that is not VISIBLE hides its whole subtree.
 */
package com.mellavio.citytransit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Gathers the text a view tree shows, as a person reads it. */
public final class TextViews {

    public static void collect(View view, StringBuilder out) {
        // Both INVISIBLE and GONE stop the walk here, so nothing below this view is read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String of(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }
}
