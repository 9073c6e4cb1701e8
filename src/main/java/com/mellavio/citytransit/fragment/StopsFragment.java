/*
 * Shows a list of stops supplied from outside through setStops, colored with the value given to
 * newInstance, with a search action that filters by name. onActivityCreated restores the color,
 * then setupViews builds the list, adapter and a visible progress bar. The progress bar stays up
 * until setStops delivers items. A tap opens predictions for the stop, looking it up first when
 * the item has no stop id.
 */
package com.mellavio.citytransit.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellavio.citytransit.Adapter.MainFeedAdapter;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.Util.recycler.DividerItemDecoration;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.VehicleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopsFragment extends StopFragment {

	/**
	 * Set only by newInstance and the saved state; a system-recreated instance without saved state
	 * has 0.
	 */
	private int color;
	private RecyclerView stopList;
	private MainFeedAdapter stopAdapter;
	private ProgressBar progressBar;

	public static StopsFragment newInstance(int color) {

		StopsFragment stopFragment = new StopsFragment();
		stopFragment.color = color;

		return stopFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stops, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.fragment_stop, menu);
			final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					if (stopAdapter != null) {
						// The query is lowercased with the default locale and trimmed, so " Main
						// St " filters as "main st"; returning false leaves the SearchView's
						// default handling in place.
						stopAdapter.filterByName(query.toLowerCase(Locale.getDefault()).trim());
					}
					return false;
				}
			});
		} catch (Exception ex) {

		}
	}

	/**
	 * Items passed before setupViews or after onDestroyView are dropped, not queued, because
	 * stopAdapter is null then.
	 */
	public void setStops(List<FeedItem> feedItems) {
		try {
			if (stopAdapter != null) {
				stopAdapter.setItems(feedItems);
				stopAdapter.setAllItems(feedItems);

				if (progressBar != null) {
					// INVISIBLE hides the bar but keeps its layout space.
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception ex) {

		}
	}

	public void setupViews() {
		try {
			stopList = UiUtils.findRecyclerView(getActivity(), R.id.list_stops);
			stopList.setHasFixedSize(true);
			stopList.setLayoutManager(new LinearLayoutManager(getContext()));
			stopList.addItemDecoration(new DividerItemDecoration(getContext(), null));

			stopAdapter = new MainFeedAdapter(new ArrayList<FeedItem>(), new MainFeedAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(FeedItem item, View view) {
					// Without a stop id the full stop is looked up first
					if (item.getVehicle().getStopId() == null) {
						VehicleInfo vehicleInfo = getDataStore().findStop(item.getVehicle());

						UiUtils.openPredictionActivity(getActivity(), vehicleInfo);
					} else {
						UiUtils.openPredictionActivity(getActivity(), item.getVehicle());
					}
				}
			}, color);

			stopList.setAdapter(stopAdapter);

			progressBar = UiUtils.findProgressBar(getActivity(), R.id.progressBar);
			// Stays visible until setStops delivers items.
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (savedInstanceState != null) {
				// Restored before setupViews because the adapter takes the color only at
				// construction.
				color = savedInstanceState.getInt("mColor");
			}

			setupViews();

		} catch (Exception ex) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			stopAdapter = null;
			stopList = null;
			progressBar = null;
		} catch (Exception ex) {

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putInt("mColor", color);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			trackScreen("Stops Fragment");
		} catch (Exception ex) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
