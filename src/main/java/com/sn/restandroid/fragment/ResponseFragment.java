/*
 * Displays the result of a finished request and shows ads around it. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy; each RequestFinishEvent fills the status
 * code, network time, collapsible headers and body, pretty-printing JSON parts with two-space
 * indentation and loading the body into a WebView. The progress dialog carried by the event is
 * dismissed by the WebViewClient once the page finishes loading. A banner loads unless the
 * "Ads_Show_Remove" preference is true, and an interstitial is shown after a stored counter of
 * finished requests passes a threshold.
 */
package com.sn.restandroid.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sn.restandroid.R;
import com.sn.restandroid.utils.RequestFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFragment extends Fragment {

    private TextView textViewCode;
    private TextView textViewTime;
    private TextView textViewHeaders;
    private TextView textViewClickHeader;
    private WebView webViewResponse;
    private View fragmentView;
    /**
     * Stays null when ads are removed; showAdIfRelevant checks for null before using it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced by each event's dialog and dismissed by the WebViewClient after the body has
     * rendered.
     */
    private ProgressDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; with the retained instance the subscription
        // outlives view recreation.
        EventBus.getDefault().register(this);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_response, container, false);

        initViews();

        // A true flag detaches the banner and never creates the interstitial; a missing key or
        // false loads both.
        SharedPreferences prefs = getActivity().getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        if (prefs.contains("Ads_Show_Remove") && prefs.getBoolean("Ads_Show_Remove", false))
            removeAds();
        else initAds();

        return fragmentView;
    }

    /**
     * Removing the banner from its parent frees its space; fragmentView must already be inflated.
     */
    public void removeAds() {
        AdView mAdView = fragmentView.findViewById(R.id.adView);
        ViewGroup parent = (ViewGroup) mAdView.getParent();
        parent.removeView(mAdView);
    }


    private void initAds() {
        AdView mAdView = fragmentView.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        // Loading the interstitial now gives it time to be ready by the time the counter threshold
        // is reached.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initViews() {
        textViewCode = fragmentView.findViewById(R.id.textViewCode);
        textViewTime = fragmentView.findViewById(R.id.textViewTime);
        textViewHeaders = fragmentView.findViewById(R.id.textHeaders);
        textViewHeaders.setVisibility(View.GONE);
        textViewClickHeader = fragmentView.findViewById(R.id.textClickHeaders);

        textViewClickHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only when the headers text is non-empty, so headers stay hidden
                // until a response fills them.
                boolean isShowing = textViewHeaders.getVisibility() == View.VISIBLE & !String.valueOf(textViewHeaders.getText()).isEmpty();
                if (isShowing) {
                    textViewHeaders.setVisibility(View.GONE);
                } else if (textViewHeaders.getVisibility() == View.GONE & !String.valueOf(textViewHeaders.getText()).isEmpty()) {
                    textViewHeaders.setVisibility(View.VISIBLE);
                }
            }
        });

        webViewResponse = fragmentView.findViewById(R.id.webViewResponse);

        webViewResponse.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the current event's dialog is closed, and only if it is still on screen.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RequestFinishEvent event) {

        // Ad counting happens only for events marked done; ad errors are caught and printed so the
        // response still displays.
        if (event != null && event.isDone()) {
            incrementAdCount();
            try {
                showAdIfRelevant();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialog = event.getDialog();
        if (dialog != null) dialog.setMessage(getActivity().getString(R.string.loading_response));

        Object responseObject = event.getRequestResponse();
        // A null response clears the old values; String.valueOf then yields "null", which
        // JSONObject rejects, so the catch loads an empty body.
        if (responseObject == null) {
            textViewCode.setText("");
            textViewTime.setText("");
            textViewHeaders.setText("");
        }

        // Body shown when parsing fails: empty for no response, "PARSE ERROR" otherwise.
        String dataToDisplay = responseObject == null ? "" : "PARSE ERROR";

        try {
            // The response must be a JSON object whose keys come from string resources for status
            // code, time, headers and data.
            JSONObject jsonObject = new JSONObject(String.valueOf(responseObject));
            textViewCode.setText(jsonObject.get(getActivity().getString(R.string.statusCode)).toString());
            textViewTime.setText(jsonObject.get(getActivity().getString(R.string.networkTimeMs)).toString());

            String headerToDisplay;

            try {
                // Headers that parse as a JSON object are indented; anything else, for example a
                // plain string, is shown raw.
                headerToDisplay = new JSONObject(jsonObject.get(getActivity().getString(R.string.headers_all_small)).toString()).toString(2);
            } catch (Exception ex) {
                headerToDisplay = String.valueOf(jsonObject.get(getActivity().getString(R.string.headers_all_small)));
            }

            try {
                // An array or plain-text body fails this parse and falls back to its raw string
                // form.
                dataToDisplay = new JSONObject(jsonObject.get(getActivity().getString(R.string.data_all_small)).toString()).toString(2);
            } catch (Exception ex) {
                dataToDisplay = String.valueOf(jsonObject.get(getActivity().getString(R.string.data_all_small)));
            }

            textViewHeaders.setText(headerToDisplay);
            webViewResponse.loadDataWithBaseURL("", dataToDisplay, "application/json", "UTF-8", "");
        } catch (JSONException e) {
            webViewResponse.loadDataWithBaseURL("", dataToDisplay, "application/json", "UTF-8", "");
            e.printStackTrace();
        }
    }

    private void incrementAdCount() {
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        // An absent count reads as -1, so the first increment stores 0.
        int count = prefs.getInt("Interstitial_Count", -1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Interstitial_Count", (count + 1));
        editor.apply();
    }

    private void showAdIfRelevant() {
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
        int count = prefs.getInt("Interstitial_Count", -1);
        // Starting from -1, the done events store 0, 1, 2, 3, 4 and 5, so the ad appears on the
        // sixth done event after each reset.
        if (count > 4 && interstitialAd != null) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else {
                // If the ad is not ready, a reload is requested and the listener shows it once it
                // loads.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }
                });
            }

            // The counter resets to -1 whether or not the ad was actually shown.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("Interstitial_Count", -1);
            editor.apply();
        }
    }

}
