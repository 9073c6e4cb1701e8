/*
 * Shows a static about screen whose links send feedback email, open the store listing, social
 * pages, sharing, the developer site and a website, and shows how many times the app has launched.
 * onCreateView inflates the layout, onActivityCreated wires the links once the view exists, and
 * onResume sets the toolbar title and records a screen view. Each link click except the author
 * label also records an analytics event in the "Button"/"Navigation" category.
 */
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
 * Keeps no state of its own; getApp, setToolbarTitleRes and trackScreen come from StopFragment.
 */
public class AboutFragment extends StopFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Wires click handlers on views found through getView(), so it must run after the view is inflated;
     * any lookup failure stops the remaining wiring silently because the whole body shares one
     * catch.
     */
    public void setupViews() {
        try {
            getView().findViewById(R.id.txtFeeback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.sendFeedbackEmail(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Feedback");
                }
            });

            getView().findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openAppStoreListing(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Like");
                }
            });

            getView().findViewById(R.id.txtTwitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openTwitterPage(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Twitter");
                }
            });

            getView().findViewById(R.id.txtFacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openFacebookPage(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Facebook");
                }
            });

            getView().findViewById(R.id.txtShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.shareApp(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About Share");
                }
            });

            getView().findViewById(R.id.txtMoreApps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openDeveloperSite(getActivity());
                    UiUtils.trackEvent(getApp(), "Button", "Navigation", "About More Apps");
                }
            });

            // The count is read from the COUNTER preference once, at setup, so it does not change
            // while the screen stays open; a stored 12 shows "App Launched: 12 times". The view is
            // found through the activity rather than getView(), so the id has to be present in the
            // activity's hierarchy.
            UiUtils.findTextView(getActivity(), R.id.txtCounter).setText("App Launched: " + Prefs.getInt(getContext(), PrefKey.COUNTER) + " times");

            // Unlike the other links, the author label opens a website without recording an
            // analytics event.
            getView().findViewById(R.id.lblAuthor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openWebsite(getContext());
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupViews is called here because getView() returns a view only after onCreateView has
        // returned.
        super.onActivityCreated(savedInstanceState);

        try {
            setupViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The title and screen tracking are applied on every resume, not only when the
            // fragment is first created.
            setToolbarTitleRes(R.string.about);
            trackScreen("About Fragment");
        } catch (Exception ignored) {
        }
    }
}
