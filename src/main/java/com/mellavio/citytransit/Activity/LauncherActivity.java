/*
 * Runs the city-picker screen that chooses a transit agency, downloads that agency's database file
 * and imports it before handing off to MainActivity. onCreate does one-time local table setup and
 * migrations guarded by preference flags, binds the in-app billing service to check the premium
 * purchase, then fetches device status. When that status arrives, a saved city leads to
 * startAgencyLoad, which finds the saved agency in a fresh list by itself; otherwise
 * loadAgencyList fills a filterable list for the user to tap. Either way, the chosen agency goes
 * through checkStoragePermission, DownloadDatabaseTask and loadDatabase, sharing selectedAgency,
 * hasSavedCity, downloadTask and the loading views along the way.
 */
package com.mellavio.citytransit.Activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Adapter.AgencyAdapter;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.database.TransitDatabase;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.fragment.InviteFragment;
import com.mellavio.transitprediction.AgencyLoadTask;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.Model.Agency;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LauncherActivity extends BaseActivity {
    private AgencyAdapter agencyAdapter;
    private RecyclerView agencyList;
    private LinearLayout loadingLayout;
    private ImageView cityIcon;
    private TextView percentageText;
    private TextView loadingText;
    /**
     * Non-null while a download is running; startDatabaseDownload starts nothing while it is set,
     * and onDownloadFinished clears it so a retry can start again.
     */
    private DownloadDatabaseTask downloadTask;
    /**
     * Agency whose database is fetched; set by a list tap or by the name and tag match in
     * startAgencyLoad. Its tag names both the download request and the local file, and
     * loadDatabase may rewrite the tag in place.
     */
    private Agency selectedAgency;
    private DeviceStatusTask deviceStatusTask;
    private IInAppBillingService billingService;
    /**
     * Set from the "hasParent" intent extra; it shows the toolbar's home button and is the only
     * case in which returnToMain opens MainActivity.
     */
    private boolean hasParent = false;
    /**
     * True when an agency tag is already stored and CHANGE_CITY is off; it picks the automatic
     * reload path over the picker in the status callback, in DownloadDatabaseTask, in loadDatabase
     * and in showServerError.
     */
    private boolean hasSavedCity = false;
    /**
     * Filled from a string resource in checkPremiumPurchase and compared with each owned product
     * id.
     */
    private String removeAdsPurchaseId;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * other permission results are ignored.
     */
    int permissionRequestCode = 100;

    /**
     * Callbacks for the billing bind made in onCreate; they run on the main thread, so the
     * purchase check below makes its binder call there.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, onDestroy skips unbindService after a disconnect.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            // Wraps the raw binder in the AIDL proxy and checks owned purchases at once, so
            // premium state is settled each time the screen binds.
            billingService = IInAppBillingService.Stub.asInterface(service);
            checkPremiumPurchase();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_launcher);
            // A city counts as saved only when one is stored and the user did not come here to
            // change it; with CHANGE_CITY on, the full picker shows even if a tag exists.
            if (!Prefs.getBoolean(this, Prefs.PrefKey.CHANGE_CITY) && App.agencyTag != null && App.agencyTag.length() > 0)
                hasSavedCity = true;

            if (getIntent().getBooleanExtra("hasParent", false))
                hasParent = true;
            setupToolbar(null, null, hasParent, false, true);
            // Written on every creation, whatever path follows.
            Prefs.putBoolean(this, Prefs.PrefKey.INVITE_USER_TYPE, true);

            // First-install setup: after createTables succeeds, both migration flags are marked
            // done, so the two migration blocks below skip on this run. If createTables throws,
            // LOCAL_DATABASE_EXIST stays false and the whole step is tried again on the next
            // launch.
            if (!Prefs.getBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_EXIST)) {
                try {
                    getDatabase().createTables();
                    Prefs.putBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_EXIST, true);
                    Prefs.putBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_1, true);
                    Prefs.putBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_2, true);
                    Prefs.putBoolean(this, Prefs.PrefKey.IS_PREMIUM_START, true);
                    App.setPremium(true);
                    UiUtils.trackEvent(getApp(), "App", "Install", "New");
                } catch (Exception ex) {
                }
            }

            // Each migration sets its flag only after success, so a failed one runs again on the
            // next launch; this one runs before the mode remapping.
            if (!Prefs.getBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_1)) {
                try {
                    getDatabase().addModeColumns();
                    Prefs.putBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_1, true);
                } catch (Exception ex) {
                }
            }

            // Runs after the column migration in the same launch when both are pending.
            if (!Prefs.getBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_2)) {
                try {
                    getDatabase().remapModes();
                    Prefs.putBoolean(this, Prefs.PrefKey.LOCAL_DATABASE_MIGRATE_2, true);
                } catch (Exception ex) {
                }
            }

            // Billing is bound and portrait locked only outside a change-city visit; in that visit
            // billingService stays null, so onDestroy does not unbind.
            if (!Prefs.getBoolean(this, Prefs.PrefKey.CHANGE_CITY)) {
                Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                billingIntent.setPackage("com.android.vending");
                bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Both paths fetch device status, whose callback chooses the next step. The picker
            // path first builds the list and loading views that loadAgencyList's callbacks use;
            // the saved-city path leaves the adapter, list and city icon null, and startAgencyLoad
            // looks up the loading views itself.
            if (hasSavedCity) {
                fetchDeviceStatus(true);
            } else {
                setupAgencyList();
                fetchDeviceStatus(true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false for every item, after handling the home button like a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {

                case android.R.id.home:
                    returnToMain();
                    break;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; returnToMain then opens MainActivity
        // only when the screen has a parent.
        super.onBackPressed();
        try {
            returnToMain();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // CHANGE_CITY is reset when the screen closes, so the picker is forced only for a
            // single visit; a screen made again (a rotation) keeps it.
            if (isFinishing())
                Prefs.putBoolean(this, Prefs.PrefKey.CHANGE_CITY, false);

            // Only a connected service is unbound.
            if (billingService != null) {
                unbindService(billingConnection);
            }
            //Release things
            try {
                if (toolbar != null) {
                    toolbar = null;
                }
                if (agencyAdapter != null) {
                    agencyAdapter = null;
                }
                if (selectedAgency != null) {
                    selectedAgency = null;
                }
                if (agencyList != null) {
                    agencyList = null;
                }
                if (percentageText != null) {
                    percentageText = null;
                }
                if (loadingLayout != null) {
                    loadingLayout = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The db_version flag is true only after loadDatabase finished a full import, so a
            // completed setup skips straight to MainActivity unless a city change was asked for;
            // an import that failed midway leaves the flag false and keeps this screen.
            if (Prefs.getFlag(this, getString(R.string.db_version)) && !Prefs.getBoolean(this, Prefs.PrefKey.CHANGE_CITY)) {
                finish();
                startActivity(new Intent(this, MainActivity.class));
                UiUtils.prepareActivity(this);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Serializes the agency list to JSON on a new thread and stores it under OFFLINE_AGENCY_LIST,
     * the entry readOfflineAgencies reads back. serializeNulls writes null fields as explicit JSON
     * nulls; any failure is swallowed and leaves the earlier cache in place.
     */
    private void cacheAgencies(final List<Agency> agencies) {
        try {
            Thread cacheAgencyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GsonBuilder gson = new GsonBuilder();
                        Gson parser = gson.serializeNulls().create();
                        String json = parser.toJson(agencies);
                        Prefs.putString(getApplicationContext(), Prefs.PrefKey.OFFLINE_AGENCY_LIST, json);
                    } catch (Exception ex) {
                    }
                }
            });
            cacheAgencyThread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a DeviceStatusTask whose status callback is what moves the screen on to agency
     * loading; first is passed through to InviteFragment.createInvt. onCancel only drops the task
     * reference, so a cancelled status request does not go on to load agencies.
     */
    private void fetchDeviceStatus(final boolean first) {
        try {
            deviceStatusTask = new DeviceStatusTask(InviteFragment.createInvt(this, first), new DeviceStatusTask.StatusCallback() {
                @Override
                public void onCancel() {
                    deviceStatusTask = null;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onStatusReceived(DeviceStatus status) {
                    try {
                        deviceStatusTask = null;
                        // A null status (no network) is not saved; the agency loading path
                        // still starts and shows the offline list or the error view.
                        if (status != null)
                            InviteFragment.saveStatus(getApplicationContext(), status);
                        if (hasSavedCity) {
                            startAgencyLoad();
                        } else {
                            loadAgencyList();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            deviceStatusTask.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * Picker-path loader: offline it shows the cached list right away; online it fetches agencies
     * on the thread-pool executor, so it can run beside the DeviceStatusTask started with
     * execute().
     */
    private void loadAgencyList() {
        // Download agency list
        if (!UiUtils.isNetworkAvailable(getApplicationContext())) {
            showOfflineAgencies();
        } else {
            AgencyLoadTask agencyTask = new AgencyLoadTask(16, getString(R.string.app), new AgencyLoadTask.AgencyCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onStart() {
                    try {
                        agencyList.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        if (loadingText != null)
                            loadingText.setText(R.string.loading);
                        UiUtils.findRelativeLayout(LauncherActivity.this, R.id.viewError).setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onAgenciesLoaded(List<Agency> agencies) {
                    // A fresh non-empty list is used only when the adapter exists; an empty or
                    // null result falls back to the cached list or the error view.
                    if (agencyAdapter != null && agencies != null && agencies.size() > 0) {
                        List<Integer> images = new ArrayList<Integer>();
                        images.add(R.drawable.city1);
                        images.add(R.drawable.city2);
                        images.add(R.drawable.city3);
                        images.add(R.drawable.city4);
                        images.add(R.drawable.city5);
                        images.add(R.drawable.city6);
                        images.add(R.drawable.city7);
                        images.add(R.drawable.city8);
                        images.add(R.drawable.city9);
                        images.add(R.drawable.city10);
                        images.add(R.drawable.city11);
                        images.add(R.drawable.city12);
                        images.add(R.drawable.city13);
                        images.add(R.drawable.city14);
                        images.add(R.drawable.city15);
                        images.add(R.drawable.city16);
                        images.add(R.drawable.city17);
                        images.add(R.drawable.city18);
                        images.add(R.drawable.city19);
                        images.add(R.drawable.city20);

                        // Cycles through the drawables by position, resetting when the index
                        // reaches 15, so only the first fifteen are used: the agency at position
                        // 14 gets city15 and the one at position 15 gets city1 again.
                        int imgIndex = 0;
                        for (int i = 0; i < agencies.size(); i++) {
                            if (imgIndex == 15) {
                                imgIndex = 0;
                            }

                            agencies.get(i).setImg(images.get(imgIndex));
                            imgIndex++;
                        }

                        // The list is shown and cached only after every agency has its image.
                        agencyAdapter.updateAgencies(agencies);
                        agencyList.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        cacheAgencies(agencies);
                    } else {
                        showOfflineAgencies();
                    }
                }
            });
            agencyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads the cached JSON back into a list of agencies; a missing entry or any parse error gives
     * null, which callers treat like an empty list.
     */
    private List<Agency> readOfflineAgencies() {
        List<Agency> agencies = null;
        try {
            GsonBuilder gson = new GsonBuilder();
            Gson parser = gson.serializeNulls().create();
            Type t = new TypeToken<List<Agency>>() {
            }.getType();
            String json = Prefs.getString(this, Prefs.PrefKey.OFFLINE_AGENCY_LIST);
            agencies = parser.fromJson(json, t);
        } catch (Exception ex) {
        }
        return agencies;
    }

    /**
     * Shows the cached list when there is one; otherwise shows the error view, whose retry button
     * runs loadAgencyList again. The loading panel is hidden in both cases, and in the error case
     * the list is not made visible.
     */
    private void showOfflineAgencies() {
        try {
            List<Agency> agencies = readOfflineAgencies();
            if (agencyAdapter != null && agencies != null && agencies.size() > 0) {
                agencyAdapter.updateAgencies(agencies);
                agencyList.setVisibility(View.VISIBLE);
            } else {
                try {
                    UiUtils.hideKeyboard(this);
                } catch (Exception ex) {
                }

                RelativeLayout viewError = UiUtils.findRelativeLayout(this, R.id.viewError);
                Button btnRetry = UiUtils.findButton(this, R.id.btnRetry);
                TextView txtError = (TextView) viewError.findViewById(R.id.txtError);
                txtError.setTextColor(getResources().getColor(R.color.white));
                viewError.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAgencyList();
                    }
                });

            }

            loadingLayout.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
        }
    }


    /**
     * Finds the picker views and wires the adapter's tap handler and the filter box. It must run
     * before loadAgencyList, whose callbacks use agencyList, loadingLayout and agencyAdapter;
     * cityIcon is set only here.
     */
    public void setupAgencyList() {
        try {
            agencyList = UiUtils.findRecyclerView(this, R.id.listAgency);
            agencyList.setHasFixedSize(true);

            RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
            agencyList.setLayoutManager(lm);

            agencyAdapter = new AgencyAdapter(new ArrayList<Agency>(), this, new AgencyAdapter.OnAgencyClickListener() {
                @Override
                public void onItemClick(Agency item, View view) {
                    try {
                        UiUtils.hideKeyboard(LauncherActivity.this);
                        // Tapping the agency already stored shows a snackbar and downloads
                        // nothing.
                        if (item.getTag().equals(App.agencyTag)) {
                            UiUtils.showSnackbar(agencyList, getString(R.string.same_agency, item.getCity()));
                        } else {
                            // With no network the tap only shows a snackbar, and selectedAgency
                            // keeps its earlier value.
                            if (!UiUtils.isNetworkAvailable(getApplicationContext())) {
                                UiUtils.showSnackbar(agencyList, R.string.no_internet);
                            } else {
                                // The agency is chosen before the permission check, since the
                                // download can start straight from checkStoragePermission when
                                // access is already granted.
                                selectedAgency = item;
                                cityIcon.setImageDrawable(getResources().getDrawable(R.drawable.city4));
                                cityIcon.setVisibility(View.VISIBLE);
                                checkStoragePermission();

                                // A stored tag marks the tap as a change of agency rather than a
                                // first choice for tracking.
                                if (App.agencyTag != null && App.agencyTag.length() > 0) {
                                    UiUtils.trackEvent(getApp(), "Agency", "Change", item.getCity() + " - " + item.getTitle());
                                } else {
                                    UiUtils.trackEvent(getApp(), "Agency", "Selection", item.getCity() + " - " + item.getTitle());
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            agencyList.setAdapter(agencyAdapter);

            loadingLayout = UiUtils.findLinearLayout(this, R.id.viewLoading);
            percentageText = UiUtils.findTextView(this, R.id.txtPerentage);
            loadingText = UiUtils.findTextView(this, R.id.txtLoading);
            cityIcon = (ImageView) findViewById(R.id.cityIcon);
            // The separate toolbar border view is shown only when UiUtils.isAfterKitKat is false.
            if (!UiUtils.isAfterKitKat()) {
                findViewById(R.id.toolbarBorder).setVisibility(View.VISIBLE);
            }

            EditText txtFilter = UiUtils.findEditText(this, R.id.txtFilter);
            txtFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke passes the whole current text to the adapter's filter.
                    if (agencyAdapter != null) {
                        agencyAdapter.filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Imports the downloaded file on a new thread and then switches to MainActivity. The steps are
     * strictly ordered: close the app database, clear the db_version flag, import, store the
     * agency, set the flags and the next reload time, reopen, then rebuild indexes and favorites.
     * A false import result or any exception goes to showServerError.
     */
    private void loadDatabase(final String databasePath) {
        try {
            Thread loadDbThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String pickedTag = null;
                    try {
                        App application = (App) getApplication();
                        // The app database stays closed through the import and is reopened only
                        // after a successful one.
                        application.closeDatabase();

                        // Cleared before the import and set again only after every step succeeds,
                        // so onResume does not skip this screen after a partial import.
                        Prefs.putFlag(getApplicationContext(), getString(R.string.db_version), false);
                        if (TransitDatabase.importDatabase(getApplicationContext(), databasePath)) {
                            // The raw tag is kept so the catch below can undo the quoting done
                            // next.
                            pickedTag = selectedAgency.getTag();

                            // A single tag is wrapped in single quotes, so sf becomes 'sf'; a tag
                            // holding a comma, such as a,b, is kept as it is.
                            if (!selectedAgency.getTag().contains(",")) {
                                selectedAgency.setTag("'" + selectedAgency.getTag() + "'");
                            }

                            // On the saved-city path the stored agency is updated in place; on the
                            // picker path a failed saveAgency throws, ending in showServerError
                            // with db_version still false.
                            if (hasSavedCity) {
                                App.setAgencyTag(selectedAgency.getTag());
                                Prefs.updateAgency(getApplicationContext(), selectedAgency);
                                UiUtils.trackEvent(getApp(), "App", "Update", getString(R.string.version) + " City: " + selectedAgency.getCity());
                            } else {
                                if (!Prefs.saveAgency(getApplicationContext(), selectedAgency)) {
                                    throw new Exception("Problem with setting up agency");
                                }
                            }
                            Prefs.putBoolean(getApplicationContext(), Prefs.PrefKey.NEW_AGENCY, true);
                            Prefs.putFlag(getApplicationContext(), getString(R.string.db_version), true);

                            // Next transit-data reload is set 30 days from now, rolling into the
                            // next month as needed, stored as epoch milliseconds.
                            Calendar cl = Calendar.getInstance();
                            cl.add(Calendar.DAY_OF_MONTH, 30);
                            Prefs.putLong(getApplicationContext(), Prefs.PrefKey.NEXT_RELOAD_TRANSIT_DATA, cl.getTime().getTime());

                            // Index creation and the favorites sync and cleanup run only after the
                            // database is reopened, against the freshly imported data store.
                            application.openDatabase();
                            getDataStore().createIndexes();
                            getDatabase().syncFavorites(getDataStore());
                            getDatabase().removeMissingFavorites(getDataStore());

                            // finish and startActivity are called from this worker thread once
                            // every step above has succeeded.
                            finish();
                            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                            UiUtils.prepareActivity(LauncherActivity.this);
                        } else {
                            showServerError();
                        }
                    } catch (Exception ex) {
                        // The picked agency is still listed, so a retry downloads it by its own tag.
                        if (pickedTag != null)
                            selectedAgency.setTag(pickedTag);
                        showServerError();
                    }
                }
            });
            loadDbThread.start();
        } catch (Exception ex) {
            showServerError();
        }
    }

    /**
     * Posts to the UI thread because loadDatabase calls it from its worker thread. With a saved
     * city it shows the retry view; otherwise it returns the user to the list with a snackbar,
     * bringing back the list, app bar and loading state that the download had changed.
     */
    private void showServerError() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (hasSavedCity) {
                            showRetry();
                        } else {
                            UiUtils.showSnackbar(agencyList, R.string.server_error);
                            agencyList.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                            cityIcon.setVisibility(View.INVISIBLE);
                            findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Error view for the saved-city path: hides the loading panel and its text, and wires the
     * retry button to startAgencyLoad rather than to the picker's loader.
     */
    private void showRetry() {
        try {
            RelativeLayout viewError = UiUtils.findRelativeLayout(this, R.id.viewError);
            Button btnRetry = UiUtils.findButton(this, R.id.btnRetry);
            TextView txtError = (TextView) viewError.findViewById(R.id.txtError);
            txtError.setTextColor(getResources().getColor(R.color.white));
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
            if (loadingText != null) {
                loadingText.setVisibility(View.INVISIBLE);
            }
            viewError.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAgencyLoad();
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * Saved-city loader: hides the app bar, then either shows the retry view when offline or
     * fetches the agency list and picks the saved agency out of it. Any exception while starting
     * also lands on the retry view.
     */
    private void startAgencyLoad() {
        try {
            findViewById(R.id.appbar).setVisibility(View.GONE);
            if (!UiUtils.isNetworkAvailable(this)) {
                showRetry();
            } else {
                // These views are looked up here because setupAgencyList is not run on this path.
                loadingLayout = UiUtils.findLinearLayout(this, R.id.viewLoading);
                percentageText = UiUtils.findTextView(this, R.id.txtPerentage);
                loadingText = UiUtils.findTextView(this, R.id.txtLoading);
                AgencyLoadTask agencyTask = new AgencyLoadTask(16, getString(R.string.app), new AgencyLoadTask.AgencyCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onStart() {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (loadingText != null) {
                                loadingText.setText(R.string.loading);
                                loadingText.setVisibility(View.VISIBLE);
                            }
                            UiUtils.findRelativeLayout(LauncherActivity.this, R.id.viewError).setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAgenciesLoaded(List<Agency> agencies) {
                        // An empty or null list shows the retry view; a non-empty one is cached
                        // before the saved agency is searched for.
                        if (agencies != null && agencies.size() > 0) {
                            if (loadingText != null) {
                                loadingText.setText(R.string.updating);
                            }
                            cacheAgencies(agencies);

                            // Takes the first agency whose city contains the stored AGENCY_CITY
                            // text or whose tag contains App.agencyTag; when none matches,
                            // selectedAgency keeps its previous value. With that value null,
                            // startDatabaseDownload catches the exception and nothing downloads.
                            for (Agency a : agencies) {
                                if (a.getCity().contains(Prefs.getString(LauncherActivity.this, Prefs.PrefKey.AGENCY_CITY)) || a.getTag().contains(App.agencyTag)) {
                                    selectedAgency = a;
                                    break;
                                }
                            }
                            checkStoragePermission();
                        } else {
                            showRetry();
                        }
                    }
                });
                agencyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            showRetry();
        }
    }

    /**
     * When storage access is missing it asks for it and returns; the download then starts from
     * onRequestPermissionsResult, and only if access is granted.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            startDatabaseDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only a single granted result counts; a denial shows a toast, and the user has to
            // pick again to retry.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDatabaseDownload();
            } else {
                UiUtils.showToast(getApplicationContext(), R.string.require_access_database);
            }
        }
    }

    /**
     * The downloadTask check keeps a second tap or a repeated permission result from starting
     * another download while one is running.
     */
    private void startDatabaseDownload() {
        try {
            if (downloadTask == null) {
                downloadTask = new DownloadDatabaseTask(selectedAgency.getTag());
                downloadTask.execute();
            }
        } catch (Exception ex) {
            downloadTask = null;
        }
    }

    /**
     * Only acts when the screen was opened with a parent: it clears CHANGE_CITY and opens
     * MainActivity; without a parent it does nothing.
     */
    private void returnToMain() {
        try {
            if (hasParent) {
                finish();
                Prefs.putBoolean(this, Prefs.PrefKey.CHANGE_CITY, false);
                startActivity(new Intent(this, MainActivity.class));
                UiUtils.prepareActivity(LauncherActivity.this);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Asks the billing service (API version 3) for owned in-app items; response code 0 means
     * success. Each purchase record is JSON, and a matching productId marks the user premium and
     * returns early. In every other case, including a failed call or bad JSON, premium is cleared
     * unless IS_PREMIUM_INVITE is set.
     */
    private void checkPremiumPurchase() {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (ownedSkus != null && ownedSkus.size() > 0) {
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String purchaseData = ownedSkus.get(i);

                        removeAdsPurchaseId = getString(R.string.purchaseid_remove_ads);
                        JSONObject jo = new JSONObject(purchaseData);
                        final String id = jo.getString("productId");

                        if (id.equals(removeAdsPurchaseId)) {
                            Prefs.putBoolean(this, Prefs.PrefKey.IS_PREMIUM, true);
                            App.setPremium(true);
                            return;
                        }
                    }
                }
            }
        } catch (RemoteException ex) {
        } catch (Exception ex) {
        }

        if (!Prefs.getBoolean(this, Prefs.PrefKey.IS_PREMIUM_INVITE)) {
            App.setPremium(false);
            Prefs.putBoolean(this, Prefs.PrefKey.IS_PREMIUM, false);
        }
    }

    /**
     * Downloads the selected agency's database file, reporting progress as percentage strings and
     * handing a Boolean result back to onDownloadFinished.
     */
    private class DownloadDatabaseTask extends AsyncTask<Void, String, Boolean> {
        private String databaseName;

        public DownloadDatabaseTask(String tag) {
            databaseName = tag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The saved-city path never built the list views, so only the loading panel and
                // app bar are touched there; the picker path also hides the list and sets the
                // downloading text.
                if (hasSavedCity) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.appbar).setVisibility(View.GONE);
                } else {
                    agencyList.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.appbar).setVisibility(View.GONE);
                    loadingText.setText(R.string.downloading);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL uri = null;
                boolean result = false;
                try {
                    uri = new URL("https://api.transitdata.example/api/database/download?name=" + databaseName + "&version=16");

                    HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("AuthToken", "YOUR_AUTH_TOKEN");
                    connection.connect();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // download the file
                        int fileLength;
                        try {
                            // A missing or non-numeric FileLength header makes parseInt throw, so
                            // the standard Content-Length value is used instead.
                            fileLength = Integer.parseInt(connection.getHeaderField("FileLength"));
                        } catch (Exception ex) {
                            fileLength = connection.getContentLength();
                        }

                        InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                        OutputStream output = new FileOutputStream(getExternalFilesDir("Databases") + "/" + databaseName);

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;

                        // Percent uses long arithmetic, so total times 100 cannot overflow for
                        // large files; with fileLength 4096, the first 1024-byte read gives total
                        // 1024 and publishes "25". A fileLength of zero makes the division throw,
                        // which the catch below turns into a false result.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();

                        connection.disconnect();
                        result = true;
                    }

                } catch (Exception ex) {
                    // Any network or file error is logged and the task returns false, which shows
                    // the server error.
                    Log.e("Error: ", String.valueOf(ex.getMessage()));

                }
                return result;
            } catch (Throwable ex) {
                throw ex;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        /**
         * Clears downloadTask before anything else so a retry can start, then rebuilds the same
         * path the file was written to and passes it to loadDatabase; a false result goes straight
         * to showServerError.
         */
        protected void onDownloadFinished(Boolean result) {
            try {
                downloadTask = null;
                if (result) {
                    String databasePath = getExternalFilesDir("Databases") + "/" + databaseName;
                    loadDatabase(databasePath);
                } else {
                    showServerError();
                }
            } catch (Exception ex) {
                showServerError();
            } finally {
                downloadTask = null;
            }
        }

        /**
         * Shows the latest percentage with a percent sign; the view may be null on paths that
         * never looked it up.
         */
        protected void updateProgress(String... values) {
            try {
                if (percentageText != null) {
                    percentageText.setText(values[0] + "%");
                }
            } catch (Exception ex) {
            }
        }
    }
}
