/*
 * Shows the stops of one transit route in two swipeable tabs, a stop list and a predictions page,
 * for a direction the user picks. onCreate restores saved fields and then calls setupFromIntent,
 * which reads the route, agency and colors from the intent, builds the pager and opens the
 * direction choice. A chosen direction goes to loadStops. Its StopLoadTask fetches the stops off
 * the main thread and hands them to both tab fragments, which it finds by their pager tags. The
 * star menu item saves or removes the route as a favorite, and favoriteRouteId, 0 when the route
 * is not saved, decides both that action and the icon.
 */
package com.mellavio.citytransit.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.fragment.PredictionsFragment;
import com.mellavio.citytransit.fragment.StopsFragment;
import com.mellavio.citytransit.model.Direction;
import com.mellavio.citytransit.model.FeedItem;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StopTabbedActivity extends BaseActivity {

    /**
     * Simple lists the short direction names from getTowards; Full lists the full names of the
     * route's directions.
     */
    public enum DirectionStyle {
        Simple, Full
    }

    /**
     * Loads the stops for one direction on a pool thread, then pushes them into both tabs on the
     * main thread; loadStops keeps the current task in stopLoadTask so that a newer request can
     * cancel it.
     */
    public class StopLoadTask extends AsyncTask<Void, Void, List<FeedItem>> {

        /**
         * Short name of the direction whose stops are fetched.
         */
        String towards;

        public StopLoadTask(String towards) {
            this.towards = towards;
        }

        /**
         * Runs on the background thread. Any exception from the data store becomes null, which
         * deliverStops treats as nothing to show, so the tabs keep what they had.
         */
        protected List<FeedItem> fetchStops(Void... unused) {
            try {
                return getDataStore().getStopsTowards(route, towards, agency);
            } catch (Exception e) {
            }
            return null;

        }

        /**
         * Clears stopLoadTask on every path, so the next loadStops call finds no finished task to
         * cancel even if delivery throws.
         */
        protected void deliverStops(List<FeedItem> result) {
            super.onPostExecute(result);
            try {
                stopLoadTask = null;
                if (result != null) {
                    // Both the pager and its adapter must exist before the tab fragments can be
                    // looked up by tag.
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        Fragment page = getPageFragment(0);
                        if (page != null) {
                            // These casts depend on getItem placing StopsFragment at index 0 and
                            // PredictionsFragment at 1. A page that has not been created yet is
                            // skipped and gets no stops.
                            StopsFragment stopsFragment = (StopsFragment) page;
                            stopsFragment.setStops(result);
                        }
                        page = getPageFragment(1);
                        if (page != null) {
                            PredictionsFragment predFragment = (PredictionsFragment) page;
                            predFragment.setStops(result);
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                stopLoadTask = null;
            }
        }

        @Override
        protected List<FeedItem> doInBackground(Void... unused) {
            return fetchStops(unused);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A task cancelled for a newer one leaves the field to that one.
            if (stopLoadTask == this)
                stopLoadTask = null;
        }

        /**
         * AsyncTask calls this on the main thread, and only if the task was not cancelled, so a
         * superseded task never reaches deliverStops.
         */
        @Override
        protected void onPostExecute(List<FeedItem> result) {
            deliverStops(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Supplies the two tabs; the titles come from a string array resource whose length sets the
     * tab count.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        String[] titles;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = getResources().getStringArray(R.array.tabs_stopTabbedFragment);
        }

        /**
         * The pager calls this only when the page is not already in the fragment manager. Only
         * indices 0 and 1 produce a fragment; any other index returns null.
         */
        @Override
        public Fragment getItem(int index) {

            StopFragment fragment = null;

            switch (index) {
                case 0:
                    fragment = StopsFragment.newInstance(color);
                    break;
                case 1:
                    fragment = PredictionsFragment.newInstance(route, agency, color, darkenColor, false, "0", null,null);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // get item count - equal to number of tabs
            return titles.length;
        }

        /**
         * Positions past the second array entry get a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {

                case 0:
                    title = titles[0];
                    break;

                case 1:
                    title = titles[1];
                    break;

                default:
                    break;
            }
            return title;
        }
    }

    /**
     * Short-name directions for the Simple dialog, fetched on first use and reused on later
     * openings.
     */
    private List<Direction> shortDirections;
    /**
     * Route color from the intent, passed through UiUtils.darkenColor with factor 0.9; both tab
     * fragments receive it.
     */
    private int color;
    /**
     * The same source color passed through darkenColor with factor 0.7; it goes to the predictions
     * fragment.
     */
    private int darkenColor;
    /**
     * Id of the saved favorite for this route, or 0 when the route is not saved.
     */
    private int favoriteRouteId;
    private String route;
    private String towards;
    private String agency;
    /**
     * The route's directions with both full and short names; Full dialog rows and the
     * single-direction shortcut read from this list.
     */
    private List<Direction> directions;
    private ViewPager viewPager;
    /**
     * Task currently loading stops, or null when none is pending.
     */
    private StopLoadTask stopLoadTask;
    private int oppositeColor;

    /**
     * Wraps the base context with Calligraphy so that views inflated here get its font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Finds a tab fragment that the pager has already attached. getItemId defaults to the
     * position, so position 1 looks up the tag ending in ":1". Returns null when the page has not
     * been created yet, or when the pager or its adapter is missing, because the exception is
     * swallowed.
     */
    public Fragment getPageFragment(int position) {
        Fragment fragment = null;
        try {
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
            // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<item id>"
            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + adapter.getItemId(position));
        } catch (Exception e) {

        }
        return fragment;
    }

    /**
     * A request made while a task is pending cancels that task, so only the direction asked for
     * last is shown.
     */
    private void loadStops(String towards) {
        if (stopLoadTask != null)
            stopLoadTask.cancel(true);
        stopLoadTask = new StopLoadTask(towards);
        // The thread pool lets this load run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        stopLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resets the id to 0 only when the delete succeeds. That makes the next star press save again,
     * and invalidateOptionsMenu redraws the outline icon.
     */
    private void removeRoute() {
        try {
            if (getDatabase().deleteRoute(favoriteRouteId)) {
                favoriteRouteId = 0;
                invalidateOptionsMenu();
                UiUtils.showSnackbar(viewPager, R.string.route_removed);
                UiUtils.trackEvent(getApp(), "Function", "Button", "Route Removed");
            }
        }catch (Exception e){

        }
    }

    private void saveRoute() {
        try {

            // After a successful save the id is read back from the database, and only a nonzero id
            // refreshes the star and shows the snackbar.
            if (getDatabase().saveRoute(getDataStore().findRoute(route, agency))) {
                favoriteRouteId = getDatabase().getFavoriteRouteId(route, agency);
                if (favoriteRouteId != 0) {
                    invalidateOptionsMenu();
                    UiUtils.showSnackbar(viewPager, R.string.route_saved);

                    UiUtils.trackEvent(getApp(), "Function", "Button", "Route Saved");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Intent extras replace any route and agency restored in onCreate, and the favorite id is
     * re-read from the database here.
     */
    public void setupFromIntent() {
        try {
            route = getIntent().getStringExtra("mRoute");
            agency = getIntent().getStringExtra("mAgency");

            try {
                // Color.parseColor throws for a missing extra, since "#" + null is "#null", or for
                // a malformed one. The catch then keeps whatever colors were already set: none of
                // the three if mColor fails, and the first two if only mOpposite_Color fails.
                color = UiUtils.darkenColor(Color.parseColor("#" + getIntent().getStringExtra("mColor")), 0.9f);
                darkenColor = UiUtils.darkenColor(Color.parseColor("#" + getIntent().getStringExtra("mColor")), 0.7f);
                oppositeColor = Color.parseColor("#" + getIntent().getStringExtra("mOpposite_Color"));
            } catch (Exception e) {
            }

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // If findRoute returns null, getTitle throws and the outer catch skips building the
            // pager and the dialog.
            setupToolbar(getDataStore().findRoute(route, agency).getTitle().toUpperCase(), "Select a stop from a list", true, false,true);

            directions = getDataStore().getDirections(route, agency);
            viewPager = (ViewPager) findViewById(R.id.container);
            // The adapter must be set before setupWithViewPager so that the tabs take their titles
            // from getPageTitle.
            viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);

            favoriteRouteId = getDatabase().getFavoriteRouteId(route, agency);
            // The dialog needs the directions to be loaded first; with one direction or fewer it
            // skips the dialog and loads directly.
            showDirectionDialog(DirectionStyle.Simple,true);
        } catch (Exception e) {

        }
    }

    /**
     * Restored values are written before setupFromIntent runs. That method then replaces route,
     * agency, favorite id and, when parsing succeeds, the colors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_stop_tabbed);
            if (savedInstanceState != null) {
                route = savedInstanceState.getString("mRoute");
                towards = savedInstanceState.getString("mTowards");
                agency = savedInstanceState.getString("mAgency");

                color = savedInstanceState.getInt("mColor");
                oppositeColor = savedInstanceState.getInt("mOpposite_Color");
                darkenColor = savedInstanceState.getInt("mDarken_Color");
                favoriteRouteId = savedInstanceState.getInt("mFavoriteRouteId");
            }

            setupFromIntent();

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_tabbed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the pager, the directions and the task reference without cancelling the task. A load
     * that is still running then finds viewPager null in deliverStops and delivers nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            viewPager = null;
            directions = null;
            stopLoadTask = null;

            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {


            switch (item.getItemId()) {
                case android.R.id.home:

                    finish();
                    UiUtils.prepareActivity(StopTabbedActivity.this);
                    break;

                case R.id.action_save:
                    // A favoriteRouteId of 0 means the route is not saved, so the same star item
                    // switches between saving and removing.
                    if (favoriteRouteId == 0)
                        saveRoute();
                    else
                        removeRoute();
                    break;

                case R.id.action_direction:
                    // Reopens the direction choice in Simple style; with a single direction it
                    // reloads that direction directly.
                    showDirectionDialog(DirectionStyle.Simple, true);
                    break;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Runs after invalidateOptionsMenu in saveRoute and removeRoute, so the star shows filled
     * whenever favoriteRouteId is nonzero.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (favoriteRouteId == 0) {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_star_outline_white));
            } else {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_star_white));
            }
        } catch (Exception e) {

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stores the fields that onCreate reads back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {

            savedInstanceState.putString("mRoute", route);
            savedInstanceState.putString("mTowards", towards);

            savedInstanceState.putInt("mColor", color);
            savedInstanceState.putInt("mOpposite_Color", oppositeColor);
            savedInstanceState.putInt("mDarken_Color", darkenColor);
            savedInstanceState.putInt("mFavoriteRouteId", favoriteRouteId);
            savedInstanceState.putString("mAgency", agency);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a list dialog of directions in the given style. Picking a row sets the toolbar title
     * and loads that direction's stops, and Close dismisses without loading. When isTogglable is
     * set, a second button reopens the dialog in the other style.
     */
    public void showDirectionDialog(DirectionStyle style, boolean isTogglable) {
        try {

            int toggleStringId = R.string.chooseDirectionSimple;

            // With exactly one direction, that direction's short name is loaded with no dialog; a
            // null list skips this shortcut.
            if (directions != null && directions.size() <= 1) {
                final String towards = directions.get(0).getShortName();
                // The pager makes its pages at its first layout; a load delivered before that is lost.
                viewPager.post(new Runnable() {
                    public void run() {
                        loadStops(towards);
                    }
                });
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
            builder.setView(v);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.select_direction));
            // Back presses and outside taps cannot dismiss the dialog; only Close, the toggle or a
            // row choice closes it.
            builder.setCancelable(false);

            final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(StopTabbedActivity.this, R.layout.dialog_list_textview_simple, R.id.txtTitle);

            // Simple mode lists short names, but if any name is under 3 characters it switches to
            // Full.
            if (style == DirectionStyle.Simple) {
                if (shortDirections == null)
                    shortDirections = getDataStore().getTowards(route, agency);
                // The toggle button offers the other style. This label stands unless the loop
                // below falls back to Full, which replaces it.
                toggleStringId = R.string.chooseDirectionFull;
                // Fall back to full names as soon as a short name is too short to be meaningful
                for (Direction direction : shortDirections) {
                    if (direction.getShortName().length() < 3) {
                        listAdapter.clear();
                        style = DirectionStyle.Full;
                        break;
                    } else
                        listAdapter.add(direction.getShortName());
                }
            }

            if (style == DirectionStyle.Full) {
                for (Direction direction : directions) {
                    listAdapter.add(direction.getFullName());
                }
                toggleStringId = R.string.chooseDirectionSimple;
            }

            ListView listView = (ListView) v.findViewById(R.id.list);
            listView.setVisibility(View.VISIBLE);

            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            if (isTogglable) {
                // Captures the style after any fallback, so the button opens the opposite of what
                // is shown. For example, a Simple request that fell back shows full names, and its
                // button asks for Simple.
                final DirectionStyle current = style;

                builder.setPositiveButton(toggleStringId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (current == DirectionStyle.Full)
                            showDirectionDialog(DirectionStyle.Simple, true);
                        else
                            showDirectionDialog(DirectionStyle.Full, true);
                    }
                });
            }

            listView.setAdapter(listAdapter);
            // Row positions line up with this list: Simple rows were added from shortDirections
            // and Full rows from directions, in the same order.
            final List<Direction> shown = style == DirectionStyle.Full ? directions : shortDirections;
            final AlertDialog dialog = builder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    try {
                        // The click position is looked up in the list whose names the rows show.
                        toolbar.setTitle(route + " - " + shown.get(position).getShortName());
                    } catch (Exception e) {
                    }

                    // Both styles load by short name, so a Full row still passes its direction's
                    // short name to loadStops.
                    loadStops(shown.get(position).getShortName());

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }
}
