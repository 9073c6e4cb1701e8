package com.mellavio.citytransit.Util.recycler;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewResetHelper {

	/**
	 * Used for rows bound without animation. The last two values are half the measured size and
	 * are 0 before measurement.
	 */
	public static void resetViewState(View view) {
		ViewCompat.c(view,1.0f);
		ViewCompat.h(view,1.0f);
		ViewCompat.g(view,1.0f);
		ViewCompat.b(view,0f);
		ViewCompat.a(view,0f);
		ViewCompat.d(view,0f);
		ViewCompat.f(view,0f);
		ViewCompat.e(view,0f);
		ViewCompat.j(view,view.getMeasuredHeight()/2);
		ViewCompat.i(view,view.getMeasuredWidth()/2);
		ViewCompat.r(view).a((Interpolator) null);
		
		
	}
}
