/*
 * Runs a screen that composes and sends a push-message POST to either the GCM or the FCM send URL,
 * built from an API key, a target and editable notification and data key-value lists. A send click
 * takes a snapshot of the form through getCurrentRequestInstance and queues it on the shared
 * Volley queue. It then writes the same form to Realm history on a worker thread. The answer or
 * error is posted on the EventBus as a RequestFinishEvent that carries the progress dialog, and
 * the main activity's pager moves to page 1. Saved requests come back as a LoadRequestEvent, which
 * refills the form through setRequest. The radio group's visibility switching is shared state,
 * because getCurrentRequestInstance reads which lists are visible to decide what goes into the
 * body.
 */
package com.sn.restandroid.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sn.restandroid.R;
import com.sn.restandroid.activity.RestAndroidMainActivity;
import com.sn.restandroid.adapter.KeyValueAdapter;
import com.sn.restandroid.customclass.CustomStringRequest;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.database.RequestsDao;
import com.sn.restandroid.dialogs.AddKeyValueDialog;
import com.sn.restandroid.dialogs.LoadRequestsDialog;
import com.sn.restandroid.dialogs.SaveRequestDialog;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.rest.VolleySingleton;
import com.sn.restandroid.utils.Constant;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.LoadRequestEvent;
import com.sn.restandroid.utils.OnCollectionSaveListener;
import com.sn.restandroid.utils.RequestFinishEvent;
import com.sn.restandroid.utils.Utility;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both Volley listeners, so the send button, the two add
 * links and every answer of the queued request all come back to this instance.
 */
public class GcmFcmFragment extends Fragment implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    /**
     * Used as the fragment manager tag for the save dialog; the two load dialogs are tagged with
     * RequestFragment's tag instead.
     */
    public static final String TAG = GcmFcmFragment.class.getName();
    private VolleySingleton volleySingleton;
    private View fragmentView;
    private ProgressDialog progressDialog;
    /**
     * Last request built by a send click; the header override of the queued Volley request reads
     * this field when Volley asks for headers.
     */
    private Request request;
    private RelativeLayout relativeLayoutNotification, relativeLayoutData;
    private TextView addNotificationTv, addDataTv;
    private RecyclerView recyclerViewNotification, recyclerViewData;
    private Button buttonSend;
    private RadioGroup radioGroupSendType;
    private RadioButton radioButtonNotification, radioButtonData, radioButtonBoth, radioButtonGcm, radioButtonFcm;
    /**
     * These adapters hold the rows of the two lists. Because the instance is retained, they
     * outlive the view, and bindViews copies their rows into the new adapters.
     */
    private KeyValueAdapter notificationAdapter, dataAdapter;
    private EditText editTextApiKey, editTextGcmTo;

    /**
     * Takes the shared Volley singleton once at construction; since the instance is retained, the
     * same reference is kept across configuration changes.
     */
    public GcmFcmFragment() {
        volleySingleton = VolleySingleton.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, including while no view exists.
        EventBus.getDefault().register(this);
        // Keeps this instance, with its adapters and request field, across configuration changes;
        // only the view is rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_gcm_request, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        // When the flag is stored and true, the ad view is taken out of the layout; otherwise an
        // ad is loaded into it.
        if (sharedPreferences.contains("Ads_Show_Remove") && sharedPreferences.getBoolean("Ads_Show_Remove", false))
            removeAds(); else initAds();
        // initViews must run first, because bindViews sets listeners and adapters on the views it
        // looks up.
        initViews();
        bindViews();
        return fragmentView;
    }

    private void initViews() {
        progressDialog = Utility.getProgressDialog(getActivity(), getActivity().getString(R.string.sending_request));
        relativeLayoutNotification = (RelativeLayout) fragmentView.findViewById(R.id.relativeLayoutNotification);
        relativeLayoutData = (RelativeLayout) fragmentView.findViewById(R.id.relativeLayoutData);
        recyclerViewNotification = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewNotification);
        recyclerViewData = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewData);
        addNotificationTv = (TextView) fragmentView.findViewById(R.id.addNotificationTv);
        addDataTv = (TextView) fragmentView.findViewById(R.id.addDataTv);
        buttonSend = (Button) fragmentView.findViewById(R.id.buttonGcmSend);
        radioButtonGcm = (RadioButton) fragmentView.findViewById(R.id.radioButtonGcm);
        radioButtonFcm = (RadioButton) fragmentView.findViewById(R.id.radioButtonFcm);
        radioButtonNotification = (RadioButton) fragmentView.findViewById(R.id.radioButtonNotification);
        radioButtonData = (RadioButton) fragmentView.findViewById(R.id.radioButtonData);
        radioButtonBoth = (RadioButton) fragmentView.findViewById(R.id.radioButtonBoth);
        radioGroupSendType = (RadioGroup) fragmentView.findViewById(R.id.radioGroupSendType);
        editTextApiKey = (EditText) fragmentView.findViewById(R.id.editTextGcmApiKey);
        // Both text fields hide the soft keyboard when they lose focus, so moving on to a list or
        // a button leaves the keyboard closed.
        editTextApiKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Utility.hideKeyboard(getActivity(), v);
                }
            }
        });
        editTextGcmTo = (EditText) fragmentView.findViewById(R.id.editTextGcmTo);
        editTextGcmTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Utility.hideKeyboard(getActivity(), v);
                }
            }
        });
    }

    /**
     * Detaches the ad view from its parent instead of hiding it, so it takes no layout space; it
     * needs fragmentView to be inflated first.
     */
    public void removeAds() {
        AdView mAdView = (AdView) fragmentView.findViewById(R.id.adView);
        ViewGroup parentViewGroup = (ViewGroup) mAdView.getParent();
        parentViewGroup.removeView(mAdView);
    }

    private void initAds() {
        AdView mAdView = (AdView) fragmentView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void bindViews() {
        addNotificationTv.setOnClickListener(this);
        addDataTv.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        // The send type only switches visibility. getCurrentRequestInstance later reads the
        // recycler views' visibility, not the radio state, so the two must stay in step. Any id
        // other than notification or data, such as the both button, shows both sections.
        radioGroupSendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtonNotification.getId()) {
                    relativeLayoutNotification.setVisibility(View.VISIBLE);
                    recyclerViewNotification.setVisibility(View.VISIBLE);
                    relativeLayoutData.setVisibility(View.GONE);
                    recyclerViewData.setVisibility(View.GONE);
                } else if (checkedId == radioButtonData.getId()) {
                    relativeLayoutNotification.setVisibility(View.GONE);
                    recyclerViewNotification.setVisibility(View.GONE);
                    relativeLayoutData.setVisibility(View.VISIBLE);
                    recyclerViewData.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutNotification.setVisibility(View.VISIBLE);
                    recyclerViewNotification.setVisibility(View.VISIBLE);
                    relativeLayoutData.setVisibility(View.VISIBLE);
                    recyclerViewData.setVisibility(View.VISIBLE);
                }
            }
        });
        // Initialize RecyclerViews
        recyclerViewNotification.setHasFixedSize(true);
        recyclerViewNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Below Lollipop a divider decoration is added between rows; from Lollipop on, this code
        // adds none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            recyclerViewNotification.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        recyclerViewData.setHasFixedSize(true);
        recyclerViewData.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            recyclerViewData.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        // Nested scrolling is turned off on both lists so they scroll with the page rather than on
        // their own.
        ViewCompat.setNestedScrollingEnabled(recyclerViewData, false);
        ViewCompat.setNestedScrollingEnabled(recyclerViewNotification, false);
        // The notification list starts with title and text rows. The data list starts empty. A view
        // rebuilt after a configuration change takes the rows of the adapters it replaces.
        ArrayList<ValuesModel> headerArrayList = new ArrayList<>();
        headerArrayList.add(new ValuesModel("title", "Edit this value", null));
        headerArrayList.add(new ValuesModel("text", "Edit this value", null));
        // On the first view the header rows seed the notification adapter. On a rebuilt view the
        // old adapter's list is handed over, so edits survive rotation.
        notificationAdapter = new KeyValueAdapter(getActivity(), notificationAdapter == null ? headerArrayList : notificationAdapter.getAdapterList());
        recyclerViewNotification.setAdapter(notificationAdapter);
        dataAdapter = new KeyValueAdapter(getActivity(), dataAdapter == null ? new ArrayList<ValuesModel>() : dataAdapter.getAdapterList());
        recyclerViewData.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // The three checks are separate ifs, but the ids are distinct, so at most one branch runs
        // per click.
        if (v.getId() == addNotificationTv.getId()) {
            showAddNotificationDialog();
        }
        if (v.getId() == addDataTv.getId()) {
            showAddDataDialog();
        }
        if (v.getId() == buttonSend.getId()) {
            Utility.hideKeyboard(getActivity(), buttonSend);
            // This is only a warning. The request is still built and queued when the device looks
            // offline, and the Volley error handler then reports the failure.
            if (!Utility.isDeviceOnline(getActivity()))
                Toast.makeText(getActivity(), R.string.send_request_no_internet, Toast.LENGTH_SHORT).show();
            // Snapshot of the form at click time, stored in the field so the header override below
            // can read it.
            request = getCurrentRequestInstance(null);
            RequestQueue mRequestQueue = volleySingleton.getRequestQueue();
            // The Volley method is always POST here, whatever method is stored in the Request.
            CustomStringRequest mRequest = new CustomStringRequest(com.android.volley.Request.Method.POST, request.getUrl(), request.getBody(), this, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    for (ValuesModel valuesModel : request.getHeaders())
                        params.put(valuesModel.getKey(), valuesModel.getValue());
                    return params;
                }
            };
            progressDialog.setMessage(getActivity().getString(R.string.sending_request));
            // The dialog stays up until an error branch dismisses it or until the
            // RequestFinishEvent that carries it is handled.
            progressDialog.show();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
            // The timeout is stored in seconds. The default of 10 becomes 10 * 1000 = 10000 ms in
            // the retry policy below.
            int timeOut = sharedPreferences.getInt(getActivity().getString(R.string.param_timeout_connection), 10);
            boolean useCacheControl = sharedPreferences.getBoolean(getActivity().getString(R.string.param_cache_control), true);
            // Zero retries and a zero backoff multiplier, so a request that times out fails once
            // with a TimeoutError rather than being resent.
            DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeOut * 1000, 0, 0);
            mRequest.setRetryPolicy(defaultRetryPolicy);
            // Whether Volley may cache the answer comes from the same preferences file and
            // defaults to true.
            mRequest.setShouldCache(useCacheControl);
            mRequestQueue.add(mRequest);
            // History is written after queueing, from a fresh snapshot of the same form, so a slow
            // Realm write does not hold up the send.
            saveRequestToHistoryAsync();
        }
    }

    /**
     * Adds the row confirmed in the dialog to the notification list; the load-request callback
     * does nothing here.
     */
    private void showAddNotificationDialog() {
        AddKeyValueDialog bodyDialog = new AddKeyValueDialog();
        bodyDialog.show(getActivity().getSupportFragmentManager(), getActivity().getString(R.string.add_body));
        bodyDialog.setDialogInterface(new DialogInterface() {
            @Override
            public void onComplete(ValuesModel valuesModel) {
                notificationAdapter.addToList(valuesModel);
            }

            @Override
            public void onLoadRequest(Request request) {

            }
        });
    }

    /**
     * Same as the notification dialog, but the row goes to the data list; both dialogs use the
     * add-body string as their tag.
     */
    private void showAddDataDialog() {
        AddKeyValueDialog bodyDialog = new AddKeyValueDialog();
        bodyDialog.show(getActivity().getSupportFragmentManager(), getActivity().getString(R.string.add_body));
        bodyDialog.setDialogInterface(new DialogInterface() {
            @Override
            public void onComplete(ValuesModel valuesModel) {
                dataAdapter.addToList(valuesModel);
            }

            @Override
            public void onLoadRequest(Request request) {

            }
        });
    }

    /**
     * Timeout and no-connection errors close the dialog and show a toast. For any other error, the
     * network response is turned into a JSON object and posted like a success so the answer page
     * can show it. If that conversion throws, the dialog is closed and an invalid-request toast is
     * shown. Every branch ends by moving the main activity's pager to page 1, which needs the host
     * to be RestAndroidMainActivity.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError) {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.server_timeout_error, Toast.LENGTH_LONG).show();
        } else if (error instanceof NoConnectionError) {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_LONG).show();
        } else {
            // Done is true, so this counts as a finished send; the dialog goes along with the
            // event instead of being dismissed here.
            RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
            requestFinishEvent.setDone(true);
            try {
                JSONObject jsonObject = new JSONObject(Utility.networkResponseToMap(error.networkResponse));
                requestFinishEvent.setRequestResponse(jsonObject);
                requestFinishEvent.setDialog(progressDialog);
                EventBus.getDefault().post(requestFinishEvent);
                ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.invalid_request, Toast.LENGTH_SHORT).show();
            }
        }
        ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
    }

    /**
     * The body is parsed as a JSON object. A body that is not an object, such as plain text or a
     * JSON array, leaves the response null, but the event is still posted with done set and the
     * dialog handed on.
     */
    @Override
    public void onResponse(Object response) {
        RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
        requestFinishEvent.setDone(true);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(String.valueOf(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestFinishEvent.setRequestResponse(jsonObject);
        requestFinishEvent.setDialog(progressDialog);
        EventBus.getDefault().post(requestFinishEvent);
        ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including ids not matched here, returns true.
        switch (item.getItemId()) {
            case R.id.action_collection: {
                LoadRequestsDialog loadRequestsDialog = new LoadRequestsDialog();
                Bundle bundle = new Bundle();
                // Both load dialogs get the same arguments except the fragment to show,
                // collections or history, and each is filtered to cloud messaging requests.
                bundle.putString("FRAGMENT_TO_SHOW", "FRAGMENT_COLLECTIONS");
                bundle.putString("REQUESTS_TO_SHOW", Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
                loadRequestsDialog.setArguments(bundle);
                loadRequestsDialog.show(getActivity().getSupportFragmentManager(), RequestFragment.TAG);
                break;
            }
            case R.id.action_history: {
                LoadRequestsDialog loadRequestsDialog = new LoadRequestsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("FRAGMENT_TO_SHOW", "FRAGMENT_HISTORY");
                bundle.putString("REQUESTS_TO_SHOW", Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
                loadRequestsDialog.setArguments(bundle);
                loadRequestsDialog.show(getActivity().getSupportFragmentManager(), RequestFragment.TAG);
                break;
            }
            case R.id.action_save: {
                SaveRequestDialog saveRequestDialog = new SaveRequestDialog();
                saveRequestDialog.setHeading("Save Request");
                saveRequestDialog.show(getActivity().getSupportFragmentManager(), TAG);
                saveRequestDialog.setRequestType(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
                // The dialog calls back either with a new collection name or with an existing
                // collection id; each path stores the current form under the given request name.
                saveRequestDialog.setCollectionSaveListener(new OnCollectionSaveListener() {
                    @Override
                    public void onCollectionCreate(String requestName, String collectionName) {
                        createNewCollectionInRealm(requestName, collectionName);
                    }

                    @Override
                    public void onCollectionUpdate(String requestName, int collectionId) {
                        updateCollectionInRealm(requestName, collectionId);
                    }
                });
                break;
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread between showing and dismissing the progress dialog. The form snapshot
     * is stored through RequestsDao in a Realm opened and closed around that call. The result
     * becomes the only request of a new cloud messaging collection. Any exception gives an error
     * toast, and the dialog is dismissed in both cases.
     */
    private void createNewCollectionInRealm(String requestName, String collectionName) {
        progressDialog.show();
        try {
            // Create new Collection
            Collection collection = new Collection();
            collection.setName(collectionName);
            collection.setRequestType(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());

            // Create new RealmRequest
            Realm realm = Realm.getDefaultInstance();
            RealmRequest realmRequest = RequestsDao.createOrUpdateRequest(getCurrentRequestInstance(requestName), realm);
            realm.close();
            RealmList<RealmRequest> requestList = new RealmList<>();
            requestList.add(realmRequest);
            collection.setRequests(requestList);
            CollectionsDao.createCollection(collection);
            Toast.makeText(getActivity(), getActivity().getString(R.string.successfully_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Same steps as createNewCollectionInRealm, but the one-element request list is passed with
     * the chosen collection id to CollectionsDao.updateCollectionRequests instead of building a
     * new collection.
     */
    private void updateCollectionInRealm(String requestName, int collectionId) {
        progressDialog.show();
        try {
            Realm realm = Realm.getDefaultInstance();
            RealmRequest realmRequest = RequestsDao.createOrUpdateRequest(getCurrentRequestInstance(requestName), realm);
            realm.close();
            RealmList<RealmRequest> requestList = new RealmList<>();
            requestList.add(realmRequest);
            CollectionsDao.updateCollectionRequests(collectionId, requestList);
            Toast.makeText(getActivity(), getActivity().getString(R.string.successfully_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Runs the history write on an AsyncTask worker thread so the click handler returns without
     * waiting for Realm. The form is read here, on the UI thread.
     */
    private void saveRequestToHistoryAsync() {
        // Final so the anonymous task can capture it; requestName is null, as for the send itself.
        final Request request = getCurrentRequestInstance(null);
        // The task returns nothing and has no post-execute step; errors are reported from
        // saveRequestToHistory itself.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saveRequestToHistory(request);
                return null;
            }
        }.execute();
    }

    /**
     * Builds a history entry from a snapshot of the form, using the URL as its name. The date is
     * formatted as day, short month, year and 12-hour time with AM/PM in the default locale. It
     * runs on the worker thread, so it leaves the sending dialog to the answer.
     */
    private void saveRequestToHistory(Request request) {
        try {
            // Create new History
            History history = new History();
            // Name and URL hold the same value, so history entries are labelled by endpoint.
            history.setName(request.getUrl());
            history.setHttpMethod(request.getHttpMethod());
            history.setUrl(request.getUrl());
            history.setBody(request.getBody());
            history.setBodyType(request.getBodyType());
            history.setRequestType(request.getRequestType());
            history.setHeaders(request.getHeaders());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy h:mm a");
            String date = dateFormat.format(Calendar.getInstance().getTime());
            history.setDate(date);
            // Each call opens its own Realm instance on the worker thread and closes it after the
            // write.
            Realm realm = Realm.getDefaultInstance();
            HistoryDao.addToHistory(realm, history);
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A toast needs the UI thread's looper.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(LoadRequestEvent loadRequestEvent) {
        // Only events whose request type matches cloud messaging fill this form; null events and
        // other request types are ignored.
        if (loadRequestEvent != null && loadRequestEvent.getRequestType().equals(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName()))
            setRequest(loadRequestEvent.getRequest());
    }

    /**
     * Fills the form from a saved request. It then posts a RequestFinishEvent with done false and
     * no response, and this happens even when the request is null.
     */
    public void setRequest(Request request) {
        if (request != null) {
            // Any URL other than the GCM one checks the FCM button.
            if (request.getUrl().equals("https://gcm-http.googleapis.com/gcm/send"))
                radioButtonGcm.setChecked(true);
            else
                radioButtonFcm.setChecked(true);
            editTextApiKey.setText(Utility.getApiKeyFromHeaders(request.getHeaders()));
            editTextGcmTo.setText(Utility.getToFromGcmFcmBody(request.getBody()));

            // Both lists are parsed from the same body, under the notification and data keys taken
            // from string resources.
            ArrayList<ValuesModel> notificationList = Utility.getListFromGcmFcmBody(request.getBody(), getActivity().getString(R.string.notification));
            ArrayList<ValuesModel> dataList = Utility.getListFromGcmFcmBody(request.getBody(), getActivity().getString(R.string.data));
            notificationAdapter.setAdapterList(notificationList);
            dataAdapter.setAdapterList(dataList);

            // When the checked button changes, the group listener updates visibility, so the next
            // body that is built follows this choice. For example, 2 notification rows and 0 data
            // rows check the notification button, and 0 rows in both lists also fall through to
            // notification.
            if (notificationList.size() != 0 && dataList.size() != 0)
                radioButtonBoth.setChecked(true);
            else if (dataList.size() != 0)
                radioButtonData.setChecked(true);
            else
                radioButtonNotification.setChecked(true);
        }
        RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
        requestFinishEvent.setDone(false);
        requestFinishEvent.setRequestResponse(null);
        EventBus.getDefault().post(requestFinishEvent);
    }

    /**
     * Builds a Request from the form without sending it. The URL comes from the GCM radio button,
     * and any other state gives FCM. Utility derives the headers from the API key text.
     * requestName may be null, as it is on send and for history.
     */
    public Request getCurrentRequestInstance(String requestName) {
        String url;
        if (radioButtonGcm.isChecked())
            url = "https://gcm-http.googleapis.com/gcm/send";
        else
            url = "https://fcm.googleapis.com/fcm/send";
        String apiKey = String.valueOf(editTextApiKey.getText());
        String gcmBody;
        // A list goes into the body only if its recycler view is visible; a hidden list is passed
        // as null. For example, data mode hides the notification list, so the body gets null
        // notification rows and the data rows.
        if (recyclerViewNotification.getVisibility() == View.VISIBLE) {
            if (recyclerViewData.getVisibility() == View.VISIBLE)
                gcmBody = Utility.getGcmFcmBody(String.valueOf(editTextGcmTo.getText()), notificationAdapter.getAdapterList(), dataAdapter.getAdapterList());
            else
                gcmBody = Utility.getGcmFcmBody(String.valueOf(editTextGcmTo.getText()), notificationAdapter.getAdapterList(), null);
        } else {
            if (recyclerViewData.getVisibility() == View.VISIBLE)
                gcmBody = Utility.getGcmFcmBody(String.valueOf(editTextGcmTo.getText()), null, dataAdapter.getAdapterList());
            else
                gcmBody = Utility.getGcmFcmBody(String.valueOf(editTextGcmTo.getText()), null, null);
        }
        // The method is entry 1 of Constant.HttpMethod. The request type passed here is set again
        // through setRequestType below.
        Request request = new Request(Constant.HttpMethod[1],
                url,
                Constant.requestType.CLOUD_MESSAGING_REQUEST.getName(),
                Utility.getGcmFcmHeadersFromKey(apiKey),
                gcmBody);
        request.setName(requestName);
        request.setRequestType(Constant.requestType.CLOUD_MESSAGING_REQUEST.getName());
        return request;
    }
}
