/*
 * Runs the app's main screen: a four-page tab pager of stop fragments and a navigation drawer
 * whose rows are DisplayItem lists routed by onItemClick. onCreate first sends the user to
 * LauncherActivity when the stored db_version flag is unset. Otherwise it builds the views, starts
 * background startup checks and requests transit messages, then opens predictions when a
 * bus-arrival intent launched it. setupDrawer creates navAdapter and then starts the weather
 * request, and the weather and message callbacks later add rows to that adapter on the UI thread
 * after checking it for null. Each asynchronous task lives in a field that its own callback
 * clears, and onDestroy cancels a weather request still running.
 */
package com.mellavio.citytransit.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.Adapter.NavAdapter;
import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Service.BusArrivalService;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.fragment.FavoriteFragment;
import com.mellavio.citytransit.fragment.InviteFragment;
import com.mellavio.citytransit.fragment.MoreFragment;
import com.mellavio.citytransit.fragment.NearbyFragment;
import com.mellavio.citytransit.fragment.RouteFragment;
import com.mellavio.citytransit.model.DisplayItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.TransitMessageThread;
import com.mellavio.transitprediction.WeatherTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the drawer adapter's click listener, so every drawer row tap arrives in onItemClick
 * below.
 */
public class MainActivity extends BaseActivity implements NavAdapter.OnNavItemClickListener {
    private ViewPager viewPager;
    /**
     * Created in setupDrawer. It stays null if that step throws, which is why both asynchronous
     * callbacks check it before adding rows.
     */
    private NavAdapter navAdapter;
    /**
     * Each of these three fields holds the task currently running, or null once that task's
     * callback has finished with it.
     */
    private TransitMessageThread messagesTask;
    private DeviceStatusTask deviceStatusTask;
    private WeatherTask weatherTask;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything after the redirect depends on the database being ready, so the return keeps
        // setContentView and all later setup from running on an unprepared install.
        if (!Prefs.getFlag(this, getString(R.string.db_version))) {
            finish();
            // finish is called before the launcher starts, so this activity leaves the back stack
            // and back from the launcher does not return here.
            Intent i = new Intent(MainActivity.this, LauncherActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        setContentView(R.layout.activity_main);

        // setupViews must run before loadTransitMessages, because the messages callback inserts
        // into navAdapter, which setupDrawer creates.
        setupViews();

        // Starts a background thread, so onCreate does not wait for the preference checks or any
        // dialog they trigger.
        runStartupChecks();

        loadTransitMessages();

        // Only intents carrying the busArrivalService extra go on to open the prediction screen.
        if (getIntent().getExtras() != null && getIntent().hasExtra("busArrivalService")) {
            handleBusArrivalIntent();
        }
    }

    /**
     * Each step runs inside one try, so an exception in an early step silently skips every later
     * one, including the drawer and weather setup.
     */
    public void setupViews() {
        try {
            // The toolbar passed to setupDrawer comes from BaseActivity and is read after this
            // call, so this call must come first.
            setupToolbar(getString(R.string.app_name), null, false, false, false);

            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));

            TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
            tabs.setupWithViewPager(viewPager);

            // The border view is shown only on devices before KitKat. Its own try keeps a missing
            // view from skipping the tab and drawer setup.
            if (!UiUtils.isAfterKitKat()) {
                try {
                    findViewById(R.id.toolbarBorder).setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }
            }

            setupTabs(tabs);

            setupDrawer(toolbar);
        } catch (Exception ex) {
        }
    }

    private void setupTabs(final TabLayout tabLayout) {
        try {
            // Keeps the tab strip's selected tab in step with the page the user swiped to.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // getTabAt returns null for a position with no tab, and the catch absorbs
                        // that case.
                        tabLayout.getTabAt(position).select();
                    } catch (Exception ex) {
                        //If it for some reason fails, it can be safely ignored.
                    }
                }
            });

            // The favorites tab keeps the text and icon that tab_main itself defines, so only the
            // other three tabs override them. setAlpha(1) makes it fully opaque.
            View tabFavorites = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
            tabFavorites.setAlpha(1);

            View tabRoutes = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
            ((TextView) tabRoutes.findViewById(R.id.txtTabName)).setText(R.string.lines);
            ((ImageView) tabRoutes.findViewById(R.id.imgTabIcon)).setImageDrawable(getResources().getDrawable(R.drawable.drawable_tab_2));

            View tabNearby = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
            ((TextView) tabNearby.findViewById(R.id.txtTabName)).setText(R.string.near);
            ((ImageView) tabNearby.findViewById(R.id.imgTabIcon)).setImageDrawable(getResources().getDrawable(R.drawable.drawable_tab_3));

            View tabMore = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
            ((TextView) tabMore.findViewById(R.id.txtTabName)).setText(R.string.more);
            ((ImageView) tabMore.findViewById(R.id.imgTabIcon)).setImageDrawable(getResources().getDrawable(R.drawable.drawable_tab_4));

            // These four calls assume the pager produced at least four tabs. With fewer tab
            // titles, getTabAt returns null here and the catch ends the method without error.
            tabLayout.getTabAt(0).setCustomView(tabFavorites);
            tabLayout.getTabAt(1).setCustomView(tabRoutes);
            tabLayout.getTabAt(2).setCustomView(tabNearby);
            tabLayout.getTabAt(3).setCustomView(tabMore);


        } catch (Exception ex) {
        }
    }

    private void setupDrawer(final Toolbar toolbar) {
        try {
            final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle draws the toolbar's drawer button and announces the drawer as opening or
            // closing through the two string resources.
            ActionBarDrawerToggle headerToggle =
                    new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawerLayout.setDrawerListener(headerToggle);

            // syncState sets the button's icon to match whether the drawer is open now. Without it
            // the icon can start in the wrong state.
            headerToggle.syncState();

            // The RecyclerView inside nav_view lists every drawer row. setHasFixedSize lets it
            // skip re-measuring itself when its content changes.
            RecyclerView recyclerView = UiUtils.findRecyclerView(this, R.id.nav_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            List<DisplayItem> items = new ArrayList<>();

            // Action-0 items with an empty title and no icon act as layout rows chosen by their type,
            // the last argument, such as spacers and separators. Their order here is the drawer's
            // top-to-bottom order.
            items.add(new DisplayItem(0, "", null, 10));
            items.add(new DisplayItem(0, "", null, 5));
            // A three-argument row that shows the stored agency city. Its action is 1, the same
            // number onItemClick uses for the change-city type.
            items.add(new DisplayItem(1, Prefs.getString(this, Prefs.PrefKey.AGENCY_CITY), ""));
            items.add(new DisplayItem(0, "", null, 5));

            // The offline maps row is added only when maps have not been marked unavailable. It is
            // type 2 with action 9, which onItemClick sends to the image screen.
            if (!Prefs.getBoolean(getApplicationContext(), Prefs.PrefKey.MAPS_NOT_AVAILABLE))
                items.add(new DisplayItem(9, getString(R.string.offline_maps), getResources().getDrawable(R.drawable.nav_offline_map), 2));

            // As a worked trace, this row is type 2 with action 1, so onItemClick calls
            // sendFeedbackEmail. The share, rate, remove-ads, settings, about and help rows below
            // map by their actions 3, 4, 5, 7, 8 and 12 in the same way.
            items.add(new DisplayItem(1, getString(R.string.contact_us), getResources().getDrawable(R.drawable.nav_contact_us), 2));
            items.add(new DisplayItem(3, getString(R.string.share_app), getResources().getDrawable(R.drawable.ic_share_white), 2));
            items.add(new DisplayItem(4, getString(R.string.rate_app), getResources().getDrawable(R.drawable.nav_rate_app), 2));
            // Non-premium users also get a separator and the remove-ads row in front of the
            // settings group.
            if (!App.isPremium) {
                items.add(new DisplayItem(0, "", null, 7));
                items.add(new DisplayItem(5, getString(R.string.remove_ads), getResources().getDrawable(R.drawable.nav_remove_ads), 2));
            }
            items.add(new DisplayItem(0, "", null, 7));
            items.add(new DisplayItem(7, getString(R.string.settings), getResources().getDrawable(R.drawable.nav_settings), 2));
            items.add(new DisplayItem(8, getString(R.string.about), getResources().getDrawable(R.drawable.nav_about), 2));
            items.add(new DisplayItem(12, getString(R.string.help), getResources().getDrawable(R.drawable.nav_help1), 2));
            items.add(new DisplayItem(0, "", null, 5));
            // This privacy row uses a different constructor, with action 16 and type 11.
            // onItemClick routes it by type 11 and ignores the action.
            items.add(new DisplayItem(16, getString(R.string.privacy_policy), 11));
            items.add(new DisplayItem(0, "", null, 4));
            // The new-version row appears only while the stored flag is set. In onItemClick, type
            // 6 opens the update page.
            if (Prefs.getBoolean(getApplicationContext(), Prefs.PrefKey.NEW_VERSION_AVAILABLE))
                items.add(new DisplayItem(0, "", null, 6));

            // The type-3 row is always the last row that setupDrawer adds. The weather row and the
            // message rows are added to the adapter later by their callbacks.
            items.add(new DisplayItem(0, "", null, 3));


            navAdapter = new NavAdapter(items, this);

            recyclerView.setAdapter(navAdapter);

            // Weather starts only after navAdapter exists, so its callback has a list to add the
            // weather row to.
            loadWeather();
        } catch (Exception ex) {

        }
    }

    /**
     * Also called from onActivityResult, so it can run again while an earlier request is still in
     * flight.
     */
    private void loadWeather() {
        try {
            if (UiUtils.isNetworkAvailable(getApplicationContext())) {
                // No task starts without a network. Every path in the callback cancels its own
                // task and clears the field only while it still holds that task, so a later call,
                // such as from onActivityResult, starts a new one that an older callback leaves be.
                final WeatherTask[] self = new WeatherTask[1];
                weatherTask = new WeatherTask(Prefs.getString(getApplicationContext(), Prefs.PrefKey.WEATHER_CITY), null, null,
                        new WeatherTask.WeatherCallback() {
                            @Override
                            public void onError(Exception ex) {
                                clearWeatherTask(self[0]);
                            }

                            @Override
                            public void onWeatherLoaded(final Weather weather) {
                                if (weather == null) {
                                    clearWeatherTask(self[0]);
                                    return;
                                }
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (navAdapter != null) {
                                                    // The temperature unit preference is applied on the
                                                    // UI thread just before the row is built, so a unit
                                                    // changed in settings shows on the next load.
                                                    weather.setWhichTemperature(Prefs.getString(getApplicationContext(), Prefs.PrefKey.TEMPERATURE));

                                                    // The icon is chosen by the first keyword found in
                                                    // the condition text, so order matters. For example,
                                                    // "Thunderstorm with light rain" lowercases, matches
                                                    // "rain" before "thunderstorm" is checked, and gets
                                                    // the rain icon. "scattered clouds" is tested before
                                                    // "clouds", though both give the same icon.
                                                    String cond = weather.getWeatherCondition().toLowerCase();
                                                    if (cond.contains("clear"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_clear_sky));
                                                    else if (cond.contains("scattered clouds"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                                    else if (cond.contains("clouds"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                                    else if (cond.contains("rain"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_rain));
                                                    else if (cond.contains("thunderstorm"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_thunderstorm));
                                                    else if (cond.contains("mist"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_mist));
                                                    else if (cond.contains("snow"))
                                                        weather.setIcon(getResources().getDrawable(R.drawable.weather_snow));
                                                    else
                                                        weather.setIcon(null);

                                                    // The weather row is type 0, which onItemClick opens
                                                    // as the settings screen.
                                                    navAdapter.addItem(new DisplayItem(weather, 0));
                                                }
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });
                                } catch (Exception ex) {

                                } finally {
                                    // Runs as soon as the runnable is posted, not after it runs.
                                    // The weather object stays captured by the runnable, so
                                    // clearing the task does not affect the row.
                                    clearWeatherTask(self[0]);
                                }
                            }
                        });

                // self[0] is set before execute, so any callback that fires finds its own task and
                // not null.
                self[0] = weatherTask;
                weatherTask.execute();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Synchronized so that a callback's compare-and-clear cannot interleave with a new request.
     * The task is cancelled even when the field already points to a newer one.
     */
    private synchronized void clearWeatherTask(WeatherTask task) {
        task.cancel();
        if (weatherTask == task)
            weatherTask = null;
    }

    /**
     * instantiateItem returns the page-0 fragment the pager already holds, or creates one, and
     * then its favorites are reloaded. A wrong cast or a null pager just ends the method quietly.
     */
    public void refreshCurrentFragment() {
        try {
            FavoriteFragment f = (FavoriteFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            f.loadFavorites();
        } catch (Exception ex) {

        }
    }

    private void runStartupChecks() {
        // The checks read and write preferences off the main thread. Every dialog is posted back
        // with runOnUiThread, because dialogs must be shown on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The launch counter triggers actions only at these exact values, so a counter
                    // that skips past a value never shows that prompt.
                    switch (Prefs.getInt(getApplicationContext(), Prefs.PrefKey.COUNTER)) {
                        // At these counts the rate-app dialog appears, unless the user has already
                        // rated the app.
                        case 7:
                        case 25:
                        case 50:
                        case 110:
                        case 270:
                        case 450:
                        case 600:
                        case 780:
                            if (!Prefs.getBoolean(getApplicationContext(), Prefs.PrefKey.APP_RATED))
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showRateAppDialog(MainActivity.this);
                                    }
                                });
                            break;
                        // At these counts a premium user's premium-start flag is cleared and an
                        // ads-trial-expired event is tracked. Tracking has its own try, so a
                        // tracking failure does not stop the rest of this method.
                        case 10:
                        case 11:
                        case 12:
                        case 17:
                            if (App.isPremium) {
                                Prefs.putBoolean(getApplicationContext(), Prefs.PrefKey.IS_PREMIUM_START, false);

                                try {
                                    UiUtils.trackEvent(getApp(), "Ads", "Auto", "Ads Trial Expired");
                                } catch (Exception ex) {
                                }
                            }
                            break;
                    }

                    // The version flag is keyed by the version string resource, so this block runs
                    // once per version: the first launch after an update resets both counters,
                    // which starts the counter prompts over.
                    if (!Prefs.getFlag(getApplicationContext(), getString(R.string.version))) {
                        // Agencies whose name contains "ttc" are also offered the download dialog
                        // on this first launch.
                        if (App.agency.contains("ttc")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        UiUtils.showDownloadDialog(MainActivity.this);
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }

                        Prefs.putInt(getApplicationContext(), Prefs.PrefKey.COUNTER, 0);
                        Prefs.putInt(getApplicationContext(), Prefs.PrefKey.COUNTER_PREDICTION, 0);

                        // The flag is set before resetForNewVersion, so an exception there still
                        // leaves this block from running again on the next launch.
                        Prefs.putFlag(getApplicationContext(), getString(R.string.version), true);

                        Prefs.resetForNewVersion(getApplicationContext());
                    }

                    // A newly chosen agency gets the welcome dialog and the drawer opened once.
                    // The flag is cleared right after the dialog is shown, so the next start skips
                    // this.
                    if (Prefs.getBoolean(getApplicationContext(), Prefs.PrefKey.NEW_AGENCY))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    UiUtils.showWelcomeDialog(MainActivity.this, MainActivity.this);
                                    Prefs.putBoolean(getApplicationContext(), Prefs.PrefKey.NEW_AGENCY, false);
                                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);

                                    if (App.agency.contains("ttc")) {
                                        UiUtils.showDownloadDialog(MainActivity.this);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });

                    // While the force-update flag stays set, this dialog appears on every start.
                    if (Prefs.getBoolean(getApplicationContext(), Prefs.PrefKey.FORCE_UPDATE)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showForceUpdateDialog(MainActivity.this);
                            }
                        });
                    }

                    // Transit data reloads only after the stored reload time has passed.
                    // refreshTransitData then moves that time 30 days ahead when the reload
                    // succeeds.
                    if (new Date().after(new Date(Prefs.getLong(getApplicationContext(), Prefs.PrefKey.NEXT_RELOAD_TRANSIT_DATA))))
                        refreshTransitData();
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * The prediction screen is opened from the notification's extras. Extras that are missing give
     * null fields on the VehicleInfo.
     */
    private void handleBusArrivalIntent() {
        try {
            // Removing the marker extra means the same intent, handed back through getIntent, no
            // longer passes the check in onCreate.
            getIntent().removeExtra("busArrivalService");
            // Only intents that also carry stopService clear every notification of this app and
            // stop the arrival service before the prediction screen opens.
            if (getIntent().hasExtra("stopService"))
            {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

                stopService(new Intent(getApplicationContext(), BusArrivalService.class));
            }

            VehicleInfo vehicleInfo = new VehicleInfo();
            vehicleInfo.setRoute(getIntent().getStringExtra("mRoute"));
            vehicleInfo.setStopId(getIntent().getStringExtra("mStopId"));
            vehicleInfo.setAgency(getIntent().getStringExtra("mAgency"));
            vehicleInfo.setTag(getIntent().getStringExtra("mTag"));

            UiUtils.openPredictionActivity(MainActivity.this, vehicleInfo);
        } catch (Exception ex) {

        }
    }

    /**
     * Requests transit messages in the background. When there are any, they go into the drawer as
     * a separator, a header and one row per message.
     */
    private void loadTransitMessages() {
        try {
            messagesTask = new TransitMessageThread("citytransit", App.agency, 16, new TransitMessageThread.TransitMessageCallback() {
                @Override
                public void onError(Exception ex) {
                    messagesTask.cancel();
                    messagesTask = null;
                }

                @Override
                public void onMessagesLoaded(List<TransitMessage> messages) {
                    // A null list counts as a failure: the task is released here and nothing is
                    // inserted.
                    if (messages == null) {
                        messagesTask.cancel();
                        messagesTask = null;
                        return;
                    }
                    try {

                        // An empty list adds no rows. The return still passes through the finally
                        // below, so the task is released in this case too.
                        if (messages.size() == 0) {
                            return;
                        }

                        final List<DisplayItem> items = new ArrayList<>();
                        // A separator and a header row go in front of the messages. Each message
                        // row uses type 9, which onItemClick opens by its URL.
                        items.add(new DisplayItem(0, "", null, 7));
                        items.add(new DisplayItem(0, getString(R.string.city_transit_messages), null, 8));

                        for (TransitMessage message : messages) {
                            items.add(new DisplayItem(message, 9));
                        }

                        // The list is built on the callback's thread, but the adapter is changed
                        // only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (navAdapter != null) {
                                    navAdapter.insertItems(items);
                                }
                            }
                        });

                    } catch (Exception ex) {
                    } finally {
                        // Releases the task on every path inside the try, whether or not rows were
                        // inserted.
                        messagesTask.cancel();
                        messagesTask = null;
                    }
                }
            });

            messagesTask.execute();
        } catch (Exception ex) {

        }
    }

    /**
     * Reloads the transit data and schedules the next reload 30 days later.
     */

    private void refreshTransitData() {
        try {

            // The DeviceStatusTask is built from InviteFragment.createInvt's result for this
            // activity.
            deviceStatusTask = new DeviceStatusTask(InviteFragment.createInvt(MainActivity.this, true), new DeviceStatusTask.StatusCallback() {

                @Override
                public void onStatusReceived(DeviceStatus status) {
                    try {
                        // The field is cleared before the status is checked, so a null status also
                        // releases the task.
                        deviceStatusTask = null;

                        // Only a non-null status is saved and moves the reload time. Otherwise the
                        // stored time stays in the past and the next startup check tries again.
                        if (status != null) {
                            InviteFragment.saveStatus(getApplicationContext(), status);
                            Calendar cal = Calendar.getInstance();
                            // For example, a reload now stores the current time plus 30 days in
                            // epoch milliseconds, and runStartupChecks skips reloads until that
                            // moment passes.
                            cal.add(Calendar.DATE, 30);

                            Prefs.putLong(getApplicationContext(), Prefs.PrefKey.NEXT_RELOAD_TRANSIT_DATA, cal.getTime().getTime());
                        }
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onCancel() {
                    deviceStatusTask = null;
                }

                @Override
                public void onStart() {
                }

            });

            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks rather
            // than queuing behind them.
            deviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemClick(DisplayItem item, View v) {
        try {
            // Routing uses the item's type first. For type 2, the action value picks what opens.
            // Every path then closes the drawer.
            switch (item.getType()) {
                // Message rows come from loadTransitMessages and open the message's URL.
                case 9:
                    UiUtils.openCommonActivity(MainActivity.this, item.getMessage().getUrl());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "Transit Message");
                    break;
                case 1:
                    UiUtils.changeCity(MainActivity.this);
                    break;
                case 6:
                    UiUtils.openMarketPage(MainActivity.this);
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "New Version Available");
                    break;
                // Type 0 is the weather row. Spacer and separator rows have other types that match
                // no case here, so tapping one only closes the drawer.
                case 0:
                    UiUtils.openSettingsForResult(MainActivity.this);
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "Weather");
                    break;
                case 11:
                    UiUtils.openCommonActivity(MainActivity.this, "privacy");
                    break;
                // Action values here match the first constructor argument of the type-2 rows built
                // in setupDrawer. For example, the settings row (7, type 2) reaches case 7.
                case 2:
                    switch (item.getAction()) {
                        case 1:
                            UiUtils.sendFeedbackEmail(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Feedback");
                            break;
                        case 2:
                            UiUtils.openCommonActivity(MainActivity.this, "help_improve");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Help Improve");
                            break;
                        case 3:
                            UiUtils.shareApp(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Share");
                            break;
                        case 4:
                            UiUtils.openAppStoreListing(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Like");
                            break;
                        case 5:
                            UiUtils.openCommonActivity(MainActivity.this, "remove_ads");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Remove Ads");
                            break;
                        case 6:
                            UiUtils.openCommonActivity(MainActivity.this, "re_check_purchase");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Re-check Purchase");
                            break;
                        case 7:
                            UiUtils.openSettingsForResult(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Settings");
                            break;
                        case 8:
                            UiUtils.openCommonActivity(MainActivity.this, "about");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "About");
                            break;
                        case 9:
                            UiUtils.openImageActivity(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Offline Maps");
                            break;
                        case 10:
                            UiUtils.openFacebookPage(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Facebook");
                            break;
                        case 11:
                            UiUtils.openTwitterPage(MainActivity.this);
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Twitter");
                            break;
                        case 12:
                            UiUtils.openCommonActivity(MainActivity.this, "help");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Help");
                            break;
                        case 15:
                            UiUtils.openCommonActivity(MainActivity.this, "invite");
                            UiUtils.trackEvent(getApp(), "Button", "Navigation", "Invite");
                            break;
                    }
                    break;
            }

            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the stop screen for one route, passing its tag, two colours and agency as extras that
     * StopTabbedActivity reads by these keys.
     */
    public void openStopDetails(Route route) {
        try {
            Intent i = new Intent(MainActivity.this, StopTabbedActivity.class);
            i.putExtra("mRoute", route.getTag());
            i.putExtra("mColor", route.getColor());
            i.putExtra("mOpposite_Color", route.getOppositeColor());
            i.putExtra("mAgency", route.getAgency());
            startActivity(i);

            // The custom transition runs right after startActivity, which is when Android applies
            // transition overrides.
            UiUtils.applyTransition(MainActivity.this);
        } catch (Exception ex) {

        }
    }

    /**
     * Inner, not static, so it can read the activity's resources for the tab titles when it is
     * built.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The length of this array sets the page count. The pages and the custom tab views in
         * setupTabs only handle positions 0 to 3.
         */
        String[] tabTitles = getResources().getStringArray(R.array.tabs_tabbedFragment);

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
                case 3:
                    return tabTitles[3];
            }
            // Positions outside 0 to 3 get no title. The custom views set in setupTabs replace
            // these titles on screen anyway.
            return null;
        }

        // fragment for the page
        @Override
        public Fragment getItem(int position) {
            // Every page type is a StopFragment. A position outside 0 to 3 returns null.
            StopFragment tab = null;
            switch (position) {
                case 0:
                    tab = new FavoriteFragment();
                    break;
                case 1:
                    tab = new RouteFragment();
                    break;
                case 2:
                    tab = new NearbyFragment();
                    break;
                case 3:
                    tab = new MoreFragment();
                    break;
            }

            return tab;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with request code 501 reloads the weather. The new task replaces the
        // field, and clearWeatherTask keeps an older callback from clearing it.
        if (requestCode == 501) {
            try {
                loadWeather();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            final DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // An open drawer takes the back press first. Only when it is closed does the activity
            // handle back and play its exit transition.
            if (mDrawer.isDrawerOpen(Gravity.START))
                mDrawer.closeDrawer(Gravity.START);
            else {
                super.onBackPressed();
                UiUtils.applyTransition(MainActivity.this);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        // The view references are dropped so callbacks that finish later do not use this
        // activity's views.
        super.onDestroy();
        try {
            viewPager = null;
            toolbar = null;

            // The weather request is cancelled here so its callback does not add rows after the
            // activity is destroyed.
            if (weatherTask != null) {
                weatherTask.cancel();
                weatherTask = null;
            }
        } catch (Exception ex) {
        }
    }
}
