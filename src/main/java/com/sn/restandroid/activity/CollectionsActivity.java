/*
 * Shows a two-tab screen for request history and saved collections, and imports a Postman
 * collection from a URL the user enters. The options menu opens an entry dialog. A valid URL
 * starts a Volley GET, the response's "data" object is mapped by Gson to a PostmanRequestModel,
 * and a background task turns each Postman request into a Request, stores it in Realm and saves a
 * Collection. Then the pager moves to the collections tab and that fragment reloads. One
 * ProgressDialog created in setupViews serves both the fetch and the parse phase, so setupViews
 * must run before any import starts.
 */
package com.sn.restandroid.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sn.restandroid.R;
import com.sn.restandroid.adapter.CollectionsViewPagerAdapter;
import com.sn.restandroid.customclass.CustomStringRequest;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.RequestsDao;
import com.sn.restandroid.dialogs.EnterDialog;
import com.sn.restandroid.fragment.CollectionsFragment;
import com.sn.restandroid.fragment.RequestsHistoryFragment;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.postman.PostmanRequest;
import com.sn.restandroid.models.postman.PostmanRequestModel;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.rest.VolleySingleton;
import com.sn.restandroid.utils.Constant;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.Utility;

import io.realm.Realm;
import io.realm.RealmList;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class CollectionsActivity extends AppCompatActivity {

    public static final String TAG = CollectionsActivity.class.getName();

    private ViewPager viewPager;
    private CollectionsViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;

    private RequestsHistoryFragment requestsHistoryFragment;
    private CollectionsFragment collectionsFragment;
    /**
     * Shared by the network callbacks and the AsyncTask; only its message changes between the
     * fetch and parse phases.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        setupToolbar();
        // Must come before setupViewPagerAndTabs, which dereferences viewPager and tabLayout
        // assigned here.
        setupViews();
        setupViewPagerAndTabs();
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Collections");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerCollections);
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutCollections);
        progressDialog = Utility.getProgressDialog(this, "Fetching Data...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_postman, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            // Returns true so the import item is consumed and not passed on to the superclass.
            case R.id.action_import_postman:
                showEnterDialog();

                result = true;
                break;

            default:
                // Other items, such as the home/up button enabled in setupToolbar, fall through to
                // the framework handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void showEnterDialog() {

        EnterDialog enterDialog = new EnterDialog();
        enterDialog.setHintText("Postman Collection link");
        enterDialog.setToShowPostmanNote(true);

        enterDialog.setDialogInterface(new DialogInterface() {

            @Override
            public void onComplete(ValuesModel v) {
                String url = v.getValue();
                // Bad input is rejected with a toast before any network check or request is made.
                if (URLUtil.isValidUrl(url)) {
                    getPostmanCollectionData(url);
                } else {
                    Toast.makeText(CollectionsActivity.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadRequest(Request r) {

            }
        });
        enterDialog.show(getSupportFragmentManager(), "Import Collection From Postman");

    }

    private void setupViewPagerAndTabs() {
        // The adapter is null only on the first call for this activity instance; otherwise the
        // existing adapter and its fragments are reattached and nothing is rebuilt.
        if (viewPagerAdapter == null) {

            ArrayList<Fragment> fragments = new ArrayList<>();

            requestsHistoryFragment = new RequestsHistoryFragment();
            // Both tabs show requests as non-clickable here, because this screen only lists and
            // imports.
            requestsHistoryFragment.setRequestClickable(false);

            collectionsFragment = new CollectionsFragment();
            collectionsFragment.setRequestClickable(false);

            fragments.add(requestsHistoryFragment);
            fragments.add(collectionsFragment);

            // Titles are matched to fragments by position, so index 1 is the Collections tab that
            // onPostExecute switches to.
            String[] titleFragments = {"History", "Collections"};

            viewPagerAdapter = new CollectionsViewPagerAdapter(getSupportFragmentManager(), fragments, titleFragments);
            viewPager.setAdapter(viewPagerAdapter);

            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(viewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }


    }

    private void getPostmanCollectionData(String url) {

        // When offline, only a toast is shown; no dialog opens and nothing is queued.
        if (Utility.isDeviceOnline(this)) {
            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

            CustomStringRequest customStringRequest = new CustomStringRequest(com.android.volley.Request.Method.GET, url, null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed first because parseCollectionAsync reopens the same dialog
                            // with a new message, and the catch branch below needs it closed.
                            progressDialog.dismiss();
                            try {

                                Gson gson = new Gson();
                                JSONObject jsonObjectData = new JSONObject(response);
                                // The body must be an object with a "data" key, for example
                                // {"data":{...}}; the inner object is re-parsed on its own before
                                // Gson mapping.
                                JSONObject jsonObjectRequest = new JSONObject(jsonObjectData.get("data").toString());

                                Type type = new TypeToken<PostmanRequestModel>() {
                                }.getType();

                                PostmanRequestModel postmanRequestModel = gson.fromJson(jsonObjectRequest.toString(), type);
                                parseCollectionAsync(postmanRequestModel);

                            } catch (Exception e) {
                                // Any failure here, whether a missing "data" key, invalid JSON or
                                // a Gson mapping error, ends the import with this toast and
                                // nothing is saved.
                                Toast.makeText(CollectionsActivity.this, "Error parsing Postman Collection", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(CollectionsActivity.this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            });

            // The message is reset each time because the parse phase overwrites it with "Parsing
            // Requests...".
            progressDialog.setMessage("Fetching Data...");
            progressDialog.show();
            // Queued only after the dialog is shown, so both callbacks always have an open dialog
            // to dismiss.
            requestQueue.add(customStringRequest);
        } else {
            Toast.makeText(this, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseCollectionAsync(final PostmanRequestModel postmanRequestModel) {

        // Converting and saving run off the main thread in doInBackground; onPreExecute and
        // onPostExecute run on the main thread and can touch views and the dialog.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                progressDialog.setMessage("Parsing Requests...");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Runs on the worker thread, so the Realm instance opened in saveCollection
                // belongs to that thread.
                parseCollection(postmanRequestModel);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                viewPager.setCurrentItem(1);

                // The Handler is created in onPostExecute on the main thread, so the refresh runs
                // there 300 ms after the tab switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collectionsFragment.setupCollectionsToViews();
                    }
                }, 300);

                // Shown even when some requests were skipped during conversion, because
                // parseCollection reports no count.
                Toast.makeText(CollectionsActivity.this, "Successfully Imported Collection", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        };

        asyncTask.execute();
    }

    private void parseCollection(PostmanRequestModel postmanRequestModel) {
        ArrayList<PostmanRequest> postmanRequests = postmanRequestModel.getRequests();
        ArrayList<Request> requests = new ArrayList<>();

        // Each request is converted inside its own try, so one bad entry does not abort the
        // import. If 5 requests come in and one throws, the saved collection holds 4.
        for (PostmanRequest postmanRequest : postmanRequests) {

            try {
                Request request = getRequestInstance(postmanRequest);
                requests.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saved even when no request converted, which gives an empty named collection.
        saveCollection(postmanRequestModel.getName(), requests);
    }

    private void saveCollection(String collectionName, ArrayList<Request> requests) {

        Collection collection = new Collection();
        collection.setName(collectionName);
        // Imported collections are always tagged as REST, the same type each request gets in
        // getRequestInstance.
        collection.setRequestType(Constant.requestType.REST_REQUEST.getName());

        // The default Realm is opened on the worker thread and closed right after all requests are
        // written.
        Realm realm = Realm.getDefaultInstance();
        RealmList<RealmRequest> realmRequests = new RealmList<>();

        for (Request req : requests) {
            // Each stored RealmRequest returned by the DAO goes into the list that becomes the
            // collection's requests.
            RealmRequest request = RequestsDao.createOrUpdateRequest(req, realm);
            realmRequests.add(request);
        }
        realm.close();

        collection.setRequests(realmRequests);
        CollectionsDao.createCollection(collection);

    }

    private Request getRequestInstance(PostmanRequest postmanRequest) {
        Request request = new Request();

        // Every imported request is treated as a raw body, whatever body format the Postman entry
        // used.
        request.setBodyType(String.valueOf(Constant.bodyType.Raw));
        request.setBody(postmanRequest.getBody());
        request.setRequestType(Constant.requestType.REST_REQUEST.getName());
        request.setName(postmanRequest.getName());
        request.setHttpMethod(Utility.getHttpMethod(postmanRequest.getMethod()));
        // An empty header string gives an empty list. A null header value throws here, and
        // parseCollection catches it and drops that one request.
        request.setHeaders(postmanRequest.getHeaders().equals("") ? new ArrayList<>() : Utility.getHeaders(postmanRequest.getHeaders()));
        // The Postman URL is passed through Utility.getStandardURL before it is stored.
        request.setUrl(Utility.getStandardURL(postmanRequest.getUrl()));

        return request;
    }


}
