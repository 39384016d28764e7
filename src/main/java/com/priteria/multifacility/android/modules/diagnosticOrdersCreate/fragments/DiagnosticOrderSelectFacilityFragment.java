/*
 * Shows a horizontal list of hospitals for a new diagnostic order and fills it either from the
 * preferred facility held by the link model or from a search near the user's location. onCreate
 * shows a progress dialog and fetches the shared models. onCreateView posts a runnable that resets
 * the facility model, then either seeds the list or starts the GPS path, and binds the adapter to
 * the model's hospital array. The GPS path runs getNewGPSLocation, then getFacilityList, which
 * registers this view and asks the model to search; the model then calls update, which refreshes
 * the adapter and unregisters. A static field holds the live instance between onCreate and
 * onDestroy.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.dialogs.CityListDialog;
import com.priteria.multifacility.android.common.dialogs.StateListDialog;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.adapters.DiagnosticOrderHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.preferences.models.LinkPreferredFacilityModel;
import com.priteria.multifacility.android.utils.GeoLocation;

public class DiagnosticOrderSelectFacilityFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public static DiagnosticOrderSelectFacilityFragment diagnosticOrderSelectFacilityFragment;
    /**
     * Request IDs that update compares with the model's getNetworkRequestID to tell which search a
     * callback belongs to.
     */
    public static final int NETWORK_REQUEST_HOSPITAL_LIST = 1;
    public static final int NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION = 2;
    DiagnosticOrderHospitalsListRecyclerViewAdapter diagnosticOrderHospitalsListRecyclerViewAdapter;
    RecyclerView recyclerView;
    GetFacilityLocationModel getFacilityLocationModel;
    LocalModel localModel;
    LinkPreferredFacilityModel linkPreferredFacilityModel;
    /**
     * getFacilityList fills these fields from the address and sends their text to the search; the
     * city click passes the state text to the city dialog.
     */
    EditText STATE_NAME;
    EditText CITY_NAME;
    ImageButton current_location_img;
    private Handler handler;
    private ProgressBar progressBar;
    /**
     * Built lazily on first use and then reused; hideProgressDialog dismisses it only while it is
     * showing, so extra hide calls do nothing.
     */
    private ProgressDialog mProgressDialog;

    public DiagnosticOrderSelectFacilityFragment() {
    }

    /**
     * Putting both strings in the arguments bundle lets them survive the framework recreating the
     * fragment, so onCreate can read them back.
     */
    public static DiagnosticOrderSelectFacilityFragment newInstance(String param1, String param2) {
        DiagnosticOrderSelectFacilityFragment fragment = new DiagnosticOrderSelectFacilityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Shown before any view exists; it is hidden later, either when the preferred facility is
        // found in onCreateView, or by update or a failure branch on the GPS path.
        showProgressDialog(getString(R.string.loading));
        diagnosticOrderSelectFacilityFragment = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The adapter is later built on this model's hospital array, so changes to that array
        // appear after notifyDataSetChanged.
        getFacilityLocationModel = AppController.getInstance().getModelFacade().getRemoteModel().getFacilityLocationModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        linkPreferredFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkPreferredFacilityModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.facilityLocation));
        View view = inflater.inflate(R.layout.diagnostic_order_select_facility, container, false);
        initializeComponents(view);
        handler = AppController.getInstance().getHandler();
        // Posted to the app handler instead of run inline, so this work runs after onCreateView
        // has returned and initializeComponents has bound the views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getFacilityLocationModel.resetData();
                    // A registered preferred facility with a GUID goes into the list on its own
                    // and no location search is made; otherwise the GPS path fills the list later
                    // through update.
                    if( linkPreferredFacilityModel.getMxServerRegisteredFacility()!= null && linkPreferredFacilityModel.getMxServerRegisteredFacility().getFacilityGUID() != null){
                        getFacilityLocationModel.getHospitalArray().add(linkPreferredFacilityModel.getMxServerRegisteredFacility());
                        hideProgressDialog();
                    }else{
                        getNewGPSLocation();
                    }

                    // HORIZONTAL makes the hospital entries scroll in a single row; the adapter
                    // wraps the same array the search response fills.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    diagnosticOrderHospitalsListRecyclerViewAdapter = new DiagnosticOrderHospitalsListRecyclerViewAdapter(getContext(), getFacilityLocationModel.getHospitalArray(), recyclerView);
                    recyclerView.setAdapter(diagnosticOrderHospitalsListRecyclerViewAdapter);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception ex) {
                    hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Must run before the posted runnable uses recyclerView and progressBar; this fragment becomes
     * the click listener for the state, city and location controls.
     */
    public void initializeComponents(View view) {
        STATE_NAME = view.findViewById(R.id.state_FLET);
        CITY_NAME = view.findViewById(R.id.city_FLET);
        current_location_img = view.findViewById(R.id.diagnostic_order_current_location_img);
        current_location_img.setOnClickListener(this);
        STATE_NAME.setOnClickListener(this);
        CITY_NAME.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.hospital_list_recycler_view);
        progressBar = view.findViewById(R.id.diagnostic_order_progressBar);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops getInstance from returning a destroyed fragment.
        diagnosticOrderSelectFacilityFragment = null;
    }

    @Override
    public void update() {
        // Model states: 12 / 1 data loaded, 3 no internet, 6 session timed out, 19 app upgrade required
        if (getFacilityLocationModel.getNetworkRequestID() == NETWORK_REQUEST_HOSPITAL_LIST) {
            if (getFacilityLocationModel.getState() == 12) {
                recyclerView.setVisibility(View.VISIBLE);
                diagnosticOrderHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
                diagnosticOrderHospitalsListRecyclerViewAdapter.setLoaded();
                getFacilityLocationModel.unRegisterView(this);
            }
            progressBar.setVisibility(View.GONE);
        }

        if (getFacilityLocationModel.getNetworkRequestID() == NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION) {
            if (getFacilityLocationModel.getState() == 1) {
                recyclerView.setVisibility(View.VISIBLE);
                diagnosticOrderHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
                diagnosticOrderHospitalsListRecyclerViewAdapter.setLoaded();
                getFacilityLocationModel.unRegisterView(this);
            }else if(getFacilityLocationModel.getState() == 3){
                Toast.makeText(getActivity(),getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            }
            hideProgressDialog();
            progressBar.setVisibility(View.GONE);
        }

        // These checks run whatever the request ID; on timeout the view unregisters first, so this
        // fragment gets no further callbacks from the model.
        if (getFacilityLocationModel.getState() == 6) {
            getFacilityLocationModel.unRegisterView(this);
            AppController.getInstance().timeOutSession();
        }
        if(getFacilityLocationModel.getState() == 19){
            openDialogToUpgradeApp();
        }
    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.selectFacilityHospital));
        GeoLocation.getInstance().connectGoogleAPIClient();
        System.out.println("onFragmentResume---->" + this);
        setPreferredFacility();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.state_FLET:
                getFacilityLocationModel.unRegisterView(this);
                StateListDialog stateListDialog = new StateListDialog();
                stateListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                stateListDialog.loadData();
                break;
            case R.id.city_FLET:
                getFacilityLocationModel.registerView(this);
                CityListDialog cityListDialog = new CityListDialog();
                cityListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                cityListDialog.loadData(STATE_NAME.getText().toString());
                break;

            case R.id.diagnostic_order_current_location_img:
                getFacilityLocationModel.unRegisterView(this);
                showProgressDialog(getString(R.string.loading));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getNewGPSLocation();
                        } catch (Exception ex) {
                            hideProgressDialog();
                            ex.printStackTrace();
                        }
                    }
                });
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes every item already added to it, so this screen shows no
        // options.
        menu.clear();
    }

    /**
     * With GPS off, it passes the activity to the main activity and asks the location helper to
     * check the settings, and the progress dialog stays up; with GPS on, it goes straight to
     * getFacilityList.
     */
    public void getNewGPSLocation() {

        try {
            if (!isGPSEnabled()) {
                AppController.getInstance().getMainActivity().setAppCompatActivity((AppCompatActivity) getActivity());
                GeoLocation.getInstance().checkLocationSettings(getActivity());
            } else {
                getFacilityList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike getNewGPSLocation, a disabled GPS here hides the dialog and shows a toast instead of
     * starting the settings check.
     */
    public void getCurrentLocationFacilities() {
        try {
            if (!isGPSEnabled()) {
                hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.gps_disabled), Toast.LENGTH_LONG).show();

            } else {
                getFacilityList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Choosing a state empties the city field. The null checks make this do nothing on a field
     * that initializeComponents has not bound yet.
     */
    public void setState(String state) {
        Log.d("TAG", "FRAGMENT STATE " + state + " IS STATE NULL " + (STATE_NAME == null));
        if (STATE_NAME != null) {
            STATE_NAME.setText(state);
        }
        if (CITY_NAME != null) {
            CITY_NAME.setText("");
        }
    }

    /**
     * Leaves the state untouched and, like setState, skips a field that is not bound yet.
     */
    public void setCity(String city) {
        Log.d("TAG", "FRAGMENT STATE " + city + " IS STATE NULL " + (CITY_NAME == null));
        if (CITY_NAME != null) {
            CITY_NAME.setText(city);
        }
    }

    public EditText getSTATE_NAME() {
        return STATE_NAME;
    }

    public EditText getCITY_NAME() {
        return CITY_NAME;
    }

    /**
     * Skips when the stored preferred ID is the string "0"; a null ID throws inside the try and is
     * only printed. Otherwise it copies the stored names into the fields, the current selection
     * into the local model, and rebuilds the hospital list from the link model's registered
     * facility.
     */
    public void setPreferredFacility() {
        try {
            if (!localModel.getPreferredFacilityId().equals("0")) {
                STATE_NAME.setText(localModel.getPreferredStateName());
                CITY_NAME.setText(localModel.getPreferredCityName());
                localModel.setFacilityGUID(localModel.getPreferredFacilityId());
                localModel.setLinkMrn(localModel.getPreferredFacilityMrn());
                localModel.setFacilityName(localModel.getPreferredHospitalName());
                getFacilityLocationModel.resetData();
                // Fetched again from the facade, so the current link model is read rather than the
                // one kept since onCreate.
                linkPreferredFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkPreferredFacilityModel();
                if (linkPreferredFacilityModel.getMxServerRegisteredFacility().getFacilityGUID() != null)
                    getFacilityLocationModel.getHospitalArray().add(linkPreferredFacilityModel.getMxServerRegisteredFacility());
                // The adapter exists once the view's first runnable has run.
                if (diagnosticOrderHospitalsListRecyclerViewAdapter != null)
                    diagnosticOrderHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current address from the location helper, which is given this fragment. For
     * example, a null address with GPS enabled hides both indicators and shows a toast saying the
     * coordinates are unavailable; with GPS disabled, the toast says GPS is off instead.
     */
    public void getFacilityList() {
        try {
            Address address = GeoLocation.getInstance().getCurrentUserLocation(this);

            if (address != null) {
                String gpsState = address.getAdminArea();
                String gpsCity = address.getLocality();
                double userLatitude = address.getLatitude();
                double userLongitude = address.getLongitude();

                // A request is sent only when the address has a non-empty state. Otherwise nothing
                // is requested, and the dialog goes with the message that the location is not
                // available.
                if (gpsState != null && !gpsState.isEmpty()) {
                    setState(gpsState);
                    setCity(gpsCity);
                    // Registering before the request lets update receive the model's result for ID
                    // 2.
                    getFacilityLocationModel.registerView(this);
                    getFacilityLocationModel.resetData();
                    // The search sends the field text rather than gpsState and gpsCity, so a null
                    // locality becomes an empty city, because setText(null) leaves the field
                    // empty.
                    getFacilityLocationModel.executeGetHospitalNearUserLocation(userLatitude, userLongitude, STATE_NAME.getText().toString(), CITY_NAME.getText().toString(), "Create Diagnostic Order");
                } else {
                    hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.current_location_coordinates_not_available), Toast.LENGTH_LONG).show();
                }
            } else {
                hideProgressDialog();
                progressBar.setVisibility(View.GONE);
                if (!isGPSEnabled()) {
                    Toast.makeText(getActivity(), getString(R.string.gps_disabled), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.current_location_coordinates_not_available), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            // Only the dialog is hidden here; the progress bar keeps its current visibility.
            hideProgressDialog();
            ex.printStackTrace();
        }

    }
    /**
     * Builds a dialog that cannot be cancelled. Yes hides the progress dialog and opens the system
     * location settings. No shows a GPS-off message and posts getFacilityList, which then tries
     * the location as it stands.
     */
    public void alertForLocationPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?");
        builder.setTitle("Location");
        builder.setIcon(R.drawable.gps);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideProgressDialog();
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UIController.getInstance().displayMessage(getString(R.string.gps_disabled));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getFacilityList();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * The message is set only when the dialog is first built, so later calls with a different
     * message still show the first one.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the fragment recorded in onCreate, or null before any was created and after
     * onDestroy.
     */
    public static DiagnosticOrderSelectFacilityFragment getInstance() {
        return diagnosticOrderSelectFacilityFragment;
    }

    public DiagnosticOrderHospitalsListRecyclerViewAdapter getDiagnosticOrderHospitalsListRecyclerViewAdapter() {
        return diagnosticOrderHospitalsListRecyclerViewAdapter;
    }


    /**
     * Passes the permission results unchanged to the location helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) throws SecurityException {
        GeoLocation.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Implemented by a host activity to receive the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
