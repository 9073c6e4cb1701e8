/*
 * Base activity that sets up the shared toolbar, tints the status bar and hands out the App-wide
 * database objects. setupToolbar looks up R.id.toolbar, stores it in the public toolbar field and
 * installs it as the support action bar. showBackButton and StopFragment.getToolbar then read that
 * field, so setupToolbar has to run first. Each helper catches and ignores exceptions, so a
 * missing view leaves the screen as it was instead of failing.
 */
package com.mellavio.citytransit.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.database.DatabaseHelper;
import com.mellavio.citytransit.database.TransitDatabase;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Null until setupToolbar runs and again after onDestroy; fragments reach it by casting their
	 * host activity.
	 */
	public Toolbar toolbar;

	public void setToolbarTitle(String text) {
		try {
			TextView txt = (TextView) findViewById(R.id.txtToolbarTitle);
			txt.setText(text);
		} catch (Exception e) {

		}
	}

	public void setupToolbar(String title, String subtitle, boolean back,
			boolean smallSubtitle, boolean tintStatus) {
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			// An empty string keeps the layout's existing title, but null is not equal to the
			// empty string and is passed on to setTitle.
			if (!"".equals(title)) {
				toolbar.setTitle(title);
			}
			if (!"".equals(subtitle)) {
				toolbar.setSubtitle(subtitle);
			}
			setSupportActionBar(toolbar);
			if (back) {
				showBackButton();
			}
			if (smallSubtitle) {
				getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);
			}
			if (tintStatus) {
				setStatusBarColor(getResources().getColor(
						R.color.colorPrimaryDark));
			}
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setStatusBarColor(int color) {
		try {
			// setStatusBarColor exists from Lollipop on; on older platforms the colour is not
			// applied.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(color);
			}
		} catch (Exception e) {

		}
	}

	public void showBackButton() {
		try {
			// Called before setupToolbar, toolbar is still null, the exception is caught and no
			// icon appears.
			toolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.ic_arrow_back_white));
		} catch (Exception e) {

		}
	}

	public DatabaseHelper getDatabase() {
		return App.dbHelper;
	}

	public TransitDatabase getDataStore() {
		return App.transitDb;
	}

	public App getApp() {
		return (App) this.getApplication();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			toolbar = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
