/*
 * Lets the user buy or re-check a remove-ads in-app product through the in-app billing service,
 * and stores the result as a premium flag in both Prefs and App. onCreate binds the service, and
 * the connection callback fills billingService, which both click handlers call through. loadAd
 * reads the product id and wires the remove-ads, re-check and invite rows. pauseAd makes a random
 * payload, looks up the product and starts the buy flow with request code 1001. onActivityResult
 * accepts the result only if both product and payload match. The payload is kept across recreation
 * in the saved state.
 */
package com.mellavio.citytransit.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.StopFragment;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFragment extends StopFragment {

	private IInAppBillingService billingService;
	private String productId;
	private String developerPayload;

	private View removeAdsLayout;
	private View reCheckLayout;

	/**
	 * billingService is non-null only between onServiceConnected and onServiceDisconnected; a
	 * click before binding completes throws inside the handlers and lands in their catch blocks.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			billingService = IInAppBillingService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	// Looks up the remove-ads product and launches its purchase flow (billing API version 3)
	private void pauseAd() {
		try {
			// A new payload is made for each attempt, and onActivityResult rejects purchase data
			// whose developerPayload differs from it.
			developerPayload = UUID.randomUUID().toString();

			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(productId);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			// API version 3 with item type "inapp"; a RESPONSE_CODE of 0 is the billing API's
			// success code, and any other code ends the method silently.
			Bundle skuDetails = billingService.getSkuDetails(3, getActivity().getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");

			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					object.getString("price");
					// Only the details entry for this product launches the buy flow; other entries
					// are skipped.
					if (sku.equals(productId)) {
						Bundle buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(), sku,
								"inapp", developerPayload);
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						// 1001 is the request code onActivityResult checks; the three zeros are
						// the flags mask, flags values and extra flags.
						getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
								Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a null billingService or a missing DETAILS_LIST, shows the
			// same server error toast.
			UiUtils.showToast(getContext(), R.string.server_error);
		}

	}

	// Checks the owned purchases for the remove-ads product
	private void resumeAd() {
		try {
			// A null continuation token asks for the first page of owned items, and only that page
			// is searched.
			Bundle ownedItems = billingService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				if (ownedSkus != null && ownedSkus.size() > 0) {

					for (int i = 0; i < ownedSkus.size(); ++i) {
						String purchaseData = ownedSkus.get(i);

						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");

						// The first owned entry for this product restores premium and returns, so
						// the no-purchase branch below never runs.
						if (sku.equals(productId)) {

							Prefs.putBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM, true);
							App.setPremium(true);
							UiUtils.showPurchaseSuccessDialog(getActivity());

							return;
						}
					}
				}
			}
		} catch (RemoteException e) {

		} catch (Exception e) {

		}
		// Reached when nothing matched or any step threw; premium earned through an invite is
		// kept, otherwise the premium flag is cleared in both places.
		try {
			UiUtils.showToast(getContext(), R.string.no_purchase);
			if (!Prefs.getBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM_INVITE)) {
				App.setPremium(false);
				Prefs.putBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM, false);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_purchase, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String payload = jo.getString("developerPayload");

					// Both checks must pass: a result for this product that carries the payload of
					// an earlier attempt is treated as a payment error.
					if (sku.equals(productId) && payload.equals(developerPayload)) {

						Prefs.putBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM, true);
						App.setPremium(true);
						UiUtils.showPurchaseSuccessDialog(getActivity());

						return;
					}
				} catch (JSONException e) {

				} catch (Exception e) {

				}
			}

			// A cancelled flow, unparsable data or a mismatch all end here, with the same invite
			// rule as resumeAd.
			try {
				UiUtils.showToast(getContext(), R.string.payment_error);
				if (!Prefs.getBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM_INVITE)) {
					App.setPremium(false);
					Prefs.putBoolean(getContext(), Prefs.PrefKey.IS_PREMIUM, false);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// Binding is asynchronous, so billingService stays null until onServiceConnected runs;
			// the package is set so the intent targets the store's billing service.
			getActivity().bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {

		}
	}

	/**
	 * productId must be set here before either click handler runs, since both compare against it;
	 * premium users lose the remove-ads row but can still re-check.
	 */
	public void loadAd() {
		try {
			productId = getString(R.string.purchaseid_remove_ads);

			removeAdsLayout = getView().findViewById(R.id.linearRemoveAds);

			if (App.isPremium) {
				removeAdsLayout.setVisibility(View.GONE);
			} else {
				removeAdsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pauseAd();
					}
				});

			}

			reCheckLayout = getView().findViewById(R.id.linearReCheck);
			reCheckLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resumeAd();
				}
			});

			getView().findViewById(R.id.linearInvite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtils.openCommonActivity(getActivity(), "invite");
				}
			});

		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before loadAd so a purchase result arriving after recreation is compared
			// with the payload of the attempt that started it.
			developerPayload = savedInstanceState.getString("mTime");
		}
		loadAd();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("mTime", developerPayload);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setToolbarTitleRes(R.string.purchase);
			trackScreen("Purchase Fragment");
		} catch (Exception ex) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Unbinds only while connected; before onServiceConnected, or after a disconnect, the
			// binding is left in place.
			if (billingService != null) {
				getActivity().unbindService(billingConnection);
			}
		} catch (Exception ex) {

		}
	}
}
