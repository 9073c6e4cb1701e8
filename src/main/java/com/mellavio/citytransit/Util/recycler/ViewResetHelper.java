/*
 * Returns a view's alpha, scale, translation and rotation to their neutral values and re-centres
 * its pivot. This lets a recycled item view show normally after an interrupted or skipped
 * animation.
 */
package com.mellavio.citytransit.Util.recycler;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewResetHelper {

	public static void resetViewState(View view) {
		ViewCompat.setAlpha(view,1.0f);
		ViewCompat.setScaleY(view,1.0f);
		ViewCompat.setScaleX(view,1.0f);
		ViewCompat.setTranslationY(view,0f);
		ViewCompat.setTranslationX(view,0f);
		ViewCompat.setRotation(view,0f);
		ViewCompat.setRotationY(view,0f);
		ViewCompat.setRotationX(view,0f);
		// The pivot is set to the centre of the view's measured size, so a view not yet measured
		// gets a pivot of 0.
		ViewCompat.setPivotY(view,view.getMeasuredHeight()/2);
		ViewCompat.setPivotX(view,view.getMeasuredWidth()/2);
		ViewCompat.animate(view).setInterpolator(null);
		
		
	}
}
