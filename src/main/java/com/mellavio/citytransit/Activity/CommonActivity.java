package com.mellavio.citytransit.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.fragment.AboutFragment;
import com.mellavio.citytransit.fragment.InviteFragment;
import com.mellavio.citytransit.fragment.PurchaseFragment;
import com.mellavio.citytransit.fragment.WebViewFragment;

/**
 * Hosts one page chosen by the "which" extra: about, invite, remove_ads / re_check_purchase, or a
 * web page (help, help_improve, privacy or any URL).
 */
public class CommonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        setupToolbar("", "", true, false, true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            String which = getIntent().getStringExtra("which");
            Fragment fragment;
            switch (which) {
                case "about":
                    fragment = new AboutFragment();
                    break;
                case "invite":
                    fragment = new InviteFragment();
                    break;
                case "remove_ads":
                case "re_check_purchase":
                    fragment = new PurchaseFragment();
                    break;
                case "help":
                case "help_improve":
                case "privacy":
                    fragment = WebViewFragment.newInstance("https://api.transitdata.example/api/pages/" + which);
                    break;
                default:
                    fragment = WebViewFragment.newInstance(which);
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flow is started by the activity itself, so its result is handed on here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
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
