/*
 * Drives the screen for composing and sending REST requests, built on Volley, Realm and EventBus.
 * The send button gathers the method, scheme prefix, URL, headers and body from the views and
 * queues a Volley request with the user's timeout and caching settings. It also writes a history
 * entry to Realm on a background thread. Success and most errors are posted as a
 * RequestFinishEvent, with the shared progress dialog attached, and the view pager is moved to
 * page 1. The options menu opens dialogs that list collections or history, or save the form into a
 * collection. A LoadRequestEvent of the REST type fills the form back in; the retained instance
 * keeps the adapters and the last sent request across view rebuilds.
 */
package com.sn.restandroid.fragment;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.sn.restandroid.adapter.KeyValueHeadersAdapter;
import com.sn.restandroid.customclass.CustomStringRequest;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.database.RequestsDao;
import com.sn.restandroid.dialogs.AddHeaderDialog;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both Volley callbacks, so every send from this screen
 * reports back to onResponse or onErrorResponse.
 */
public class RequestFragment extends Fragment implements View.OnClickListener,
        Response.Listener, Response.ErrorListener {

    public static final String TAG = RequestFragment.class.getName();

    private Spinner spinner;
    private Spinner spinnerHttp;
    private EditText editTextUrl, editTextBodyRaw;
    private RecyclerView recyclerViewHeaders, recyclerViewBody;
    private TextView addHeaderBtn, addBodyBtn;
    private RadioGroup radioGroup;
    private RadioButton radioButtonRaw, radioButtonKeyValue;
    private LinearLayout linearLayoutBody;
    private KeyValueHeadersAdapter headersAdapter;
    private KeyValueAdapter bodyAdapter;
    /**
     * Root of the inflated layout; every findViewById here goes through it, so it must be set
     * before initViews, removeAds or initAds run.
     */
    private View fragmentView;
    private Button buttonSend;
    /**
     * Taken once at construction; onClick adds each outgoing request to this singleton's queue.
     */
    private VolleySingleton volleySingleton = VolleySingleton.getInstance();
    /**
     * One dialog shared by sending and saving; errors that can't be parsed dismiss it here, other
     * results hand it on inside the RequestFinishEvent.
     */
    private ProgressDialog progressDialog;
    /**
     * Most recently sent request; the header-adding request subclass reads its headers from this
     * field when Volley asks for them.
     */
    private Request request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy rather than per view, so with the
        // retained instance the subscription lasts across configuration changes.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        // Keeps this instance, and so the adapter fields, alive when the activity is recreated;
        // setupLists depends on that to carry rows over.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_request, container, false);

        // The ad banner is removed only when the stored flag is present and true; a missing flag
        // or false loads an ad.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("SN_RestAndroid", Activity.MODE_PRIVATE);
        if (sharedPref.contains("Ads_Show_Remove")) {
            if (sharedPref.getBoolean("Ads_Show_Remove", false)) {
                removeAds();
            } else {
                initAds();
            }
        } else {
            initAds();
        }

        // Order matters: setupSpinners and setupLists use the spinner and RecyclerView fields that
        // initViews assigns.
        initViews();
        setupSpinners();
        setupLists();
        return fragmentView;
    }

    private void initViews() {
        // Created once per view; the same dialog is later shown for sending and for saving to
        // collections.
        progressDialog = Utility.getProgressDialog(getActivity(), getActivity().getString(
                R.string.sending_request));

        spinner = (Spinner) fragmentView.findViewById(R.id.spinnerMethods);
        // Body controls depend on the selected method position; the listener also fires when
        // setRequest selects a method programmatically.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Visibility is reset to shown first and then hidden again for bodiless methods.
                // The raw editor comes back only if the raw radio button is checked, the key-value
                // list only if it is not.
                linearLayoutBody.setVisibility(View.VISIBLE);
                // The raw editor is chosen from the radio group rather than from current
                // visibility, so the last chosen body mode is restored when switching back from a
                // bodiless method.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonRaw) {
                    editTextBodyRaw.setVisibility(View.VISIBLE);
                } else {
                    recyclerViewBody.setVisibility(View.VISIBLE);
                }
                // Methods at these positions send no body
                switch (position) {
                    // As Volley method codes, position 0 is GET and position 4 is HEAD, which is
                    // why their body section is hidden.
                    case 0:
                        linearLayoutBody.setVisibility(View.GONE);
                        recyclerViewBody.setVisibility(View.GONE);
                        editTextBodyRaw.setVisibility(View.GONE);
                        break;
                    case 4:
                        linearLayoutBody.setVisibility(View.GONE);
                        recyclerViewBody.setVisibility(View.GONE);
                        editTextBodyRaw.setVisibility(View.GONE);
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerHttp = (Spinner) fragmentView.findViewById(R.id.spinnerHttp);

        recyclerViewHeaders = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewHeaders);
        recyclerViewHeaders.setHasFixedSize(true);
        recyclerViewHeaders.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Item dividers are drawn only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recyclerViewHeaders.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        }
        recyclerViewBody = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewBody);
        recyclerViewBody.setHasFixedSize(true);
        recyclerViewBody.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recyclerViewBody.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        }

        // With nested scrolling off, the lists move with the enclosing scrolling layout instead of
        // scrolling on their own.
        ViewCompat.setNestedScrollingEnabled(recyclerViewHeaders, false);
        ViewCompat.setNestedScrollingEnabled(recyclerViewBody, false);
        addHeaderBtn = (TextView) fragmentView.findViewById(R.id.addHeaderTv);
        addHeaderBtn.setOnClickListener(this);
        addBodyBtn = (TextView) fragmentView.findViewById(R.id.addBodyTv);
        addBodyBtn.setOnClickListener(this);
        linearLayoutBody = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutBody);
        buttonSend = (Button) fragmentView.findViewById(R.id.buttonRequestSend);
        buttonSend.setOnClickListener(this);

        editTextUrl = (EditText) fragmentView.findViewById(R.id.editTextUrl);
        editTextUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utility.hideKeyboard(getActivity(), v);
                }
            }
        });
        editTextBodyRaw = (EditText) fragmentView.findViewById(R.id.editTextBodyRaw);
        editTextBodyRaw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utility.hideKeyboard(getActivity(), v);
                }
            }
        });
        // While a finger is on the raw body editor, the parent is told not to intercept touches,
        // so the editor can scroll its own text; ACTION_UP gives scrolling back to the parent.
        editTextBodyRaw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == editTextBodyRaw.getId()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the EditText, so cursor placement and
                // selection still work.
                return false;
            }
        });

        radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radioGroupBody);
        radioButtonRaw = (RadioButton) fragmentView.findViewById(R.id.radioButtonRaw);
        radioButtonKeyValue = (RadioButton) fragmentView.findViewById(R.id.radioButtonKeyValue);
        // Key-value mode shows the list and its add button and shrinks the group to its content;
        // raw mode shows the editor and lets the group fill the row.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtonKeyValue.getId()) {
                    editTextBodyRaw.setVisibility(View.GONE);
                    recyclerViewBody.setVisibility(View.VISIBLE);
                    addBodyBtn.setVisibility(View.VISIBLE);
                    radioGroup.getLayoutParams().width = RadioGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    editTextBodyRaw.setVisibility(View.VISIBLE);
                    recyclerViewBody.setVisibility(View.GONE);
                    addBodyBtn.setVisibility(View.GONE);
                    radioGroup.getLayoutParams().width = RadioGroup.LayoutParams.MATCH_PARENT;
                }
            }
        });
    }

    /**
     * Detaches the ad view from its parent instead of hiding it, so no banner space is kept.
     */
    public void removeAds() {
        AdView mAdView = (AdView) fragmentView.findViewById(R.id.adView);
        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
    }

    private void initAds() {
        AdView mAdView = (AdView) fragmentView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Spinner positions are the indices of Constant.HttpMethod and Constant.Http_Https; onClick
     * and setRequest rely on that order.
     */
    private void setupSpinners() {
        ArrayAdapter<String> spinnerListAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, Constant.HttpMethod);
        spinner.setAdapter(spinnerListAdapter);

        ArrayAdapter<String> spinnerHttpAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, Constant.Http_Https);
        spinnerHttp.setAdapter(spinnerHttpAdapter);
    }

    /**
     * Must run after initViews, since it attaches adapters to the RecyclerViews found there.
     */
    private void setupLists() {
        // A view rebuilt after a configuration change takes the rows of the adapters it replaces.
        headersAdapter = new KeyValueHeadersAdapter(getActivity(), headersAdapter == null ? new ArrayList<ValuesModel>() : headersAdapter.getAdapterList());
        recyclerViewHeaders.setAdapter(headersAdapter);

        bodyAdapter = new KeyValueAdapter(getActivity(), bodyAdapter == null ? new ArrayList<ValuesModel>() : bodyAdapter.getAdapterList());
        recyclerViewBody.setAdapter(bodyAdapter);
    }

    /**
     * The three checks are independent, but only one can match because each button has its own id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == addHeaderBtn.getId()) {
            showHeaderDialog();
        }
        if (v.getId() == addBodyBtn.getId()) {
            showBodyDialog();
        }
        if (v.getId() == buttonSend.getId()) {
            Utility.hideKeyboard(getActivity(), buttonSend);
            // The offline toast is only a notice; the method goes on to build and queue the
            // request.
            if (!Utility.isDeviceOnline(getActivity())) {
                Toast.makeText(getActivity(), getActivity().getString(
                        R.string.send_request_no_internet), Toast.LENGTH_SHORT).show();
            }

            // Body stays null when the raw editor is visible but empty, or when the key-value list
            // is empty; a bodiless method hides the editor, so its body comes from the list.
            String body = null;
            if (editTextBodyRaw.getVisibility() == View.VISIBLE) {
                if (!String.valueOf(editTextBodyRaw.getText()).equals("")) {
                    body = String.valueOf(editTextBodyRaw.getText());
                }
            } else {
                // Key-value rows are turned into a JSON object of strings; for a repeated key the
                // later row wins, so rows (a,1),(a,2) send {"a":"2"}.
                if (bodyAdapter.getAdapterList().size() != 0) {
                    ArrayList<ValuesModel> adapterList = bodyAdapter.getAdapterList();
                    Map<String, String> map = new HashMap<>();
                    for (ValuesModel model : adapterList) {
                        map.put(model.getKey(), model.getValue());
                    }
                    JSONObject jsonObject = new JSONObject(map);
                    body = String.valueOf(jsonObject);
                }
            }

            // The selected scheme prefix is joined straight to the typed text, then trimmed at
            // both ends.
            String url = (String.valueOf(spinnerHttp.getSelectedItem()) + String.
                    valueOf(editTextUrl.getText())).trim();
            // The header list passed here is the adapter's list, so the getHeaders override below
            // reads the adapter's rows through this request.
            request = new Request(String.valueOf(spinner.getSelectedItem()), url,
                    Constant.requestType.REST_REQUEST.getName(),
                    headersAdapter.getAdapterList(), body);

            //Send Request
            RequestQueue requestQueue = volleySingleton.getRequestQueue();
            // Positions 0 to 5 are passed directly as Volley method codes (GET, POST, PUT, DELETE,
            // HEAD, OPTIONS); position 6 maps to Volley's PATCH constant instead of TRACE, which
            // Volley numbers 6.
            int requestMethod = spinner.getSelectedItemPosition() == 6 ? com.android.volley.Request.Method.PATCH
                    : spinner.getSelectedItemPosition();

            CustomStringRequest ApiRequest;
            // With no headers the plain request is used; otherwise an anonymous subclass supplies
            // them.
            if (request.getHeaders().size() == 0) {
                ApiRequest = new CustomStringRequest(requestMethod, request.getUrl(), request.getBody(),
                        this, this);
            } else {
                ApiRequest = new CustomStringRequest(requestMethod, request.getUrl(), request.getBody(),
                        this, this) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headerList = new HashMap<>();
                        // Builds a fresh map on each call; a duplicate header key keeps its last
                        // value.
                        for (ValuesModel model : RequestFragment.this.request.getHeaders()) {
                            headerList.put(model.getKey(), model.getValue());
                        }
                        return headerList;
                    }
                };
            }
            // The message is set again because the same dialog is also shown by the save paths.
            progressDialog.setMessage(getActivity().getString(R.string.sending_request));
            progressDialog.show();

            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);

            // The stored value is in seconds, default 10, so the policy below gets 10 * 1000 =
            // 10000 ms.
            int timeoutInSeconds = prefs.getInt(
                    getActivity().getString(R.string.param_timeout_connection), 10);
            boolean cacheRequest = prefs.getBoolean(
                    getActivity().getString(R.string.param_cache_control), true);
            // Zero retries and a zero backoff multiplier mean one attempt with one fixed timeout.
            DefaultRetryPolicy timeoutPolicy = new DefaultRetryPolicy(
                    timeoutInSeconds * 1000, 0,
                    0.0F);
            ApiRequest.setRetryPolicy(timeoutPolicy);
            // Caching defaults to on when the preference was never saved.
            ApiRequest.setShouldCache(cacheRequest);
            requestQueue.add(ApiRequest);

            // History is written after queuing, off the UI thread, so the send is not held up by
            // the Realm write.
            saveRequestToHistoryAsync();
        }
    }

    /**
     * The listener is set right after show(); the dialog's rows are added to the body list through
     * onComplete.
     */
    private void showBodyDialog() {
        AddKeyValueDialog addKeyValueDialog = new AddKeyValueDialog();
        addKeyValueDialog.show(getActivity().getSupportFragmentManager(),
                getActivity().getString(R.string.add_body));
        addKeyValueDialog.setDialogInterface(new DialogInterface() {
            @Override
            public void onComplete(ValuesModel model) {
                bodyAdapter.addToList(model);
            }

            @Override
            public void onLoadRequest(Request request) {

            }
        });
    }

    private void showHeaderDialog() {
        AddHeaderDialog addHeaderDialog = new AddHeaderDialog();
        addHeaderDialog.show(getActivity().getSupportFragmentManager(),
                getActivity().getString(R.string.add_header));
        addHeaderDialog.setDialogInterface(new DialogInterface() {
            @Override
            public void onComplete(ValuesModel model) {
                // Only headers of the third Constant.HeaderType entry go through
                // Utility.encodeRequest before being listed; other types are added as entered.
                if (model.getHeaderType().equalsIgnoreCase(
                        Constant.HeaderType[2])) {
                    ValuesModel newModel = Utility.encodeRequest(model);
                    headersAdapter.addToList(newModel);
                } else {
                    headersAdapter.addToList(model);
                }
            }

            @Override
            public void onLoadRequest(Request request) {

            }
        });
    }

    /**
     * Timeout and no-connection errors end here with a toast; any other error is treated like a
     * server response, and the pager moves to page 1 in every case.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError instanceof TimeoutError) { //Error Type 1
            progressDialog.dismiss();
            Toast.makeText(getActivity(), getActivity().
                    getString(R.string.server_timeout_error), Toast.LENGTH_LONG).show();
        } else if (volleyError instanceof NoConnectionError) { //Error Type 2
            progressDialog.dismiss();
            Toast.makeText(getActivity(), getActivity().
                    getString(R.string.no_connection_error), Toast.LENGTH_LONG).show();
        } else { //Error Type 3
            // Done is true so subscribers treat this as a finished request, even though the status
            // came back as an error.
            RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
            requestFinishEvent.setDone(true);
            try {
                // The error's network response is flattened into a map and then a JSON object; any
                // exception on the way falls through to the invalid-request toast.
                Map<String, String> map = Utility.networkResponseToMap(volleyError.
                        networkResponse);
                JSONObject response = new JSONObject(map);
                requestFinishEvent.setRequestResponse(response);
                // The dialog goes out with the event instead of being dismissed here.
                requestFinishEvent.setDialog(progressDialog);
                EventBus.getDefault().post(requestFinishEvent);
                ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getActivity().
                        getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
            }
        }

        ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
    }

    /**
     * A success response is parsed as a JSON object and posted as a finished RequestFinishEvent,
     * then page 1 of the pager is shown.
     */
    @Override
    public void onResponse(Object o) {
        RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
        requestFinishEvent.setDone(true);
        // If the body is not a JSON object, parsing throws, the exception is printed, and the
        // event carries a null response.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(String.valueOf(o));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestFinishEvent.setRequestResponse(jsonObject);
        requestFinishEvent.setDialog(progressDialog);
        EventBus.getDefault().post(requestFinishEvent);
        ((RestAndroidMainActivity) getActivity()).getViewPager().setCurrentItem(1);
    }

    /**
     * Adds the home menu; onOptionsItemSelected handles its collection, history and save items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Collections and history both open LoadRequestsDialog; the bundle picks the page to show
        // and limits the list to REST requests.
        switch (item.getItemId()) {
            case R.id.action_collection:
                LoadRequestsDialog loadCollectionDialog = new LoadRequestsDialog();
                Bundle collectionBundle = new Bundle();
                collectionBundle.putString("FRAGMENT_TO_SHOW", "FRAGMENT_COLLECTIONS");
                collectionBundle.putString("REQUESTS_TO_SHOW",
                        Constant.requestType.REST_REQUEST.getName());
                loadCollectionDialog.setArguments(collectionBundle);
                loadCollectionDialog.show(getActivity().getSupportFragmentManager(),
                        TAG);
                break;
            case R.id.action_history:
                LoadRequestsDialog loadHistoryDialog = new LoadRequestsDialog();
                Bundle historyBundle = new Bundle();
                historyBundle.putString("FRAGMENT_TO_SHOW", "FRAGMENT_HISTORY");
                historyBundle.putString("REQUESTS_TO_SHOW",
                        Constant.requestType.REST_REQUEST.getName());
                loadHistoryDialog.setArguments(historyBundle);
                loadHistoryDialog.show(getActivity().getSupportFragmentManager(), TAG);
                break;
            // Save opens SaveRequestDialog and routes its callbacks to create a new collection or
            // add to an existing one.
            case R.id.action_save:
                SaveRequestDialog saveRequestDialog = new SaveRequestDialog();
                saveRequestDialog.setHeading("Save Request");
                saveRequestDialog.setRequestType(
                        Constant.requestType.REST_REQUEST.getName());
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
                saveRequestDialog.show(getActivity().getSupportFragmentManager(),
                        TAG);
                break;
        }
        // Returns true for every item id, including ones not matched by the switch.
        return true;
    }

    /**
     * Runs on the UI thread between show and dismiss of the progress dialog; any exception turns
     * into an error toast and the dialog is still dismissed.
     */
    private void createNewCollectionInRealm(String requestName, String collectionName) {
        progressDialog.show();
        try {
            Request requestModel = new Request();
            String httpUrl = (String.valueOf(spinnerHttp.getSelectedItem()) +
                    String.valueOf(editTextUrl.getText())).trim();
            // A null request name falls back to the full trimmed URL.
            requestModel.setName(requestName == null ? httpUrl : requestName);
            requestModel.setHttpMethod(String.valueOf(spinner.getSelectedItem()));
            requestModel.setUrl(httpUrl);
            // Body type follows the raw editor's visibility; with a bodiless method both body
            // views are hidden, so the key-value list is stored.
            if (editTextBodyRaw.getVisibility() == View.VISIBLE) {
                requestModel.setBodyType(String.valueOf(Constant.bodyType.Raw));
                requestModel.setBody(String.valueOf(editTextBodyRaw.getText()));
            } else {
                requestModel.setBodyType(String.valueOf(Constant.bodyType.KeyValue));
                requestModel.setBody(Utility.listToString(
                        bodyAdapter.getAdapterList()));
            }
            requestModel.setRequestType(Constant.requestType.REST_REQUEST.getName());
            requestModel.setHeaders(headersAdapter.getAdapterList());

            Collection collection = new Collection();
            collection.setName(collectionName);
            collection.setRequestType(Constant.requestType.REST_REQUEST.getName());

            // The request is written through RequestsDao first and the returned Realm object is
            // put into the new collection's list.
            Realm realm = Realm.getDefaultInstance();
            RealmRequest realmRequestModel = RequestsDao.createOrUpdateRequest(
                    requestModel, realm);
            realm.close();
            RealmList<RealmRequest> realmList = new RealmList<>();
            realmList.add(realmRequestModel);
            collection.setRequests(realmList);
            // The collection is built with a one-element request list and handed to
            // CollectionsDao.
            CollectionsDao.createCollection(collection);

            Toast.makeText(getActivity(), getActivity().getString(
                    R.string.successfully_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(
                    R.string.error), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Stores the form the same way as createNewCollectionInRealm, then passes a one-element list
     * to the collection with the given id instead of creating a new one.
     */
    private void updateCollectionInRealm(String requestName, int collectionId) {
        progressDialog.show();
        try {
            Request request = new Request();
            String url = (String.valueOf(spinnerHttp.getSelectedItem()) +
                    String.valueOf(editTextUrl.getText())).trim();
            request.setName(requestName == null ? url : requestName);
            request.setHttpMethod(String.valueOf(spinner.getSelectedItem()));
            request.setUrl(url);
            if (editTextBodyRaw.getVisibility() == View.VISIBLE) {
                request.setBodyType(String.valueOf(Constant.bodyType.Raw));
                request.setBody(String.valueOf(editTextBodyRaw.getText()));
            } else {
                request.setBodyType(String.valueOf(Constant.bodyType.KeyValue));

                request.setBody(Utility.listToString(
                        bodyAdapter.getAdapterList()));
            }
            request.setRequestType(Constant.requestType.REST_REQUEST.getName());
            request.setHeaders(headersAdapter.getAdapterList());

            Realm realm = Realm.getDefaultInstance();
            RealmRequest realmRequestModel = RequestsDao.createOrUpdateRequest(
                    request, realm);
            realm.close();
            RealmList<RealmRequest> realmList = new RealmList<>();
            realmList.add(realmRequestModel);
            // What happens to the collection's existing requests is up to
            // CollectionsDao.updateCollectionRequests.
            CollectionsDao.updateCollectionRequests(collectionId, realmList);

            Toast.makeText(getActivity(), getActivity().getString(
                    R.string.successfully_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(
                    R.string.error), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Called from the AsyncTask thread, so it opens and closes its own Realm instance, since Realm
     * instances are bound to the thread that opened them.
     */
    private void saveRequestToHistory() {
        try {
            History historyModel = new History();
            // Unlike the send and save paths, this URL is not trimmed, and it doubles as the
            // history entry's name.
            String httpUrl = String.valueOf(spinnerHttp.getSelectedItem()) +
                    String.valueOf(editTextUrl.getText());
            historyModel.setName(httpUrl);
            historyModel.setHttpMethod(String.valueOf(spinner.getSelectedItem()));
            historyModel.setUrl(httpUrl);
            if (editTextBodyRaw.getVisibility() == View.VISIBLE) {
                historyModel.setBodyType(String.valueOf(Constant.bodyType.Raw));
                historyModel.setBody(String.valueOf(editTextBodyRaw.getText()));
            } else {
                historyModel.setBodyType(String.valueOf(Constant.bodyType.KeyValue));

                historyModel.setBody(Utility.listToString(
                        bodyAdapter.getAdapterList()));
            }
            historyModel.setRequestType(Constant.requestType.REST_REQUEST.getName());
            historyModel.setHeaders(headersAdapter.getAdapterList());
            // Timestamp is formatted in the default locale as day, short month name, four-digit
            // year and 12-hour time with an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
            String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
            historyModel.setDate(currentDateAndTime);

            Realm realm = Realm.getDefaultInstance();
            HistoryDao.addToHistory(realm, historyModel);
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A toast needs the UI thread's looper.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getActivity().getString(
                            R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The task holds no result and reports nothing back; errors are handled inside
     * saveRequestToHistory.
     */
    private void saveRequestToHistoryAsync() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                saveRequestToHistory();
                return null;
            }
        }.execute();
    }

    /**
     * Only loads whose request type is REST_REQUEST fill this form, so loads aimed at other
     * request screens are ignored.
     */
    @Subscribe
    public void onEvent(LoadRequestEvent loadRequestEvent) {
        if (loadRequestEvent != null) {
            if (loadRequestEvent.getRequestType().equals(
                    Constant.requestType.REST_REQUEST.getName())) {
                setRequest(loadRequestEvent.getRequest());
            }
        }
    }

    /**
     * Changes the given request's URL in place when stripping the prefix, then fills every form
     * control from it.
     */
    private void setRequest(Request request) {
        if (request != null) {
            // A URL starting with the first prefix has it stripped and selects spinner item 0. Any
            // other URL is assumed to begin with the second prefix, and that many characters are
            // cut off before item 1 is selected.
            if (request.getUrl().startsWith(Constant.Http_Https[0])) {
                request.setUrl(request.getUrl().substring(Constant.Http_Https[0].length()));
                spinnerHttp.setSelection(0);
            } else {
                request.setUrl(request.getUrl().substring(Constant.Http_Https[1].length()));
                spinnerHttp.setSelection(1);
            }
            // The prefix is already stripped, so the field shows only the part after the scheme.
            editTextUrl.setText(request.getUrl());

            // Headers replace the current list; the body list is replaced only for key-value
            // bodies, and raw bodies replace the editor text.
            headersAdapter.setAdapterList(request.getHeaders());
            // Checking a radio button runs the group listener, which switches between the raw
            // editor and the key-value list.
            if (request.getBodyType().equals(String.valueOf(Constant.bodyType.Raw))) {
                editTextBodyRaw.setText(request.getBody());
                radioButtonRaw.setChecked(true);
            } else {
                bodyAdapter.setAdapterList(Utility.stringToList(request.getBody()));
                radioButtonKeyValue.setChecked(true);
            }
            // The method is selected after the radio button because the spinner listener reads the
            // checked button to decide which body view to show.
            int pos = Arrays.asList(Constant.HttpMethod).indexOf(request.getHttpMethod());
            spinner.setSelection(pos, true);
        }

        // Posted even when request is null: done is false and the response null, which subscribers
        // can use to clear any earlier response.
        RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
        requestFinishEvent.setDone(false);
        requestFinishEvent.setRequestResponse(null);
        EventBus.getDefault().post(requestFinishEvent);
    }
}
