/*
 * A fragment for entering or editing the address where a sample is to be picked up. When its view
 * is built it fills six text fields, either from a pick-up address already kept in the local model
 * or, if none is saved, by starting a remote profile fetch whose result arrives in update().
 * Saving first checks the fields on the UI thread, then runs validatePickupLocation on a worker
 * thread. That method stores the fields in the local model and judges the address either by
 * distance against the facility's pickup range or by matching city and state. A VALID result opens
 * a disclaimer whose Yes button moves on to the date/time screen, while setState and setCity let
 * other code fill fields through the static instance.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.dialogs.CityListDialog;
import com.priteria.multifacility.android.common.dialogs.StateListDialog;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.myProfile.models.GetProfileDataModel;
import com.priteria.multifacility.android.utils.GeoLocation;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

public class EditPickUpLocationFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    /**
     * Assigned in onCreate, so it points at the most recently created fragment and stays null
     * until the first onCreate runs.
     */
    public static EditPickUpLocationFragment editPickUpLocationFragment;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Loading dialog shown while the profile is fetched. It is created once, on first use, and
     * then reused.
     */
    private ProgressDialog mProgressDialog;
    Button backBtEditPickUpLoBu, saveBtEditPickUpLoBu;
    EditText pickUpAddress, pickUpLandmark, pickUpState, pickUpPinCode, pickUpCity, pickUpArea;
    /**
     * Profile most recently delivered to update(). It is null until the first update.
     */
    MxServerPersonProfile mxServerPersonProfile;
    /**
     * Both models are looked up in onCreate, which runs before onCreateView. They must be set
     * before initializeComponents reads localModel.
     */
    LocalModel localModel;
    GetProfileDataModel getProfileDataModel;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach, so it may be null at any time.
     */
    private OnFragmentInteractionListener mListener;

    public EditPickUpLocationFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments bundle rather than in fields, because Android restores
     * fragment arguments when it recreates the fragment.
     */
    public static EditPickUpLocationFragment newInstance(String param1, String param2) {
        EditPickUpLocationFragment fragment = new EditPickUpLocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance replaces the previous one here, so getInstance returns whichever
        // fragment was created last.
        editPickUpLocationFragment = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        getProfileDataModel = AppController.getInstance().getModelFacade().getRemoteModel().getProfileDataModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set both here and in onFragmentResume, so it is restored when the fragment
        // becomes visible again.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.sample_pick_up_location);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_pick_up_location, container, false);
        initializeComponents(view);
        return view;
    }

    private void initializeComponents(final View view) {
        // The dialog is shown before the branch below. The saved-location path hides it at once,
        // and the fetch path leaves it showing until update() runs.
        showProgressDialog(getString(R.string.loading));
        backBtEditPickUpLoBu = (Button) view.findViewById(R.id.backBtEditPickUpLoBu);
        saveBtEditPickUpLoBu = (Button) view.findViewById(R.id.saveBtEditPickUpLoBu);
        pickUpAddress = (EditText) view.findViewById(R.id.pickUp_location_address);
        pickUpLandmark = (EditText) view.findViewById(R.id.pickUp_location_landmark);
        pickUpState = (EditText) view.findViewById(R.id.pickUp_location_state);
        pickUpPinCode = (EditText) view.findViewById(R.id.pickUp_location_pincode);
        pickUpCity = (EditText) view.findViewById(R.id.pickUp_location_city);
        pickUpArea = (EditText) view.findViewById(R.id.pickUp_location_Area);
        backBtEditPickUpLoBu.setOnClickListener(this);
        saveBtEditPickUpLoBu.setOnClickListener(this);
        pickUpState.setOnClickListener(this);
        pickUpCity.setOnClickListener(this);

        // The flag is set by validatePickupLocation, so after any save attempt the fields come
        // back from the local model and no profile fetch is made.
        if (localModel.getEditPickUpLocationStatus()) {
            hideProgressDialog();
            pickUpAddress.setText(localModel.getPickUpAddress().toString());
            pickUpArea.setText(localModel.getPickUpArea());
            pickUpCity.setText(localModel.getPickUpCity());
            pickUpState.setText(localModel.getPickUpState());
            pickUpLandmark.setText(localModel.getPickUpLandmark());
            pickUpPinCode.setText(localModel.getPickUpPinCode());
        } else {
            // The fetch's result reaches this fragment through update(), the AbstractView callback
            // registered on the next line.
            getProfileDataModel.executeGetProfileData();
            getProfileDataModel.registerView(this);
        }
    }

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
    public void onClick(View v) {
        // Dispatches on the id of the four views that initializeComponents registered with this
        // listener.
        switch (v.getId()) {
            case R.id.backBtEditPickUpLoBu:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SAMPLE_PICK_UP_LOCATION_SCREEN);
                break;
            case R.id.saveBtEditPickUpLoBu:
                // Field checks run first on the UI thread because they set errors and move focus.
                // The worker thread starts only if every check passes.
                if (validateContactInfo()) {
                    showValidateProgressDialog(getString(R.string.validate_pickup_loction));
                    // validatePickupLocation looks up Address objects through GeoLocation, so it
                    // runs on this thread rather than the UI thread.
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                final String msg = validatePickupLocation();
                                hideValidateProgressDialog();
                                // Three outcomes: VALID shows the disclaimer, INVALID explains
                                // which rule failed, and any other value, which can only be
                                // FAILED, means coordinates could not be found.
                                if (msg.equals("VALID")) {
                                    // The disclaimer is an AlertDialog, so it is built and shown
                                    // on the UI thread through runOnUiThread.
                                    AppController.getInstance().getMainActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLocationDisclaimer();
                                        }
                                    });
                                } else if (msg.equals("INVALID")) {
                                    // A positive range means the distance rule was applied, so the
                                    // message includes the range. Zero or less means the
                                    // city-and-state rule was used.
                                    int range = localModel.getSelectedFacilityPickupRange();
                                    if (range > 0) {
                                        UIController.getInstance().displayMessage(String.format(getString(R.string.location_outside_pickup_range), localModel.getSelectedFacilityPickupRange().toString()));
                                    } else {
                                        UIController.getInstance().displayMessage(getString(R.string.location_outside_facility_city));
                                    }
                                } else {
                                    UIController.getInstance().displayMessage(getString(R.string.pickup_location_coordinates_not_available));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                    };
                    mThread.start();
                } else {
                    UIController.getInstance().displayMessage(getString(R.string.mention_pickup_location));
                }
                break;
            // Clears the old value and error before the state list opens, so a stale state cannot
            // remain beside a new selection.
            case R.id.pickUp_location_state:
                pickUpState.setError(null);
                pickUpState.setText("");
                StateListDialog stateListDialog = new StateListDialog();
                stateListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                stateListDialog.loadData();
                break;
            case R.id.pickUp_location_city:
                pickUpCity.setError(null);
                pickUpCity.setText("");
                CityListDialog cityListDialog = new CityListDialog();
                cityListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                // The city list is loaded for the state currently in the field. If no state is
                // chosen yet, an empty string is passed.
                cityListDialog.loadData(pickUpState.getText().toString());
                break;
        }
    }

    /**
     * Picking a state also clears the city, so a city from the earlier state is not kept. The null
     * checks cover calls made before the view exists.
     */
    public void setState(String state) {
        Log.d("TAG", "FRAGMENT STATE " + state + " IS STATE NULL " + (pickUpState == null));
        if (pickUpState != null) {
            pickUpState.setText(state);
        }
        if (pickUpCity != null){
            pickUpCity.setText("");
        }
    }

    /**
     * Fills the city field only when the view has been created; otherwise the value is dropped.
     */
    public void setCity(String city) {
        Log.d("TAG", "FRAGMENT STATE " + city + " IS STATE NULL " + (pickUpCity == null));
        if (pickUpCity != null) {
            pickUpCity.setText(city);
        }
    }

    /**
     * Builds the message from part1 formatted with the facility name, then the stored distance,
     * then part2 also formatted with the facility name.
     */
    public void showLocationDisclaimer() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.location_disclaimer_title);
        alertDialogBuilder.setIcon(R.mipmap.ic_disclaimer);
        String msg = String.format(getString(R.string.location_disclaimer_part1), localModel.getFacilityName());
        // The distance is read as kilometres here. Below 1 it is shown in whole metres, so 0.35
        // becomes "350m. ". Otherwise it is rounded, so 2.6 becomes "3km. ".
        if (localModel.getPickupLocationDistance() < 1) {
            msg += Math.round(localModel.getPickupLocationDistance() * 1000) + "m. ";
        } else {
            msg += Math.round(localModel.getPickupLocationDistance()) + "km. ";
        }
        msg += String.format(getString(R.string.location_disclaimer_part2), localModel.getFacilityName());
        alertDialogBuilder.setMessage(msg);
        // The dialog cannot be dismissed by back or outside touch, so the user must choose. No
        // simply closes it and stays on this screen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SAMPLE_PICK_UP_DATE_TIME_SCREEN);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one field gets an
     * error and focus at a time. The pin code is checked only for being empty, not for its format.
     */
    public boolean validateContactInfo() {
        boolean valid = true;
        String address = pickUpAddress.getText().toString().trim();
        String area = pickUpArea.getText().toString().trim();
        String landmark = pickUpLandmark.getText().toString().trim();
        String state = pickUpState.getText().toString().trim();
        String city = pickUpCity.getText().toString().trim();
        String pincode = pickUpPinCode.getText().toString().trim();

        if (address.isEmpty()) {
            pickUpAddress.setError(getString(R.string.error_address));
            pickUpAddress.requestFocus();
            valid = false;
        } else if (!address.matches("[a-zA-Z0-9. ]+")) {
            pickUpAddress.setError(getString(R.string.error_no_special));
            pickUpAddress.requestFocus();
            valid = false;
        } else if (area.isEmpty()) {
            pickUpArea.setError(getString(R.string.error_area));
            pickUpArea.requestFocus();
            valid = false;
        } else if (!area.matches("[a-zA-Z0-9. ]+")) {
            pickUpArea.setError(getString(R.string.error_no_special));
            pickUpArea.requestFocus();
            valid = false;
        } else if (landmark.isEmpty()) {
            pickUpLandmark.setError(getString(R.string.error_landmark));
            pickUpLandmark.requestFocus();
            valid = false;
        } else if (!landmark.matches("[a-zA-Z0-9. ]+")) {
            pickUpLandmark.setError(getString(R.string.error_no_special));
            pickUpLandmark.requestFocus();
            valid = false;
        } else if (state.isEmpty()) {
            pickUpState.setError(getString(R.string.error_state));
            pickUpState.requestFocus();
            valid = false;
        } else if (!state.matches("[a-zA-Z ]+")) {
            pickUpState.setError(getString(R.string.error_only_alphabets));
            pickUpState.requestFocus();
            valid = false;
        } else if (city.isEmpty()) {
            pickUpCity.setError(getString(R.string.error_city));
            pickUpCity.requestFocus();
            valid = false;
        } else if (!city.matches("[a-zA-Z ]+")) {
            pickUpCity.setError(getString(R.string.error_only_alphabets));
            pickUpCity.requestFocus();
            valid = false;
        } else if (pincode.isEmpty()) {
            pickUpPinCode.setError(getString(R.string.error_pincode));
            pickUpPinCode.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Any result first hides the loading dialog. State 1 fills the fields, state 6 calls
     * timeOutSession, and state 19 opens the upgrade dialog. Any other state leaves the fields
     * empty.
     */
    @Override
    public void update() {
        hideProgressDialog();
        mxServerPersonProfile = getProfileDataModel.getProfileModel();
        if (getProfileDataModel.getState() == 1) {
            pickUpAddress.setText(mxServerPersonProfile.getAddress());
            pickUpCity.setText(mxServerPersonProfile.getCity());
            pickUpPinCode.setText(mxServerPersonProfile.getPinCode());
            pickUpLandmark.setText(mxServerPersonProfile.getLandmark());
            pickUpArea.setText(mxServerPersonProfile.getArea());
            pickUpState.setText(mxServerPersonProfile.getState());
            // Besides the address fields, a successful fetch copies the name, gender, date of
            // birth and mobile number into the local model.
            localModel.setPatientName(mxServerPersonProfile.getFullName());
            localModel.setPatientGender(mxServerPersonProfile.getGender());
            localModel.setPatientDob(mxServerPersonProfile.getDateOfBirth());
            localModel.setRegisteredMobileNumber(mxServerPersonProfile.getMobileNumber().toString());
            localModel.saveMobileNumber(mxServerPersonProfile.getMobileNumber().toString());
        } else if (getProfileDataModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        } else if (getProfileDataModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
    }

    /**
     * Called on resume to put back the action bar title set in onCreateView.
     */
    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.sample_pick_up_location);
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The message is set only when the dialog is first created, so a later call with a different
     * message still shows the first one.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already dismissed.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A separate dialog for the save check, so hiding it does not affect the loading dialog.
     */
    private ProgressDialog mValidateProgressDialog;

    private void showValidateProgressDialog(String message) {
        if (mValidateProgressDialog == null) {
            mValidateProgressDialog = new ProgressDialog(getActivity());
            mValidateProgressDialog.setMessage(message);
            mValidateProgressDialog.setIndeterminate(true);
            mValidateProgressDialog.setCanceledOnTouchOutside(false);
        }

        mValidateProgressDialog.show();
    }

    private void hideValidateProgressDialog() {
        if (mValidateProgressDialog != null && mValidateProgressDialog.isShowing()) {
            mValidateProgressDialog.dismiss();
        }
    }

    /**
     * Stores all six fields and sets the edited flag before any check, so even an INVALID or
     * FAILED address is restored next time the screen opens. It then applies the distance rule
     * when the facility has a positive pickup range, and otherwise the city-and-state rule.
     */
    public String validatePickupLocation() {
        // Any exception below, such as no coordinates for the facility, reports as "FAILED", not
        // "INVALID".
        String msg = "INVALID";
        try {
            localModel.setEditPickUpLocationStatus(true);
            localModel.setPickUpAddress(pickUpAddress.getText().toString());
            localModel.setPickUpArea(pickUpArea.getText().toString());
            localModel.setPickUpCity(pickUpCity.getText().toString());
            localModel.setPickUpState(pickUpState.getText().toString());
            localModel.setPickUpLandmark(pickUpLandmark.getText().toString());
            localModel.setPickUpPinCode(pickUpPinCode.getText().toString());
            if (localModel.getSelectedFacilityPickupRange() > 0) {
                Address userAddress = GeoLocation.getInstance().getAddressFromName();
                // A null result from the user-address lookup gives FAILED without touching the
                // facility location.
                if (userAddress != null) {
                    Location userLocation = new Location("USER");
                    userLocation.setLatitude(userAddress.getLatitude());
                    userLocation.setLongitude(userAddress.getLongitude());
                    Location facilityLocation = new Location("FACILITY");
                    // Stored facility coordinates are used only if both are above zero. For
                    // example, 12.9 and 77.6 are used directly, while a latitude of 0 causes the
                    // facility address to be looked up instead.
                    if(localModel.getSelectedFacilityLocationLatitude() > 0 && localModel.getSelectedFacilityLocationLongitude() > 0){
                        facilityLocation.setLatitude(localModel.getSelectedFacilityLocationLatitude());
                        facilityLocation.setLongitude(localModel.getSelectedFacilityLocationLongitude());
                    }else{
                        Address facilityAddress = GeoLocation.getInstance().getAddressFromName(localModel.getSelectedFacilityAddress());
                        facilityLocation.setLatitude(facilityAddress.getLatitude());
                        facilityLocation.setLongitude(facilityAddress.getLongitude());
                    }
                    // The distance is stored unrounded for the disclaimer but compared rounded.
                    // With a range of 5, a distance of 5.4 rounds to 5 and gives VALID, while 5.5
                    // rounds to 6 and gives INVALID.
                    Double dist = Double.parseDouble(GeoLocation.getInstance().getDistance(facilityLocation, userLocation).toString());
                    localModel.setPickupLocationDistance(dist);
                    Long pickupLocationDistance = Math.round(dist);
                    if (pickupLocationDistance > localModel.getSelectedFacilityPickupRange()) {
                        msg = "INVALID";
                    } else {
                        msg = "VALID";
                    }
                } else {
                    msg = "FAILED";
                }
            } else {
                // String.equals on the untrimmed field text makes the match exact and
                // case-sensitive. For example, "pune" does not match a facility city of "Pune",
                // and the result is INVALID.
                if (pickUpCity.getText().toString().equals(localModel.getSelectedFacilityCity())
                        && pickUpState.getText().toString().equals(localModel.getSelectedFacilityState())) {
                    msg = "VALID";
                } else {
                    msg = "INVALID";
                }
            }
        } catch (Exception ex) {
            msg = "FAILED";
            ex.printStackTrace();
        }
        return msg;
    }
    // returns the most recently created instance of this fragment
    public static EditPickUpLocationFragment getInstance() {
        // Returns null until some instance has run onCreate.
        return editPickUpLocationFragment;
    }
}
