package com.mellavio.citytransit.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.fragment.ImageFragment;

/**
 * Shows the agency's first offline map.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setupToolbar("", "", true, false, true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ImageFragment.newInstance(Prefs.getString(this, Prefs.PrefKey.FIRST_MAP_NAME)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
