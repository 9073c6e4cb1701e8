/*
 * Shows routes loaded on a background thread from the data store, filtered by a search box, with a
 * popup that saves a route. onActivityCreated calls setupViews, which chooses a list or two-column
 * grid, creates the adapter, then wires search and starts LoadRoutesTask. The task result fills
 * the adapter, and taps open stop details through MainActivity. onDestroyView drops view
 * references and loadTask, so the next view creation can start a new load.
 */
package com.mellavio.citytransit.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellavio.citytransit.Activity.MainActivity;
import com.mellavio.citytransit.Adapter.MainFeedAdapter;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteFragment extends StopFragment {

	public EditText searchBox;
	public ImageView clearButton;

	private RecyclerView routeList;
	private MainFeedAdapter routeAdapter;
	private MainFeedAdapter.OnItemClickListener itemClickListener;

	/**
	 * Non-null while a load is pending; loadRoutes starts no second task until showRoutes or
	 * onDestroyView clears it.
	 */
	private LoadRoutesTask loadTask;

	private class LoadRoutesTask extends AsyncTask<Void, Void, List<FeedItem>> {

		/**
		 * Runs on the background thread; any exception yields null, which showRoutes treats as
		 * nothing to show.
		 */
		protected List<FeedItem> fetchRoutes(Void... args) {

			List<FeedItem> routes = null;

			try {
				routes = getDataStore().getRoutesByMode();
			} catch (Exception e) {

			}
			return routes;
		}

		/**
		 * Runs on the UI thread through onPostExecute; loadTask is cleared first so a later load
		 * can start even when routes is null.
		 */
		protected void showRoutes(List<FeedItem> routes) {
			super.onPostExecute(routes);

			loadTask = null;

			if (routes != null) {
				try {
					// An empty result leaves whatever items the adapter already holds.
					if (routes.size() > 0) {
						routeAdapter.setItems(routes);
						routeAdapter.setAllItems(routes);
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		protected List<FeedItem> doInBackground(Void... args) {
			return fetchRoutes(args);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<FeedItem> routes) {
			showRoutes(routes);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_route, container, false);
	}

	/**
	 * Only action_save is handled; the snackbar, refresh and tracking run only when saveRoute
	 * returns true, and every click returns true to mark it handled.
	 */
	private void showRouteMenu(View v, final Route route) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.getMenuInflater().inflate(R.menu.popup_route, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				try {
					if (item.getItemId() == R.id.action_save) {
						if (getDatabase().saveRoute(route)) {
							UiUtils.showSnackbar(routeList, R.string.route_saved);
							((MainActivity) getActivity()).refreshCurrentFragment();

							UiUtils.trackEvent(getApp(), "Function", "Button", "Route Saved");
						}
					}
				} catch (Exception ex) {

				}

				return true;
			}
		});
		popupMenu.show();
	}

	public void setupViews() {
		try {
			routeList = UiUtils.findRecyclerView(getActivity(), R.id.listRoutes);
			routeList.setHasFixedSize(true);

			// One column only for a portrait phone; a tablet in either orientation, or a phone in
			// landscape, gets the two-column grid.
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& !UiUtils.isTablet(getContext())) {
				routeList.setLayoutManager(new LinearLayoutManager(getContext()));
			} else {
				try {
					final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
					routeList.setLayoutManager(layoutManager);
					// Static items span the full row
					layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// After onDestroyView routeAdapter is null, the call throws, and the
							// row falls back to a span of 1.
							try {
								if (routeAdapter.isStaticItem(position)) {
									return layoutManager.getSpanCount();
								}
							} catch (Exception e) {

							}
							return 1;
						}
					});

				} catch (Exception ex) {

				}

			}

			itemClickListener = new MainFeedAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(FeedItem item, View view) {
					// A tap on the row's popup icon opens the save menu; a tap anywhere else opens
					// stop details.
					if (view.getId() == R.id.popup_menu_route) {
						showRouteMenu(view, item.getRoute());
					} else {
						Route route = item.getRoute();

						((MainActivity) getActivity()).openStopDetails(route);
					}
				}
			};
			routeAdapter = new MainFeedAdapter(new ArrayList<FeedItem>(), itemClickListener);
			routeList.setAdapter(routeAdapter);

			// Search and loading come after the adapter exists, since both use routeAdapter.
			setupSearch();
			loadRoutes();

			if (!UiUtils.isAfterKitKat()) {
				getView().findViewById(R.id.preLolipopBorder).setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	// Filters the route list as the search text changes
	private void setupSearch() {

		try {
			searchBox = UiUtils.findEditText(getActivity(), R.id.txtSearch);
			searchBox.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The check covers text events arriving after onDestroyView has cleared the
					// adapter.
					if (routeAdapter != null)
						routeAdapter.filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		} catch (Exception ex) {

		}

	}

	// Starts loading the routes unless a load is already running
	private void loadRoutes() {

		try {
			if (loadTask == null) {
				loadTask = new LoadRoutesTask();
				// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
				// waiting on the default serial executor.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception ex) {

			// Clearing the field lets a later call try again.
			loadTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Nulling loadTask does not cancel a running task; it lets the next setupViews start a
			// fresh load.
			routeAdapter = null;
			loadTask = null;
			routeList = null;
			itemClickListener = null;
			searchBox = null;
			clearButton = null;
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			trackScreen("Route Fragment");
		} catch (Exception ex) {

		}

	}

}
