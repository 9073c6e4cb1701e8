package com.mellavio.citytransit.Activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.fragment.PredictionsFragment;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;

/**
 * Arrivals at one stop, given by the extras of UiUtils.openPredictionActivity. The stop is kept in
 * the recent stops, and the star saves it as a favourite or removes it.
 */
public class PredictionActivity extends BaseActivity {

    private VehicleInfo stop;
    private boolean favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        try {
            String route = getIntent().getStringExtra("mRoute");
            String tag = getIntent().getStringExtra("mTag");
            String agency = getIntent().getStringExtra("mAgency");
            String stopId = getIntent().getStringExtra("mStopId");

            stop = getDataStore().findStopByTag(tag, route, agency);
            if (stop == null) {
                stop = getDataStore().findStopOnRoute(stopId, route, agency);
            }
            // The stop row has no mode, source or short name; the saved copies take the route's.
            Route info = getDataStore().findRoute(route, agency);
            stop.setMode(info.getMode());
            stop.setSource(info.getSource());
            stop.setShortName(info.getShortName());

            getDatabase().saveRecentStop(stop);
            favorite = getDatabase().isFavorite(stop.getStopId(), stop.getTag(), stop.getRoute(), stop.getAgency());

            setupToolbar(stop.getStopName(), info.getTitle(), true, false, false);

            int color = getResources().getColor(R.color.colorPrimary);
            int darkColor = getResources().getColor(R.color.colorPrimaryDark);
            try {
                color = UiUtils.darkenColor(Color.parseColor("#" + info.getColor()), 0.9f);
                darkColor = UiUtils.darkenColor(Color.parseColor("#" + info.getColor()), 0.7f);
            } catch (Exception e) {
            }

            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PredictionsFragment.newInstance(route, agency, color, darkColor, true,
                                stop.getStopId(), stop.getTag(), stop.getStopName()))
                        .commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prediction_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (favorite) {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_star_white));
        } else {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_star_outline_white));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                if (favorite) {
                    removeStop();
                } else {
                    saveStop();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveStop() {
        UiUtils.showStopNameDialog(this, Prefs.getString(this, Prefs.PrefKey.AGENCY_TITLE), 0, stop.getStopName(), false, new UiUtils.SaveCallback() {
            @Override
            public void onSave(DialogInterface dialog, int which, EditText editText) {
                String name = editText.getText().toString().trim();
                if (name.length() == 0) {
                    UiUtils.showSnackbar(findViewById(R.id.container), R.string.stopNameRequired);
                } else if (getDatabase().addFavorite(stop, name)) {
                    favorite = true;
                    invalidateOptionsMenu();
                    UiUtils.showSnackbar(findViewById(R.id.container), R.string.prediction_stop_saved);
                }
                dialog.dismiss();
            }
        });
    }

    private void removeStop() {
        if (getDatabase().removeFavorite(stop.getStopId(), stop.getTag(), stop.getRoute(), stop.getAgency())) {
            favorite = false;
            invalidateOptionsMenu();
            UiUtils.showSnackbar(findViewById(R.id.container), R.string.stopDeleted);
        }
    }
}
