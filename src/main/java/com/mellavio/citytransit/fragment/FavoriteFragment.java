/*
 * Lists the user's favorite stops and routes from the local database in a RecyclerView, followed
 * by a service-alert section that comes either from an agency alert feed or from a tweet timeline.
 * onResume starts LoadFavoritesTask, whose onPostExecute fills the adapter and then calls
 * loadServiceAlerts, so alerts are appended after the favorites. Popup menus on each item rename
 * or delete stops and delete routes, and every successful change calls loadFavorites again,
 * directly or through reloadOnUiThread. loadTask and tweetTask double as guards against starting a
 * second run while one is in flight. The Twitter id and availability flag come from saved state or
 * preferences in onActivityCreated and are written back in onSaveInstanceState.
 */
package com.mellavio.citytransit.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Adapter.MainFeedAdapter;
import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Model.Tweet;
import com.mellavio.transitprediction.TweetThread;
import com.mellavio.transitprediction.task.AlertTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FavoriteFragment extends StopFragment {
    /**
     * recyclerView and adapter are created in setupViews and set to null in onDestroyView;
     * callbacks that arrive after that reach null, and the resulting exceptions are swallowed by
     * their catch blocks.
     */
    private RecyclerView recyclerView;
    private MainFeedAdapter adapter;

    // Favorites task
    private LoadFavoritesTask loadTask;

    // Twitter
    private String twitterId;
    /**
     * Defaults to true until onActivityCreated restores it from saved state or preferences.
     */
    private Boolean twitterAvailable = true;
    /**
     * tweetTask is non-null only while a tweet fetch is running; items and lastUpdate cache the
     * first tweet result so loadTweets can reuse it within five minutes.
     */
    private TweetThread tweetTask;
    private List<FeedItem> items;
    private Date lastUpdate;

    // Alert
    private AlertTask alertTask;

    /**
     * Only the delete action does anything, but every menu click is reported as handled by
     * returning true; the database delete runs on the calling thread.
     */
    private void showRoutePopup(View view, final Route route) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.route_popup_remove, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    // A false return from deleteRoute leaves the list as it is and shows no
                    // snackbar.
                    if (getDatabase().deleteRoute(route.getId())) {
                        UiUtils.showSnackbar(recyclerView, R.string.route_removed);
                        loadFavorites();
                        UiUtils.trackEvent(getApp(), "Function", "Button", "Route Removed");
                    }
                }

                return true;
            }
        });


        popup.show();
    }

    private void showStopPopup(View view, final VehicleInfo stop) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.getMenuInflater().inflate(R.menu.popup_stop, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The action is chosen by comparing the item title with the rename string, so
                    // any other menu entry leads to the delete confirmation.
                    if (item.getTitle().equals(getString(R.string.rename))) {
                        renameStop(stop);
                    } else {
                        confirmStopDelete(stop);
                    }

                    return true;
                }
            });

            popup.show();
        } catch (Exception ignored) {
        }
    }

    private void renameStop(final VehicleInfo stop) {
        try {
            UiUtils.showStopNameDialog(getActivity(), "", 0, stop.getStopName(), true, new UiUtils.SaveCallback() {
                @Override
                public void onSave(DialogInterface dialog, int which, final EditText txtTitle) {
                    // Database update runs off the UI thread; the snackbar for an empty name and
                    // the reload are posted back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Trimming makes a name of only spaces count as empty: "  "
                                // becomes "" and only the snackbar is shown, with no database
                                // update.
                                String title = txtTitle.getText().toString().trim();

                                if (title.length() == 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showSnackbar(recyclerView, R.string.stopNameRequired);
                                        }
                                    });
                                } else {
                                    getDatabase().renameFavorite(stop.getId(), title);
                                    reloadOnUiThread();
                                    UiUtils.trackEvent(getApp(), "Function", "Button", "Stop Updated");
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The "ttc" check runs before "mbta", and only an agency matching neither falls back to
     * tweets, and then only when twitterAvailable is true. If App.agency is null, contains throws,
     * the exception is swallowed and nothing loads.
     */
    private void loadServiceAlerts() {
        try {
            if (App.agency.contains("ttc")) {
                loadAlerts("ttc");
            } else if (App.agency.contains("mbta")) {
                loadAlerts("mbta");
            } else if (twitterAvailable) {
                loadTweets(twitterId);
            }
        } catch (Exception ignored) {
        }
    }

    private void confirmStopDelete(final VehicleInfo stop) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            // Not cancelable, so the dialog closes only through the yes or no button.
            builder.setCancelable(false);
            builder.setMessage(R.string.stop_delete_message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The delete runs on a worker thread; the reload, the analytics
                                // event and the snackbar follow only when the database reports
                                // success.
                                if (getDatabase().deleteFavorite(stop.getId())) {
                                    reloadOnUiThread();
                                    UiUtils.trackEvent(getApp(), "Function", "Button", "Stop Removed");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.showSnackbar(recyclerView, R.string.stopDeleted);
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            });

            // set button
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel the dialog
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } catch (Exception ex) {
        }
    }

    /**
     * Serves the cached tweet items when they are under five minutes old; otherwise it starts one
     * TweetThread asking for 20 tweets, but only when the network is up and no fetch is already
     * running.
     */
    private void loadTweets(final String twitterId) {
        try {
            if (items != null && adapter != null) {
                long second = 1000;
                long minute = second * 60;
                long hour = minute * 60;

                Date currDate = new Date();
                long diff = currDate.getTime() - lastUpdate.getTime();
                // The elapsed time is split into whole hours and leftover minutes, and reuse needs
                // hours 0 and minutes below 5: 299000 ms gives 0 h 4 min and reuses; 300000 ms
                // gives 0 h 5 min and refetches; 3900000 ms gives 1 h 5 min and refetches.
                long hours = diff / hour;
                long minutes = (diff % hour) / minute;

                if (hours == 0 && minutes < 5) {
                    adapter.addItems(items);
                    return;
                }
            }


            // A non-null tweetTask means a fetch is already in flight, so a second call while it
            // runs does nothing.
            if (UiUtils.isNetworkAvailable(getContext()) && this.tweetTask == null) {
                this.tweetTask = new TweetThread(twitterId, 20, new TweetThread.TweetCallback() {
                    @Override
                    public void onError(Exception ex) {
                        // Clearing tweetTask on error releases the guard, so the next favorites
                        // reload can try again.
                        tweetTask.cancel();
                        tweetTask = null;
                    }

                    @Override
                    public void onTweets(List<Tweet> tweets) {
                        try {
                            final List<FeedItem> feedItems = new ArrayList<>();

                            for (Tweet item : tweets) {
                                feedItems.add(new FeedItem(item, 7));
                            }

                            // The section header is inserted at index 0 so it comes before the
                            // tweets.
                            feedItems.add(0, new FeedItem(getString(R.string.service_alerts), 4));

                            // items is assigned only while it is null, so the cache and lastUpdate
                            // keep the first successful fetch.
                            if (items == null) {
                                items = feedItems;
                                lastUpdate = new Date();
                            }

                            // The adapter change is posted through runOnUiThread so the
                            // RecyclerView is changed only from the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (adapter != null) {
                                            adapter.addItems(feedItems);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block releases the tweetTask guard whether or not the
                            // conversion succeeded.
                            tweetTask.cancel();
                            tweetTask = null;
                        }
                    }
                });

                this.tweetTask.execute();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates and starts a new AlertTask on the thread pool on every call, passing the subdomain,
     * 16 and the device language; without a network it does nothing.
     */
    private void loadAlerts(String subdomain) {
        try {
            if (UiUtils.isNetworkAvailable(getContext())) {
                alertTask = new AlertTask(subdomain, 16, Locale.getDefault().getLanguage(), new AlertTask.AlertCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onAlerts(List<Alert> alerts) {
                        try {
                            alertTask = null;

                            // A null or empty alert list adds no items, but the toolbar progress
                            // bar is still hidden below.
                            if (alerts != null && alerts.size() > 0) {
                                List<FeedItem> feedItems = new ArrayList<>();

                                for (Alert alert : alerts) {
                                    // Layout 1 alerts become full alert items; layout 2 alerts
                                    // contribute only their title, as the same item kind used for
                                    // the section header; alerts with any other layout are
                                    // dropped.
                                    if (alert.getLayout() == 1) {
                                        feedItems.add(new FeedItem(alert, 14));
                                    } else if (alert.getLayout() == 2) {
                                        feedItems.add(new FeedItem(alert.getTitle(), 4));
                                    }
                                }

                                feedItems.add(0, new FeedItem(getString(R.string.service_alerts), 4));

                                if (adapter != null) {
                                    adapter.addItems(feedItems);
                                }
                            }

                            getActivity().findViewById(R.id.progressbarToolbar).setVisibility(View.INVISIBLE);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });

                alertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    public void setupViews() {
        try {
            recyclerView = UiUtils.findRecyclerView(getActivity(), R.id.listFavorite);
            recyclerView.setHasFixedSize(true);

            // Only a phone in portrait gets a single-column list; landscape, or any tablet, gets a
            // two-column grid.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !UiUtils.isTablet(getContext())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                try {
                    final GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
                    recyclerView.setLayoutManager(layout);

                    layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                // Static items take the full row and other items one column: with
                                // spanCount 2 a static item spans 2, so two favorites sit side by
                                // side beneath it. If the adapter is null, the call throws and the
                                // span falls back to 1.
                                return adapter.isStaticItem(position) ? layout.getSpanCount() : 1;
                            } catch (Exception ex) {
                                return 1;
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }

            // The adapter starts empty; LoadFavoritesTask fills it later.
            adapter = new MainFeedAdapter(new ArrayList<FeedItem>(), new MainFeedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FeedItem item, View view) {
                    try {
                        // The got-it button removes the item at position 0 and sets HELP_FAVORITE
                        // to false.
                        if (view.getId() == R.id.btnGotit) {
                            adapter.removeItem(0);
                            Prefs.putBoolean(getContext(), PrefKey.HELP_FAVORITE, false);
                        } else if (item.getKind() == 0) {
                            if (view.getId() == R.id.popup_menu_route) {
                                showStopPopup(view, item.getVehicle());
                            } else {
                                UiUtils.openPredictionActivity(getActivity(), item.getVehicle());
                            }
                        } else if (item.getKind() == 3) {
                            if (view.getId() == R.id.popup_menu_route) {
                                showRoutePopup(view, item.getRoute());
                            } else {
                                Route route = item.getRoute();
                                ((MainActivity) getActivity()).openStopDetails(route);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            recyclerView.setAdapter(adapter);

            adapter.setContext(getContext());
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets worker threads request a reload: loadFavorites creates and starts an AsyncTask, which
     * has to be done on the main thread.
     */
    private void reloadOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadFavorites();
            }
        });
    }

    public void loadFavorites() {
        try {
            // Only one load runs at a time; a call made while a load is running is dropped, not
            // queued.
            if (loadTask == null) {
                loadTask = new LoadFavoritesTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ignored) {
            // Resetting the field keeps a failed start from blocking every later load.
            loadTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Saved state takes precedence, so a recreated fragment keeps the values it had;
            // preferences are read only when there is no saved state.
            if (savedInstanceState != null) {
                this.twitterId = savedInstanceState.getString("mTwitterId");
                this.twitterAvailable = savedInstanceState.getBoolean("mTwitterAvailable");
            } else {
                this.twitterId = Prefs.getString(getContext(), PrefKey.TWITTER_ID);
                this.twitterAvailable = Prefs.getBoolean(getContext(), PrefKey.TWITTER_AVAILABLE);
            }

            setupViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (recyclerView != null) {
                recyclerView = null;
            }

            // Clearing loadTask lets a new view start its own load even if an old task is still
            // running; that task's onPostExecute then finds the adapter null and its exception is
            // swallowed.
            loadTask = null;
            adapter = null;

            if (tweetTask != null) {
                tweetTask.cancel();
                tweetTask = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putString("mTwitterId", twitterId);
            // These keys must match the ones read in onActivityCreated.
            outState.putBoolean("mTwitterAvailable", twitterAvailable);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Favorites reload on every resume, so changes made elsewhere appear when the user
            // returns.
            loadFavorites();
            trackScreen("Favorite Fragment");
        } catch (Exception ignored) {
        }
    }

    private class LoadFavoritesTask extends AsyncTask<Void, Void, List<FeedItem>> {
        @Override
        protected List<FeedItem> doInBackground(Void... voids) {
            // Runs on a background thread; the result is applied to the adapter in onPostExecute
            // on the main thread.
            return getDatabase().getFavorites();
        }

        @Override
        protected void onPostExecute(List<FeedItem> items) {
            super.onPostExecute(items);

            try {
                // Cleared first, so the guard is released even if the rest of this method throws.
                loadTask = null;

                // A null or empty result replaces the list with a single placeholder item.
                if (items == null || items.size() <= 0) {
                    adapter.clearItems();
                    adapter.addItem(new FeedItem(8));
                } else {
                    adapter.setItems(items);
                }

                // Alerts are loaded after every favorites load, including the reloads that follow
                // an edit.
                loadServiceAlerts();
            } catch (Exception ignored) {
            }
        }
    }
}
