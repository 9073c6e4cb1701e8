package com.mellavio.citytransit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.Prefs.PrefKey;
import com.mellavio.citytransit.Util.UiUtils;

/**
 * Screen listing feedback, rating, social, share and more-apps links plus a launch counter; every
 * click also records an analytics event under "Button"/"Navigation".
 */
public class AboutFragment extends StopFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Wires click handlers on views found through p(), so it must run after the view is inflated;
     * any lookup failure stops the remaining wiring silently because the whole body shares one
     * catch.
     */
    public void loadAd() {
        try {
            p().findViewById(R.id.txtFeeback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.sendFeedback(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Feedback");
                }
            });

            p().findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.rateApp(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Like");
                }
            });

            p().findViewById(R.id.txtTwitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openTwitter(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Twitter");
                }
            });

            p().findViewById(R.id.txtFacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openFacebook(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Facebook");
                }
            });

            p().findViewById(R.id.txtShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.shareApp(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Share");
                }
            });

            p().findViewById(R.id.txtMoreApps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.showMoreApps(i());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About More Apps");
                }
            });

            // Shows the stored launch count as text; the preference read here is only displayed,
            // never incremented in this class.
            UiUtils.findTextView(i(), R.id.txtCounter).setText("App Launched: " + Prefs.getInt(h(), PrefKey.COUNTER) + " times");

            p().findViewById(R.id.lblAuthor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openAuthorPage(h());
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Base call runs first so the view hierarchy is ready before handlers are attached.
        super.d(savedInstanceState);

        try {
            loadAd();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void q() {
        super.q();

        // Title and screen tracking failures are swallowed so resuming never crashes this screen.
        try {
            setToolbarTitleRes(R.string.about);
            trackScreen("About Fragment");
        } catch (Exception ignored) {
        }
    }
}
