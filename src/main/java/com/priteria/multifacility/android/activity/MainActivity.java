/*
 * Hosts the app's fragment screens in one activity that has a navigation drawer and a toolbar.
 * Clicks on either become AppController events, while UIController owns the fragment stack that
 * back handling reads. onCreate must run first: it builds a TLS stack that trusts only the
 * certificates in a bundled keystore, registers this activity with AppController, fills in missing
 * search preferences, wires the drawer and then dispatches the splash event. Location results come
 * back through onActivityResult and checkLocationPermission, which act on whichever fragment sits
 * in the content frame. Network code gets its Volley queue from getRequestQueue, which reuses the
 * stack built at startup; the two other socket-factory methods rebuild the same trust setup on
 * demand.
 */
package com.priteria.multifacility.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.common.fragments.SplashFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.priteria.multifacility.android.modules.myOrders.fragments.MyOrderFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkLoginIdWithMRNFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkedFacilityListFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferencesFragment;
import com.priteria.multifacility.android.utils.PermissionUtil;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Implements each fragment's listener interface so that those fragments can call back into this
 * single host activity, which AppController holds from onCreate onward.
 */
public class MainActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener,
        NavigationView.OnNavigationItemSelectedListener,
        SplashFragment.OnFragmentInteractionListener,
        GoogleSignInFragment.OnFragmentInteractionListener,
        DashboardFragment.OnFragmentInteractionListener,
        MyOrderFragment.OnFragmentInteractionListener,
        LinkLoginIdWithMRNFragment.OnFragmentInteractionListener,
        PreferencesFragment.OnFragmentInteractionListener,
        LinkedFacilityListFragment.OnFragmentInteractionListener,
        PreferenceSelectFacilityFragment.OnFragmentInteractionListener,
        ProfileUpdateFragment.OnFragmentInteractionListener{
    /**
     * Drawer that holds the navigation view; it is assigned in onCreate, although the click
     * handlers look it up again by id.
     */
    DrawerLayout drawer;
    /**
     * Exposed through getToggle; its syncState call in onCreate makes the toolbar icon match the
     * drawer's state.
     */
    ActionBarDrawerToggle toggle;
    /**
     * Set only by hideLeftNavigationItems and showLeftNavigationItems, because onCreate uses a
     * local variable of the same name, so getNavigationView returns null until one of those two
     * methods runs.
     */
    NavigationView navigationView;
    /**
     * Drawer header captured in onCreate; setNavMenuHeader writes into it, so that method depends
     * on onCreate having run.
     */
    View hView;
    /**
     * Cached once in onCreate and used by the drawer click handler to record which clinical tab to
     * open.
     */
    private LocalModel localModel;
    /**
     * Request code that onActivityResult matches for the result of the location-settings dialog.
     */
    private  static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Activity whose fragment manager onActivityResult inspects; it is assigned only through
     * setAppCompatActivity, so that setter must have run before a location-settings result
     * arrives.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * Volley stack on the keystore-backed socket factory; it stays null when
     * loadMxServerCertificate fails.
     */
    private HurlStack hurlStack;
    private RequestQueue requestQueue;
    /**
     * The platform's verifier, taken before this class replaces the default: it checks that the
     * server's certificate is for the host.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the duplicate-launch check below, so the process-wide host name verifier is
        // replaced even when this instance then finishes.
        loadMxServerCertificate();
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the launcher starts the app while its task already has this activity under other
        // ones, this extra instance closes itself so the user returns to the existing task as it
        // was. The null check on the action comes before equals so that an intent without an
        // action cannot throw.
        if (!this.isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        // Registered before any event is handled, because the event handlers and
        // checkLocationPermission reach this activity through
        // AppController.getInstance().getMainActivity().
        AppController.getInstance().setMainActivity(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before handleEvent(EVENT_ID_SPLASH_SCREEN) so the first fragments never read an
        // unset search preference.
        setDefaultSearchPreferences();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Hidden right after wiring, so the placeholder listener above runs only if other code
        // makes the button visible again.
        fab.setVisibility(View.GONE);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the toolbar's drawer icon; registering it as the drawer listener keeps
        // that icon in step with opening and closing.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Replaces the toggle's own icon click: an open drawer is closed, otherwise one fragment
        // is popped when more than one is stacked, and the drawer opens only at the root screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else if (UIController.getInstance().getFragmentStack().size() > 1) {
                    UIController.getInstance().popFragment();
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // Called after the listener is set so that the icon shows the drawer's current state.
        toggle.syncState();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the drawer's first header view, kept for setNavMenuHeader.
        hView = navigationView.getHeaderView(0);
        // Dispatches the first screen; the back stack listener is added only after this call.
        AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SPLASH_SCREEN);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }
    public ActionBarDrawerToggle getToggle(){
        return toggle;
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then pops a stacked fragment, and at the root sends
        // the whole task to the background instead of finishing, so the activity and its fragments
        // stay alive. For example, with two stacked fragments and the drawer closed, the first
        // press pops to one fragment and the second press backgrounds the app.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (UIController.getInstance().getFragmentStack().size() > 1) {
            UIController.getInstance().popFragment();
        } else {
            moveTaskToBack(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The home item closes the drawer on the end edge and is reported as handled; every
            // other item falls through to the platform.
            case android.R.id.home: {
                drawer.closeDrawer(Gravity.END);
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * setting the default search options
     */

    public void setDefaultSearchPreferences(){
        // On a fresh install this stores four defaults: report name for diagnostic reports, order
        // id for orders, and doctor name for both OPD sheets and discharge summaries.
        if(AppController.getInstance().getModelFacade().getLocalModel().getDiagnosticReportSearchPref() == null){
            AppController.getInstance().getModelFacade().getLocalModel()
                    .saveDiagnosticReportSearchPref("REPORT_NAME");
        }
        if(AppController.getInstance().getModelFacade().getLocalModel().getOrderSearchPref() == null){
            AppController.getInstance().getModelFacade().getLocalModel()
                    .saveOrderSearchPref("ORDER_ID");
        }
        if(AppController.getInstance().getModelFacade().getLocalModel().getOpdSheetSearchPref() == null){
            AppController.getInstance().getModelFacade().getLocalModel()
                    .saveOPDSheetSearchPref("DOCTOR_NAME");
        }
        if(AppController.getInstance().getModelFacade().getLocalModel().getDischargeSummarySearchPref() == null){
            AppController.getInstance().getModelFacade().getLocalModel()
                    .saveDischargeSummarySearchPref("DOCTOR_NAME");
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes before dispatch for every item, including ids that no branch below
        // matches.
        drawer.closeDrawer(GravityCompat.START);

        // Home alone keeps the current stack: it shows the navigation bar again and refreshes the
        // header before going to the dashboard. Every other branch first clears the stack back to
        // the dashboard, so the new screen sits directly above it and back returns there.
        if (id == R.id.nav_Home) {
            UIController.getInstance().displayLeftNavigationBar();
            AppController.getInstance().getMainActivity().setNavMenuHeader();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_DASHBOARD_SCREEN_FROM_LEFT_NAV);
        } else if (id == R.id.nav_MyOrder) {
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_MY_ORDER_SCREEN);
        } else if (id == R.id.nav_MyProfile) {
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_MY_PROFILE_SCREEN);
        }else if (id == R.id.nav_CreateDiagnosticsOrder){
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_ORDER_FACILITY_LOCATION_SCREEN);
        }else if (id == R.id.nav_MyReports) {
            UIController.getInstance().emptyStackwithDashBoard();
            // Reports, discharge summary and prescription all dispatch EVENT_ID_CLINICAL. The tab
            // written to localModel just before it is what tells them apart, so it must be set first.
            localModel.setClinicalTabSelected(getString(R.string.tab_investigation));
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
        } else if (id == R.id.nav_SignOut) {
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_GOOGLE_SIGN_IN);
        } else if (id == R.id.contactus) {
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CONTACT_US);

        } else if (id == R.id.help) {
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_HELP);

        }
        else if (id == R.id.nav_Preferences){
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_PREFERENCES_SCREEN);
        }
        else if (id == R.id.nav_discharge_summary){
            UIController.getInstance().emptyStackwithDashBoard();
            localModel.setClinicalTabSelected(getString(R.string.tab_discharge_summary));
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
        }
        else if (id == R.id.nav_prescription){
            UIController.getInstance().emptyStackwithDashBoard();
            localModel.setClinicalTabSelected(getString(R.string.tab_prescription));
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
        }
        else if (id == R.id.nav_privacy_policy){
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_PRIVACY_POLICY);
        }

        // Always true, which tells NavigationView to show the tapped item as selected, even when
        // no branch matched.
        return true;
    }

    /**
     * Fills the drawer header from the local model. The version is concatenated into text, so a
     * version name of 2.1 shows as (version 2.1), and a null one shows as (version null).
     */
    public void setNavMenuHeader(){
        TextView txtUserName = (TextView) hView.findViewById(R.id.txtUserName);
        TextView txtLoginID = (TextView) hView.findViewById(R.id.txtLoginID);
        TextView txtVersionName = (TextView) hView.findViewById(R.id.txtVersionName);
        txtUserName.setText(AppController.getInstance().getModelFacade().getLocalModel()
                .getUserName());
        txtLoginID.setText(AppController.getInstance().getModelFacade().getLocalModel()
                .getLoginID());
        txtVersionName.setText("(version " +
                AppController.getInstance().getModelFacade().getLocalModel()
                        .getVersionName() + ")");
    }

    /**
     * Hides the eight signed-in items and leaves sign-out, contact us, help and privacy policy as
     * they are.
     */
    public void hideLeftNavigationItems(){
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_Home).setVisible(false);
        nav_Menu.findItem(R.id.nav_MyOrder).setVisible(false);
        nav_Menu.findItem(R.id.nav_MyProfile).setVisible(false);
        nav_Menu.findItem(R.id.nav_CreateDiagnosticsOrder).setVisible(false);
        nav_Menu.findItem(R.id.nav_MyReports).setVisible(false);
        nav_Menu.findItem(R.id.nav_Preferences).setVisible(false);
        nav_Menu.findItem(R.id.nav_discharge_summary).setVisible(false);
        nav_Menu.findItem(R.id.nav_prescription).setVisible(false);

    }

    /**
     * Shows six of the eight items hidden above; My Order and Create Diagnostics Order stay hidden
     * until other code shows them.
     */
    public void showLeftNavigationItems(){
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_Home).setVisible(true);
        nav_Menu.findItem(R.id.nav_MyProfile).setVisible(true);
        nav_Menu.findItem(R.id.nav_MyReports).setVisible(true);
        nav_Menu.findItem(R.id.nav_Preferences).setVisible(true);
        nav_Menu.findItem(R.id.nav_discharge_summary).setVisible(true);
        nav_Menu.findItem(R.id.nav_prescription).setVisible(true);
    }

    @Override
    public void onBackStackChanged() {
        // Forwards every fragment back stack change to UIController so that it can react to pushes
        // and pops.
        UIController.getInstance().onBackStackChanged();

    }

    /**
     * One empty body serves all the listed fragment listener interfaces that declare this method.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }
    //method to check the result of open location setting dialog from
    //"check location Settings" dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location-settings request code is handled; any other code just reaches the
        // superclass call above.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // After location is turned on, the fragment in the content frame decides
                        // what to retry: both facility pickers reload their list through their
                        // static instance, and the dashboard runs the permission check again.
                        UIController.getInstance().displayMessageShort("Location settings changed.");
                        Fragment currentFragment =  this.getAppCompatActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.flContent);
                        if(currentFragment instanceof DiagnosticOrderSelectFacilityFragment) {
                            DiagnosticOrderSelectFacilityFragment.getInstance().getFacilityList();
                        }
                        else if(currentFragment instanceof PreferenceSelectFacilityFragment){
                            PreferenceSelectFacilityFragment.getInstance().getFacilityList();
                        }
                        else if (currentFragment instanceof DashboardFragment){
                            checkLocationPermission();
                        }

                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // On cancel the facility pickers only close their progress dialogs, and no
                        // list is reloaded.
                        UIController.getInstance().displayMessage("Location based features will not be available");
                        Fragment currentFragment =  this.getAppCompatActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.flContent);
                        if(currentFragment instanceof DiagnosticOrderSelectFacilityFragment) {
                            DiagnosticOrderSelectFacilityFragment.getInstance().hideProgressDialog();
                        }
                        if(currentFragment instanceof PreferenceSelectFacilityFragment){
                            PreferenceSelectFacilityFragment.getInstance().hideProgressDialog();
                        }

                        break;
                    }
                    default:
                        break;
                }
                break;
            }
        }
    }
    /**
     * Request code for the runtime location permission; onRequestPermissionsResult only passes it
     * on to the superclass.
     */
    private int REQUEST_FINE_LOCATION = 3;
    /**
     * Last rationale bar shown, kept so that getSnackbar can hand it out.
     */
    private Snackbar snackbar;
    /**
     * PermissionUtil picks which of the four callbacks below to run. Every request goes through
     * AppController's main activity, which relies on the setMainActivity call in onCreate.
     */
    public void checkLocationPermission(){
        PermissionUtil.checkPermission(AppController.getInstance().getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                // Asks the system directly, using the fine location request code.
                ActivityCompat.requestPermissions(AppController.getInstance().getMainActivity(),new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE_LOCATION);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                    // The bar stays until the user acts on it, and its OK button repeats the
                    // system request.
                    snackbar = Snackbar.make(findViewById(R.id.content_main),
                            R.string.perm_rationale_access_location, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(AppController.getInstance().getMainActivity(),
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQUEST_FINE_LOCATION);
                                }
                            });
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(3);  // show multiple line
                    snackbar.show();


            }

            @Override
            public void onPermissionDisabled() {
                    // Here the OK button opens this app's system details page instead of asking
                    // again; the package uri is built from the app's own package name.
                    snackbar = Snackbar.make(findViewById(R.id.content_main),
                            R.string.perm_rationale_access_location_for_dont_show_again, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", AppController.getInstance().getMainActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(3);  // show multiple line
                    snackbar.show();

            }

            @Override
            public void onPermissionGranted() {

            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) throws SecurityException {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }
    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }
    public Snackbar getSnackbar() {
        return snackbar;
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Builds a trust store from the bundled raw keystore, installs a process-wide host name
     * verifier, and puts a TLS socket factory that trusts only those certificates into the
     * HurlStack that getRequestQueue uses. Any exception is only logged, which leaves hurlStack
     * null.
     */
    public void loadMxServerCertificate() {
        try{
            // Trust managers of the default algorithm, once initialised from the keystore, accept
            // only certificates that chain to its entries.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()) ;
            // BKS is the Bouncy Castle keystore format, which Android's security providers can
            // read.
            KeyStore ks = KeyStore.getInstance("BKS");


            InputStream inStream = getResources().openRawResource(R.raw.mycert);
            ks.load(inStream, "KEYSTORE_PASSWORD".toCharArray());
            // Reached only when loading succeeds; if load throws, the catch below runs without
            // closing the stream.
            inStream.close();

            tmf.init(ks);
            // Only a host name exactly equal to the literal, whose certificate the platform's
            // verifier accepts for it, passes; every other host fails verification.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.compareTo("api.server.example")==0 && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                }
            };
            // Static setter: from here on, every HttpsURLConnection in the process that has no
            // verifier of its own uses this one, not just Volley's connections.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered; the null random source selects
            // the default one.
            sslContext.init(null, tmf.getTrustManagers(), null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // A null first argument means URLs are not rewritten; every request goes through the
            // custom socket factory.
            this.hurlStack = new HurlStack(null,sslSocketFactory);
        }
        catch(Exception e){
            Log.d("Exception:",e.toString());
        }
    }
    /**
     * Same keystore and verifier setup, but wrapped in the Apache HTTP client's socket factory,
     * which takes the keystore directly as its trust store. Returns null if any step throws, and
     * that exception is printed rather than logged.
     */
    public org.apache.http.conn.ssl.SSLSocketFactory getSSLSocketFactory() {
        org.apache.http.conn.ssl.SSLSocketFactory ss = null;
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()) ;
            KeyStore ks = KeyStore.getInstance("BKS");
             InputStream inStream = AppController.getInstance().getApplicationContext().getResources().openRawResource(R.raw.mycert);
                ks.load(inStream, "KEYSTORE_PASSWORD".toCharArray());
             inStream.close();

             tmf.init(ks);
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.compareTo("api.server.example")==0 && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                }
            };
            // Installs the process-wide verifier again on each call, with the same check as in
            // loadMxServerCertificate.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            ss = new org.apache.http.conn.ssl.SSLSocketFactory(ks);
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return ss;
    }
    /**
     * Returns a new TLS socket factory with the same trust setup as loadMxServerCertificate,
     * without touching hurlStack, or null if any step fails; each call also installs the verifier
     * process-wide again.
     */
    public SSLSocketFactory getSSL() {
        SSLSocketFactory sslSocketFactory = null;
        try{
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance("BKS");

            InputStream inStream = getResources().openRawResource(R.raw.mycert);
            ks.load(inStream, "KEYSTORE_PASSWORD".toCharArray());
            inStream.close();

            tmf.init(ks);
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.compareTo("api.server.example") == 0 && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        }catch (Exception e){
            Log.d("Exception:",e.toString());
        }
        return sslSocketFactory;
    }
    public HurlStack getHurlStack(){
        return hurlStack;
    }

    /**
     * The one request queue of every model, on hurlStack, built and started on first use.
     */
    public RequestQueue getRequestQueue(){
        // If hurlStack is null because loading the keystore failed, Volley chooses its own default
        // stack, which does not use the bundled keystore.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
        }
        return requestQueue;
    }
}
