/*
 * Shows a web page for the url given to newInstance, with fixed query parameters appended once,
 * toolbar progress and title driven by page events, and a bundled error page shown when offline or
 * when the main page fails. onActivityCreated extends the url, replaces it with the saved one on
 * recreation, then loadPage configures the WebView and loads it. Long presses are consumed.
 */
package com.mellavio.citytransit.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.StopFragment;

public class WebViewFragment extends StopFragment {

	private String url;
	private WebView webView;
	/**
	 * False on a new instance and set once the parameters are appended.
	 */
	private boolean paramsAdded;

	public static WebViewFragment newInstance(String url) {

		WebViewFragment webviewFragment = new WebViewFragment();
		webviewFragment.url = url;

		return webviewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	public void loadPage() {
		try {
			// The layout's root view must itself be the WebView; otherwise the cast throws and
			// nothing loads.
			webView = (WebView) getView();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					try {
						// The page title replaces the resource title set in onResume once loading
						// finishes.
						setToolbarTitle(view.getTitle());
						getActivity().findViewById(R.id.progressbarToolbar).setVisibility(View.GONE);
					} catch (Exception ex) {

					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					try {
						getActivity().findViewById(R.id.progressbarToolbar).setVisibility(View.VISIBLE);
					} catch (Exception ex) {

					}
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					// Only a failed page shows the error page; a failed image or script does not.
					if (request.isForMainFrame())
						view.loadUrl("file:///android_asset/error.html");
				}

				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request,
						WebResourceResponse errorResponse) {
					super.onReceivedHttpError(view, request, errorResponse);
					// An HTTP error status on the page itself, such as 404, shows the error page;
					// one on an image or script is ignored.
					if (request.isForMainFrame())
						view.loadUrl("file:///android_asset/error.html");
				}
			});

			webView.setLongClickable(false);
			webView.setHapticFeedbackEnabled(false);
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press, so no selection or context menu
					// appears.
					return true;
				}
			});

			if (UiUtils.isNetworkAvailable(getContext())) {
				webView.loadUrl(url);
			} else {
				webView.loadUrl("file:///android_asset/error.html");
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			// A view made again from the back stack keeps this fragment, whose url has the
			// parameters already.
			if (!paramsAdded) {
				// "/page" becomes "/page?name=…" and "/page?id=1" becomes "/page?id=1&name=…".
				if (url.contains("?")) {
					url += "&";
				} else {
					url += "?";
				}

				url += "name=citytransit&agency=" + App.agency + "&version=16&bgColor=%231395BA";
				paramsAdded = true;
			}

		} catch (Exception ex) {

		}

		// A system-recreated instance has a null url, so the block above throws and is caught; the
		// saved url, which already carries the parameters, then replaces it.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("mUrl");
		}

		loadPage();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("mUrl", url);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Shown until onPageFinished sets the page's own title.
			setToolbarTitleRes(R.string.update);
			trackScreen("Webview Fragment");
		} catch (Exception ex) {

		}
	}
}
