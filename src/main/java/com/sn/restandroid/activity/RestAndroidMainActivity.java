/*
 * Hosts the app's home screen. It has a navigation drawer whose six entries either swap the
 * fragment pair shown in a tabbed ViewPager or open other screens, and an in-app billing flow for
 * a no-ads item. onCreate builds the views, toolbar, drawer, drawer list and pager in that order.
 * It then reads the Ads_Show_Remove flag from the SN_RestAndroid preferences: if the flag is set
 * the premium layout is shown, otherwise billing is set up when Google Play Services is available.
 * Billing results reach listeners that end in verifyPremiumPurchase, which stores the flag and
 * hides ads in the drawer and fragments. The same preferences file also gates starting the
 * old-requests import service.
 */
package com.sn.restandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sn.restandroid.R;
import com.sn.restandroid.adapter.DrawerListAdapter;
import com.sn.restandroid.adapter.HomeViewPagerAdapter;
import com.sn.restandroid.fragment.GcmFcmFragment;
import com.sn.restandroid.fragment.RequestFragment;
import com.sn.restandroid.fragment.ResponseFragment;
import com.sn.restandroid.inappbilling.util.IabHelper;
import com.sn.restandroid.inappbilling.util.IabResult;
import com.sn.restandroid.inappbilling.util.Inventory;
import com.sn.restandroid.inappbilling.util.Purchase;
import com.sn.restandroid.models.DrawerItem;
import com.sn.restandroid.services.ImportOldRequestsService;
import com.sn.restandroid.utils.RequestFinishEvent;
import com.sn.restandroid.utils.Utility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The core Activity for the App.
 * Implement the click and manage fragments
 */
public class RestAndroidMainActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Product id of the no-ads item, used to launch the purchase, to look it up in the inventory
     * and to check the SKU of a finished purchase.
     */
    private static final String NO_ADS_SKU = "no_ads_version";
    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands every result to the helper
     * first, which decides whether the result belongs to it.
     */
    private static final int IN_APP_BILLING_REQUEST_CODE = 1001;
    /**
     * Extra data string passed along with the purchase request.
     */
    private static final String NO_ADS_PURCHASE_TOKEN = "No_Ads_Purchase_Token";
    private static final String TAG = "sn.inappbilling";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ListView listDashboard;
    private DrawerListAdapter drawerListAdapter;
    private LinearLayout layoutGetPremiumVersion, layoutPremiumVersion;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RequestFragment requestFragment;
    private ResponseFragment responseFragment;
    private GcmFcmFragment gcmFcmFragment;
    private HomeViewPagerAdapter homeViewPagerAdapter;

    /**
     * Created only by setupBillingConfig, so it stays null when the no-ads flag is already set or
     * Play Services is missing; disposed and nulled in onDestroy.
     */
    private IabHelper mHelper;
    /**
     * Blocks a second purchase flow from repeated taps; set before launching and cleared in
     * onIabPurchaseFinished.
     */
    private boolean isPurchaseOngoing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setupViews must run first, because the toolbar, drawer, list and pager fields it fills
        // are used by the setup calls that follow.
        setupViews();
        setupToolbar();
        setupDrawer();
        setupDrawerList();
        setupViewPager(viewPager);

        SharedPreferences preferences = getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        boolean removeAds = false;
        // The flag is written by verifyPremiumPurchase; a missing key or a false value both leave
        // ads enabled.
        if (preferences.contains("Ads_Show_Remove")) {
            // User has paid and purchased no ads version
            if (preferences.getBoolean("Ads_Show_Remove", false) == true) {
                removeAds = true;
            }
        }

        if (removeAds) {
            layoutGetPremiumVersion.setVisibility(View.GONE);
            layoutPremiumVersion.setVisibility(View.VISIBLE);
        } else {
            // Without Play Services no IabHelper is created, and the purchase row shows the same
            // toast instead of starting a flow.
            boolean isServiceFound = Utility.isGooglePlayServicesAvailable(this);
            if (isServiceFound)
                setupBillingConfig();
            else {
                Toast.makeText(this, "Google Play Services Not Found", Toast.LENGTH_SHORT).show();
            }
        }

        // Start service for importing old requests
        startOldRequestsImportService();
    }

    /**
     * Set up Toolbar
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
    }

    /**
     * Init the Views
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        listDashboard = (ListView) findViewById(R.id.listViewDashboard);
        layoutGetPremiumVersion = (LinearLayout) findViewById(R.id.layoutGetPremiumVersion);
        // Tapping the get-premium row starts the no-ads purchase; the outcome comes back through
        // onActivityResult to onIabPurchaseFinished on this activity.
        layoutGetPremiumVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isServiceFound = Utility.isGooglePlayServicesAvailable(RestAndroidMainActivity.this);
                if (isServiceFound) {
                    // Ignores taps while a flow is open; the flag is reset only when the helper
                    // reports the purchase finished, whether it failed or succeeded.
                    if (!isPurchaseOngoing) {
                        isPurchaseOngoing = true;
                        mHelper.launchPurchaseFlow(RestAndroidMainActivity.this, NO_ADS_SKU, IN_APP_BILLING_REQUEST_CODE,
                                RestAndroidMainActivity.this, NO_ADS_PURCHASE_TOKEN);
                    }
                } else {
                    Toast.makeText(RestAndroidMainActivity.this, "Google Play Services Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layoutPremiumVersion = (LinearLayout) findViewById(R.id.layoutPremiumVersion);
    }

    /**
     * Set up NavigationDrawer
     */
    private void setupDrawer() {
        // Subclassed so that each open or close invalidates the options menu and re-syncs the
        // toggle icon.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Initial sync so the toggle icon matches the drawer's state before any open or close
        // event.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Init the DrawerList data
     */
    private void setupDrawerList() {
        // Item order matters: the click listener switches on list position, so 0 is request, 1
        // GCM/FCM, 2 collections, 3 settings, 4 about and 5 rate us.
        ArrayList<DrawerItem> list = new ArrayList<>();
        list.add(new DrawerItem(getString(R.string.request), R.drawable.ic_request_36dp));
        list.add(new DrawerItem(getString(R.string.gcm_fcm), R.drawable.ic_request_36dp));
        list.add(new DrawerItem(getString(R.string.collections), R.drawable.ic_collection_36dp));
        list.add(new DrawerItem(getString(R.string.settings), R.drawable.ic_settings_36dp));
        list.add(new DrawerItem(getString(R.string.about), R.drawable.ic_about_36dp));
        list.add(new DrawerItem(getString(R.string.rate_us), R.drawable.ic_star_36dp));
        drawerListAdapter = new DrawerListAdapter(this, list);
        listDashboard.setAdapter(drawerListAdapter);

        listDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Posts a RequestFinishEvent with no response and done set to false on the
                        // default EventBus before switching screens, for any subscribers to react
                        // to.
                        RequestFinishEvent requestFinishEvent = new RequestFinishEvent();
                        requestFinishEvent.setRequestResponse(null);
                        requestFinishEvent.setDone(false);
                        EventBus.getDefault().post(requestFinishEvent);
                        // Only page 0 is checked. In this activity the pager holds a request-style
                        // fragment at index 0 and responseFragment at index 1, so replacing index
                        // 0 switches modes.
                        if (homeViewPagerAdapter.getItem(0) instanceof RequestFragment) {
                            // Current fragment in the ViewPager is already the RequestFragment
                            drawerLayout.closeDrawers();
                        } else {
                            // Replace current fragment in the ViewPager with RequestFragment
                            homeViewPagerAdapter.setFragments(requestFragment, responseFragment);
                            // Returns to the first tab so the newly placed fragment is visible.
                            viewPager.setCurrentItem(0);
                            drawerLayout.closeDrawers();
                        }
                        break;
                    case 1:
                        RequestFinishEvent requestFinishEvent2 = new RequestFinishEvent();
                        requestFinishEvent2.setRequestResponse(null);
                        requestFinishEvent2.setDone(false);
                        EventBus.getDefault().post(requestFinishEvent2);
                        if (homeViewPagerAdapter.getItem(0) instanceof GcmFcmFragment) {
                            // Current fragment in the ViewPager is already the GcmFcmFragment
                            drawerLayout.closeDrawers();
                        } else {
                            // Replace current fragment in the ViewPager with GcmFcmFragment
                            homeViewPagerAdapter.setFragments(gcmFcmFragment, responseFragment);
                            viewPager.setCurrentItem(0);
                            drawerLayout.closeDrawers();
                        }
                        break;
                    case 2:
                        drawerLayout.closeDrawers();
                        Intent intentCollection = new Intent(RestAndroidMainActivity.this, CollectionsActivity.class);
                        // Collections is started with FLAG_ACTIVITY_NEW_TASK, unlike the settings
                        // and about screens.
                        intentCollection.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentCollection);
                        break;
                    case 3:
                        drawerLayout.closeDrawers();
                        Intent intentSettings = new Intent(RestAndroidMainActivity.this, SettingsActivity.class);
                        startActivity(intentSettings);
                        break;
                    case 4:
                        drawerLayout.closeDrawers();
                        Intent intentAbout = new Intent(RestAndroidMainActivity.this, AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case 5:
                        drawerLayout.closeDrawers();
                        Utility.openRateAppLink(RestAndroidMainActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Setup the ViewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // The three fragments are created once and reused; drawer clicks only rearrange them in
        // the adapter, so removeAdsViewsFromFragments reaches the same instances the pager shows.
        requestFragment = new RequestFragment();
        responseFragment = new ResponseFragment();
        gcmFcmFragment = new GcmFcmFragment();
        // The adapter starts empty and is attached before setFragments fills it with the request
        // and response pair; setupWithViewPager then builds the tabs from the adapter.
        homeViewPagerAdapter = new HomeViewPagerAdapter(new ArrayList<>(), getSupportFragmentManager());

        viewPager.setAdapter(homeViewPagerAdapter);

        homeViewPagerAdapter.setFragments(requestFragment, responseFragment);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Get the ViewPager from the Activity
     */
    public ViewPager getViewPager() {
        // Looks the pager up lazily if this is called before setupViews has run.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
        }

        return viewPager;
    }

    /**
     * Remove Ads Views from the DrawerLayout
     * Used to reset the Drawer Layout
     */
    private void removeAdsViewsFromDrawer() {
        layoutGetPremiumVersion.setVisibility(View.GONE);
        layoutPremiumVersion.setVisibility(View.VISIBLE);
    }

    /**
     * Remove Ads Views from the Fragments
     */
    private void removeAdsViewsFromFragments() {
        // Only the fragment currently at page 0 is told to drop its ads, plus the response
        // fragment; whichever request-style fragment is not shown is left unchanged here.
        if (homeViewPagerAdapter.getItem(0) instanceof RequestFragment) {
            requestFragment.removeAds();
        } else {
            gcmFcmFragment.removeAds();
        }

        responseFragment.removeAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling after dispose makes the null checks in the setup and inventory callbacks stop
        // any further billing work.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns false for results it does not own, and those fall through to the
        // default handling.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            // not handled by in-app billing, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Set Up In App Billing.
     * Verify Public Key Here with the given application key
     */
    private void setupBillingConfig() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous. When it finishes, whether or not it succeeded, the inventory is
        // queried so that an earlier no-ads purchase is restored even though the preference flag
        // is absent.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
                // Skips the query if the activity was destroyed and the helper disposed while
                // setup was running.
                if (mHelper != null)
                    mHelper.queryInventoryAsync(checkNoAdsInventoryListener);
            }
        });
    }

    /**
     * Inventory Query Listener for In App Billing
     * Checks if user has already bought no ads version
     */
    IabHelper.QueryInventoryFinishedListener checkNoAdsInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Returns early when the helper is gone, reports a failed query as a toast, and calls
            // verifyPremiumPurchase only when the inventory holds a purchase for the no-ads SKU.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(RestAndroidMainActivity.this, "Failed to query inventory: " + result, Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            boolean removeAds = false;
            // Does the user have the no ads item?
            Purchase purchaseNoAds = inventory.getPurchase(NO_ADS_SKU);
            if (purchaseNoAds != null) {
                removeAds = true;
            }
            if (removeAds) {
                verifyPremiumPurchase();
            }
        }
    };

    /**
     * Inventory Query Listener which consumes the no ads purchase
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Reached through consumeItem; on success it consumes the no-ads purchase found in the
            // inventory, and mConsumeFinishedListener handles the result.
            if (result.isFailure()) {
                Toast.makeText(RestAndroidMainActivity.this, "Purchase Failed", Toast.LENGTH_SHORT).show();
            } else {
                mHelper.consumeAsync(inventory.getPurchase(NO_ADS_SKU), mConsumeFinishedListener);
            }
        }
    };

    /**
     * Called when consuming the no ads purchase is finished; re-checks the inventory on success
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // After a successful consume the inventory is queried again with
            // checkNoAdsInventoryListener, which unlocks premium only if the SKU is still owned.
            if (result.isSuccess()) {
                Toast.makeText(RestAndroidMainActivity.this, "Purchase SUCCESS", Toast.LENGTH_SHORT).show();
                mHelper.queryInventoryAsync(checkNoAdsInventoryListener);
            } else {
                Toast.makeText(RestAndroidMainActivity.this, "Purchase Failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // Cleared first so the purchase row works again whatever the outcome.
        isPurchaseOngoing = false;
        if (result.isFailure()) {
            Toast.makeText(RestAndroidMainActivity.this, "Purchase Failed", Toast.LENGTH_SHORT).show();
            return;
        } else if (result.isSuccess()) {
            // A successful purchase of any other SKU is ignored; only the no-ads item unlocks the
            // premium views.
            if (purchase.getSku().equals(NO_ADS_SKU)) {
                Toast.makeText(RestAndroidMainActivity.this, "Purchase SUCCESS", Toast.LENGTH_SHORT).show();
                verifyPremiumPurchase();
            }
        }
    }

    private void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * Set the shared preference and remove ads from the fragments and drawer
     */
    private void verifyPremiumPurchase() {
        // Persists the flag read by onCreate here and by SettingsActivity, so later launches skip
        // billing and hide ads; apply writes in the background.
        SharedPreferences preferences = getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Ads_Show_Remove", true);
        editor.apply();

        removeAdsViewsFromDrawer();
        // Any exception from the fragment updates is turned into a restart hint; the flag is
        // already saved by then, so the next onCreate shows the premium layout.
        try {
            removeAdsViewsFromFragments();
        } catch (Exception e) {
            Toast.makeText(this, "Just Restart App for Finishing the Purchase", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start the service for importing old requests
     */
    private void startOldRequestsImportService() {
        SharedPreferences preferences = getSharedPreferences("SN_RestAndroid", Context.MODE_PRIVATE);
        boolean isImported = false;
        // The import service is started on every launch until Import_Old_Requests is stored as
        // true; a missing key counts as not imported.
        if (preferences.contains("Import_Old_Requests")) {
            if (preferences.getBoolean("Import_Old_Requests", false) == true) {
                isImported = true;
            }
        }
        if (!isImported) {
            Intent intent = new Intent(this, ImportOldRequestsService.class);
            startService(intent);
        }
    }
}
