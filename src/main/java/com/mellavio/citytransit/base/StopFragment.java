/*
 * Base fragment that ties a banner ad to the fragment lifecycle and offers helpers for the host
 * activity's toolbar, the analytics tracker and the shared database objects. onActivityCreated
 * loads the ad from R.id.adView, onResume resumes it or loads it again when adView is null,
 * onPause pauses it and onDestroy destroys it, with the adView field as their shared state. The
 * toolbar helpers look views up in the host activity, and getToolbar assumes the host is a
 * BaseActivity.
 */
package com.mellavio.citytransit.base;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.database.DatabaseHelper;
import com.mellavio.citytransit.database.TransitDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class StopFragment extends Fragment {
	/**
	 * Null before loadAd, when ads are off or when the layout has no R.id.adView; pauseAd and
	 * destroyAd skip it then, and resumeAd takes null as the cue to load.
	 */
	private AdView adView;

	private void loadAd() {
		try {
			adView = (AdView) getView().findViewById(R.id.adView);
			// With ads off the view is hidden and the field nulled, so each onResume runs loadAd
			// again and simply hides it again.
			if (App.adFree) {
				adView.setVisibility(View.GONE);
				adView = null;
			} else if (adView != null) {
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);

				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						try {
							adView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						try {
							adView.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			}

		} catch (Exception e) {

		}
	}

	private void pauseAd() {
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {

		}
	}

	private void resumeAd() {
		try {
			if (adView != null) {
				adView.resume();
			} else {
				loadAd();
			}
		} catch (Exception e) {

		}
	}

	private void destroyAd() {
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {

		}
	}

	public DatabaseHelper getDatabase() {
		return App.dbHelper;
	}

	public TransitDatabase getDataStore() {
		return App.transitDb;
	}

	public Toolbar getToolbar() {
		return ((BaseActivity) getActivity()).toolbar;
	}

	public App getApp() {
		return (App) getActivity().getApplication();
	}

	public void animateMarker(final GoogleMap map,
			final Marker marker, final LatLng toPosition,
			final boolean hideMarker) {
		// new Handler() binds to the calling thread's looper, so the caller needs a looper thread,
		// and every frame runs on that thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		// The start goes to screen pixels and back, so the animation begins from the marker's
		// position as projected on the current map view.
		Point startPoint = proj
				.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is held at 1 once elapsed exceeds duration; at 250 ms t is 0.5 and the marker
				// sits halfway between start and target.
				float t = Math.min(1f, interpolator.getInterpolation((float) elapsed
						/ duration));
				// A straight blend of latitude and longitude; at t of 0.2, a move from longitude
				// 10 to 20 gives 12.
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				// The last frame uses t of 1, so the marker ends on the target.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					// Visibility is set only when the animation ends, so a marker that is being
					// hidden stays visible while it moves.
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	public void showPredictionToolbar(String stopName, String dir) {
		try {
			// All these views belong to the host activity's layout, so when getActivity is null
			// the exception is caught and nothing changes.
			getActivity().findViewById(R.id.toolbarNormal)
			.setVisibility(View.GONE);
			getActivity().findViewById(R.id.toolbarPrediction)
					.setVisibility(View.VISIBLE);
			TextView txt = (TextView) getActivity().findViewById(
					R.id.txtToolbarPredictionTitle);
			txt.setText(stopName);
			txt = (TextView) getActivity()
					.findViewById(R.id.txtToolbarPredictionSubtitle);
			txt.setText(dir);
		} catch (Exception e) {

		}
	}

	public void setToolbarTitle(String text) {
		try {
			TextView txt = (TextView) getActivity().findViewById(
					R.id.txtToolbarTitle);
			txt.setText(text);
		} catch (Exception e) {

		}
	}

	public void trackScreen(String page) {
		try {
			Tracker t = getApp().getTracker();
			t.setScreenName(page);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
		}
	}

	public void setToolbarTitleRes(int resid) {
		try {
			TextView txt = (TextView) getActivity().findViewById(
					R.id.txtToolbarTitle);
			txt.setText(resid);
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ad view is in the fragment's own layout, so loading waits until onActivityCreated,
		// when getView returns it.
		loadAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseAd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyAd();
	}

}
