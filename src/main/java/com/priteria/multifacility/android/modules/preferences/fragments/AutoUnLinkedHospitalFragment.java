/*
 * Lists the user's facility MRN records that are not yet linked, lets the user tick some, and
 * links them after an OTP check. Ticked rows are copied into a map keyed by MRN master ID.
 * Pressing Link checks that the selection shares one registered mobile number and repeats no
 * facility GUID, stores the list in the local model and asks for an OTP. Before each request the
 * fragment registers itself on the remote model, and update() then branches on that model's
 * network request ID, resetting it to -1. Three boolean flags and a 1500 ms gap after the last
 * update() block repeated taps.
 */
package com.priteria.multifacility.android.modules.preferences.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.modules.dashboard.models.DashboardModel;
import com.priteria.multifacility.android.modules.preferences.adapters.AutoUnLinkedHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.preferences.models.AutoLinkLoginIDFacilityModel;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link AutoUnLinkedHospitalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AutoUnLinkedHospitalFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate, so both arguments are restored when the
     * system recreates the fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView facilityListRecyclerView;
    private ProgressBar progressBar;
    private AutoUnLinkedHospitalsListRecyclerViewAdapter autoUnLinkedHospitalsListRecyclerViewAdapter;
    /**
     * Pending selection keyed by facility MRN master ID. Ticking the same row again replaces its
     * entry instead of adding a second one, and unticking removes it.
     */
    private HashMap<Integer, MxServerFacilityMRNMaster> selectedFacilityMRNs;
    private List<String> skipMRNLinkingList;
    /**
     * Deduplicated selection rebuilt on every linkFacilities call and handed to the local model,
     * where OTP verification later reads it back.
     */
    private List<MxServerFacilityMRNMaster> arrayOfItems;
    private LocalModel localModel;
    private MxServerFacilityMRNMaster selectedFacilityMRN;
    private Button btnLink, btnSkip;
    private AutoLinkLoginIDFacilityModel autoLinkLoginIDFacilityModel;
    private EditText OTP;
    /**
     * GUIDs already accepted into arrayOfItems during one linkFacilities pass, used to spot two
     * selected MRNs at the same facility.
     */
    private ArrayList<String> facilityHolder = new ArrayList<>();
    private DashboardModel dashboardModel;
    private ProgressDialog mProgressDialog;
    private UtilsModel utilsModel;
    /**
     * Each in-flight flag is set when its request starts and cleared in update() when the matching
     * response arrives, so a second tap meanwhile is ignored.
     */
    private boolean OTPVerificationRequested = false;
    private boolean retryOTPRequested = false;
    private boolean linkMRNRequested = false;
    private int menuIDSelected;
    /**
     * elapsedRealtime in milliseconds at the last update(). Starting at 0 lets the first tap pass
     * the 1500 ms guard once the device has been up longer than 1.5 s.
     */
    private long lastClickTime = 0;
    private Dialog dialog;
    /**
     * Registered mobile number shared by the current selection, passed to getOTP.
     */
    private String OTPMobileNo ="";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public AutoUnLinkedHospitalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoUnLinkedHospitalFragment.
     */
    public static AutoUnLinkedHospitalFragment newInstance(String param1, String param2) {
        AutoUnLinkedHospitalFragment fragment = new AutoUnLinkedHospitalFragment();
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
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Models come from the app-wide facade. The same instances are later registered and
        // unregistered, so their responses reach update().
        autoLinkLoginIDFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getAutoLinkLoginIDFacilityModel();
        dashboardModel = AppController.getInstance().getModelFacade().getRemoteModel().getDashboardModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set here and again in onFragmentResume, so it is restored after another
        // screen changes it.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.unlinkedFacility));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_unlinked_facility, container, false);
        initializeComponents(view);
        utilsModel.addUserActivityLog("AUTO LINK MRN LIST");
        return view;
    }

    private void initializeComponents(View view) {
        facilityListRecyclerView = (RecyclerView) view.findViewById(R.id.unLinked_facility_list_recycler_view);
        progressBar               = (ProgressBar) view.findViewById(R.id.progressBar);
        btnLink  = (Button) view.findViewById(R.id.btn_link);
        btnLink.setOnClickListener(this);
        selectedFacilityMRNs = new HashMap<>();
        arrayOfItems = new ArrayList<>();
        skipMRNLinkingList = new ArrayList<>();
        // Resetting both request IDs to -1 means an update() that comes before this fragment has
        // made a request matches no branch. Clearing the flags lets a recreated view start
        // requests again.
        dashboardModel.setNetworkRequestID(-1);
        autoLinkLoginIDFacilityModel.setNetworkRequestID(-1);
        OTPVerificationRequested = false;
        retryOTPRequested = false;
        linkMRNRequested = false;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        facilityListRecyclerView.setLayoutManager(mLayoutManager);
        facilityListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the dashboard model's unlinked list itself, so after that list is
        // reloaded, notifyDataSetChanged in update() is enough to redraw the rows.
        autoUnLinkedHospitalsListRecyclerViewAdapter = new AutoUnLinkedHospitalsListRecyclerViewAdapter(getContext(), dashboardModel.getUnLinkedFacilityList(), facilityListRecyclerView, new AutoUnLinkedHospitalsListRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MxServerFacilityMRNMaster item, Boolean isChecked) {

                // A checked row is copied field by field into a new object, so the stored
                // selection does not depend on the adapter's item. Example: checking IDs 7 and 9
                // and then unchecking 7 leaves only 9 in the map.
                if (isChecked) {
                    selectedFacilityMRN = new MxServerFacilityMRNMaster();
                    selectedFacilityMRN.setFacilityMrnMasterID(item.getFacilityMrnMasterID());
                    selectedFacilityMRN.setFacilityGUID(item.getFacilityGUID());
                    selectedFacilityMRN.setMrn(item.getMrn());
                    selectedFacilityMRN.setPersonName(item.getPersonName());
                    selectedFacilityMRN.setFacilityName(item.getFacilityName());
                    selectedFacilityMRN.setFacilityDisplayName(item.getFacilityDisplayName());
                    selectedFacilityMRN.setCity(item.getCity());
                    selectedFacilityMRN.setState(item.getState());
                    selectedFacilityMRN.setFacilityLogo(item.getFacilityLogo());
                    selectedFacilityMRN.setGender(item.getGender());
                    selectedFacilityMRN.setRegisteredMobileNumber(item.getRegisteredMobileNumber());
                    selectedFacilityMRNs.put(item.getFacilityMrnMasterID(), selectedFacilityMRN);
                    Log.d("TAG", "DATA ADDED ");
                } else {

                    selectedFacilityMRNs.remove(item.getFacilityMrnMasterID());
                    Log.d("TAG", "DATA REMOVED ");
                }
            }
        });
        facilityListRecyclerView.setAdapter(autoUnLinkedHospitalsListRecyclerViewAdapter);
        facilityListRecyclerView.setVisibility(View.VISIBLE);
        autoUnLinkedHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
        autoUnLinkedHospitalsListRecyclerViewAdapter.setLoaded();
    }

    /**
     * Forwards the uri only when the host activity implements the listener; otherwise nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.unlinkedFacility));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering when the views are torn down keeps the models from calling update() after
        // progressBar and the dialogs are gone.
        autoLinkLoginIDFacilityModel.unRegisterView(this);
        dashboardModel.unRegisterView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update() {
        // 1003 answers the OTP request from linkLoginIDFacility. State 1 opens the OTP dialog, 19
        // calls openDialogToUpgradeApp and 6 times out the session. Both the link flag and the
        // resend flag are cleared whatever the state.
        if (autoLinkLoginIDFacilityModel.getNetworkRequestID() == 1003) {
            progressBar.setVisibility(View.GONE);
            autoLinkLoginIDFacilityModel.unRegisterView(this);
            autoLinkLoginIDFacilityModel.setNetworkRequestID(-1);
            if (autoLinkLoginIDFacilityModel.getState() == 1) {
                openOTPDialog();
            } else if (autoLinkLoginIDFacilityModel.getState() == 19) {
                openDialogToUpgradeApp();
            } else if (autoLinkLoginIDFacilityModel.getState() == 6) {
                AppController.getInstance().timeOutSession();
            }
            linkMRNRequested = false;
            retryOTPRequested = false;
        } else if (autoLinkLoginIDFacilityModel.getNetworkRequestID() == 1004) {
            hideProgressDialog();
            autoLinkLoginIDFacilityModel.unRegisterView(this);
            autoLinkLoginIDFacilityModel.setNetworkRequestID(-1);
            if (autoLinkLoginIDFacilityModel.getState() == 1) {
                selectedFacilityMRNs.clear();
                dialog.dismiss();
                UIController.getInstance().displayMessage(getString(R.string.facilty_linked_msg));
                if (autoLinkLoginIDFacilityModel.getUnLinkedFacilityCount() > 0) {
                    dashboardModel.registerView(this);
                    dashboardModel.getUnlinkedFacility();
                } else {
                    UIController.getInstance().emptyStackwithDashBoard();
                }
            } else if (autoLinkLoginIDFacilityModel.getState() == 19) {
                openDialogToUpgradeApp();
            } else if (autoLinkLoginIDFacilityModel.getState() == 6) {
                AppController.getInstance().timeOutSession();
            } else if (autoLinkLoginIDFacilityModel.getState() == 8) {
                Toast.makeText(getActivity(), autoLinkLoginIDFacilityModel.getCustomErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            OTPVerificationRequested = false;
        } else if (dashboardModel.getNetworkRequestID() == 1005) {
            dashboardModel.unRegisterView(this);
            dashboardModel.setNetworkRequestID(-1);
            if (dashboardModel.getState() == 25) {
                autoUnLinkedHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
                autoUnLinkedHospitalsListRecyclerViewAdapter.setLoaded();
                if(dashboardModel.getUnLinkedFacilityList().size() == 0){
                    UIController.getInstance().emptyStackwithDashBoard();
                }
            } else if (dashboardModel.getState() == 19) {
                openDialogToUpgradeApp();
            } else if (dashboardModel.getState() == 6) {
                AppController.getInstance().timeOutSession();
            }
        }
        // Stamped after every update(), even one that matches no branch, so any tap within 1500 ms
        // of a model callback is dropped by the guards.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_link:
                linkFacilities();
                break;
            default:
                break;
        }
    }

    /**
     * Example: selections A (GUID g1, mobile m), B (g1, m) and C (g2, m). Whichever of A or B the
     * HashMap yields second is skipped and flagged, so the duplicate-facility toast is shown. An
     * empty selection leaves arrayOfItems empty and shows the select-facility toast.
     */
    private void linkFacilities() {
        boolean duplicateFacility = false;
        boolean sameRegisteredMobileNo = true;
        arrayOfItems.clear();
        facilityHolder.clear();
        String registeredMobileNo = "";
        for (Map.Entry<Integer, MxServerFacilityMRNMaster> entry : selectedFacilityMRNs.entrySet()) {
            // The reference number stays empty until an entry supplies a non-empty one. Every
            // later entry must then match it. Which entry sets it depends on HashMap order, but
            // the test only asks whether all entries are equal.
            if (registeredMobileNo.equals("")){
                registeredMobileNo = selectedFacilityMRNs.get(entry.getKey()).getRegisteredMobileNumber();
            }
            if (!registeredMobileNo.equals(selectedFacilityMRNs.get(entry.getKey()).getRegisteredMobileNumber())){
                sameRegisteredMobileNo = false;
            }
            // A duplicate has already passed through the mobile check above. The flag then stops
            // the whole request instead of quietly dropping that entry.
            if (facilityHolder.contains(selectedFacilityMRNs.get(entry.getKey()).getFacilityGUID())) {
                duplicateFacility = true;
                continue;
            }
            arrayOfItems.add(selectedFacilityMRNs.get(entry.getKey()));
            facilityHolder.add(selectedFacilityMRNs.get(entry.getKey()).getFacilityGUID());
        }
        // Kept in a field so the resend path works from the same number. The resend path calls
        // linkFacilities, which recomputes it anyway.
        OTPMobileNo = registeredMobileNo;
        if (!duplicateFacility && sameRegisteredMobileNo) {
            localModel.setUnLinkedFacilityList(arrayOfItems);
            if (arrayOfItems.size() > 0) {
                linkLoginIDFacility(OTPMobileNo);
            } else {
                Toast.makeText(getActivity(), R.string.select_facility, Toast.LENGTH_SHORT).show();
            }
        } else if (!sameRegisteredMobileNo){
            Toast.makeText(getContext(),R.string.select_same_mobileNo_mrn,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.duplicate_facility_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void linkLoginIDFacility(String OTPMobileNo) {
        // Both guards must pass: no OTP request pending, and more than 1500 ms since the last
        // update(). Example: an update at 10,000 ms means a tap at 11,000 is silently ignored and
        // a tap at 11,600 is sent.
        if (!linkMRNRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500L) {
            utilsModel.addUserActivityLog("OTP REQUEST AUTO LINK");
            linkMRNRequested = true;
            progressBar.setVisibility(View.VISIBLE);
            // Registering before the call lets the response's update() reach this fragment.
            autoLinkLoginIDFacilityModel.registerView(this);
            autoLinkLoginIDFacilityModel.getOTP(OTPMobileNo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any snackbar still on screen when the fragment pauses.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call and keeps it in the dialog field, so the 1004 success
     * branch can dismiss it. It shows the mobile number reported by the model, not the locally
     * computed one.
     */
    public void openOTPDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.otp_verification_dialog);
        dialog.setTitle("OTP Verification");
        dialog.setCanceledOnTouchOutside(false);
        OTP = (EditText) dialog.findViewById(R.id.otp_edit_text);
        TextView OTPMobileNumber = (TextView) dialog.findViewById(R.id.OTPMobileNumber);
        OTPMobileNumber.setText(autoLinkLoginIDFacilityModel.getOTPMobileNumber());
        Button otpVerifyBt = (Button) dialog.findViewById(R.id.otpVerifyBt);
        Button otpRetryBt = (Button) dialog.findViewById(R.id.otpRetryBt);

        otpVerifyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same in-flight and 1500 ms guard as the OTP request.
                // OTPVerificationRequested is cleared by the 1004 branch of update().
                if (!OTPVerificationRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500L) {
                    utilsModel.addUserActivityLog("OTP VERIFY AUTO LINK");
                    OTPVerificationRequested = true;
                    showProgressDialog(getString(R.string.verifying));
                    FragmentActivity activity = getActivity();
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The activity may have no focused view while the dialog is shown
                    inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The list sent is the one linkFacilities stored in the local model. Ticking
                    // other rows after the dialog opens has no effect until a resend.
                    String otp = OTP.getText().toString();
                    autoLinkLoginIDFacilityModel.registerView(AutoUnLinkedHospitalFragment.this);
                    autoLinkLoginIDFacilityModel.verifyOTPAndLinkFacilities(localModel.getUnLinkedFacilityList(), otp);
                }
            }
        });

        otpRetryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend closes this dialog and reruns the full validation in linkFacilities. A
                // fresh dialog opens when the new 1003 response arrives, which also clears
                // retryOTPRequested.
                if (!retryOTPRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500L) {
                    utilsModel.addUserActivityLog("OTP RESEND AUTO LINK");
                    retryOTPRequested = true;
                    dialog.dismiss();
                    linkFacilities();
                }
            }
        });
        dialog.show();
    }

    /**
     * Turns each selected entry into a GUID_MRN key (GUID g1 with MRN 42 gives "g1_42"). It clears
     * the adapter's own position and GUID tracking, saves the keys to the local model and reloads
     * the list through the 1005 branch. An empty selection shows the select-facility toast
     * instead.
     */
    private void skipFacilities(){
        skipMRNLinkingList.clear();
        autoUnLinkedHospitalsListRecyclerViewAdapter.getListOfPosition().clear();
        autoUnLinkedHospitalsListRecyclerViewAdapter.getFacilityHolder().clear();
        for (Map.Entry<Integer, MxServerFacilityMRNMaster> entry : selectedFacilityMRNs.entrySet()){
            skipMRNLinkingList.add(selectedFacilityMRNs.get(entry.getKey()).getFacilityGUID()+"_"+selectedFacilityMRNs.get(entry.getKey()).getMrn());
        }
        if(skipMRNLinkingList.size() > 0) {
            localModel.saveSkipMRNLinkingList(skipMRNLinkingList);
            dashboardModel.registerView(this);
            dashboardModel.getUnlinkedFacility();
        } else {
            Toast.makeText(getActivity(), R.string.select_facility, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(String message) {
        // The progress dialog is created once and reused. Its message is set only when it is
        // created, so a later call with different text still shows the first message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide() keeps the instance, so showProgressDialog can show it again without
            // rebuilding it.
            mProgressDialog.hide();
        }
    }

    /**
     * Callback a host activity can implement to receive uris from onButtonPressed; onAttach picks
     * it up only when the context implements it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
