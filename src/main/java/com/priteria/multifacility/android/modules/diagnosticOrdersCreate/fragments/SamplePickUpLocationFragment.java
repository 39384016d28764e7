/*
 * Loads the signed-in patient's profile, shows it as the sample pick-up location, and checks that
 * location against the selected facility before the order moves on. The profile model is the data
 * source: initializeComponents and reload start a request and register this view, and update
 * receives the result and fills the screen. The Next button runs validatePickupLocation on a
 * worker thread. That method reads the profile stored by update and writes pick-up and patient
 * fields into the shared local model. A valid result opens a disclaimer whose Yes button fires the
 * date and time screen event, so the profile must have loaded before validation can succeed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.myProfile.models.GetProfileDataModel;
import com.priteria.multifacility.android.utils.GeoLocation;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

/**
 * Shows the patient's profile as the sample pick-up location and validates it
 * against the selected facility before the order continues.
 * Use the {@link SamplePickUpLocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SamplePickUpLocationFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    /**
     * Profile views bound in initializeComponents and filled by update; kinName and kinMobile are
     * never bound here.
     */
    TextView fullName;
    TextView gender;
    TextView age;
    TextView mobileNo;
    TextView email_id;
    TextView address;
    TextView kinName;
    TextView kinMobile;
    TextView orderAmount;
    Button next_bt;
    /**
     * Profile last handed over in update; the worker thread reads it in validatePickupLocation,
     * and while it is null that call throws and returns FAILED.
     */
    MxServerPersonProfile mxServerPersonProfile;
    /**
     * Shared local model: it supplies facility data, the login ID and the order total, and it
     * receives the pick-up and patient fields copied during validation.
     */
    LocalModel localModel;
    LinearLayout profileLayout;
    ProgressBar progressBar;
    TextView txtMessage;
    Button btnRetry;
    LinearLayout linearLayoutRetry;
    /**
     * Remote model that fetches the profile and calls update on each registered view.
     */
    GetProfileDataModel getProfileDataModel;

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set only when the host context implements the listener, and cleared in onDetach, so
     * onButtonPressed does nothing after detach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created on the first showProgressDialog call and reused afterwards, so it keeps the message
     * from that first call.
     */
    private ProgressDialog mProgressDialog;
    ImageView editPickUpButton;

    public SamplePickUpLocationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SamplePickUpLocationFragment.
     */
    public static SamplePickUpLocationFragment newInstance(String param1, String param2) {
        SamplePickUpLocationFragment fragment = new SamplePickUpLocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
            // Both models come from the app-wide facade, so this fragment works on the same
            // instances other screens read. If the facade throws, the exception is only printed
            // and the fields stay null.
            getProfileDataModel = AppController.getInstance().getModelFacade().getRemoteModel().getProfileDataModel();
            localModel = AppController.getInstance().getModelFacade().getLocalModel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar()
                .setTitle(getString(R.string.sample_pick_up_location));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sample_pick_up_location, container, false);
        initializeComponents(view);
        return view;
    }

    /**
     * Binds views, starts the profile request and wires click handlers. An exception stops binding
     * at that point and is only printed, so views after it stay unbound.
     */
    private void initializeComponents(View view){
        try {
            fullName = (TextView) view.findViewById(R.id.pick_up_location_name_tv);
            gender = (TextView) view.findViewById(R.id.pick_up_location_gender_tv);
            age = (TextView) view.findViewById(R.id.pick_up_location_age_tv);
            mobileNo = (TextView) view.findViewById(R.id.pick_up_location_mobile_tv);
            email_id = (TextView) view.findViewById(R.id.pick_up_location_email_tv);
            address = (TextView) view.findViewById(R.id.pick_up_location_address_tv);
            orderAmount = (TextView) view.findViewById(R.id.order_total_amount_tv);
            next_bt = (Button) view.findViewById(R.id.next_bt);

            // The request is started before this view is registered; update unregisters the view
            // again once a result arrives.
            getProfileDataModel.executeGetProfileData();
            getProfileDataModel.registerView(this);

            // this fragment handles the clicks
            next_bt.setOnClickListener(this);
            profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            txtMessage = (TextView) view.findViewById(R.id.txt_message);
            btnRetry = (Button) view.findViewById(R.id.btn_retry);
            linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
            editPickUpButton = (ImageView) view.findViewById(R.id.edit_pickup_iv);
            editPickUpButton.setOnClickListener(this);
            btnRetry.setOnClickListener(this);
            // Shows the total exactly as the local model returns it, with no formatting here.
            orderAmount.setText(localModel.getTotalInvestigationAmount());
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the Uri only when the attached context implements the listener.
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

    /**
     * Optionally implemented by the containing activity to receive
     * interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback from the profile model after a request ends; the state code picks the view to show.
     * State 1 fills the profile, states 2, 3 and 7 show the retry panel with the server error, no
     * internet and no data messages, state 6 ends the session and state 19 asks for an app
     * upgrade. Any other code only hides the progress bar.
     */
    @Override
    public void update() {
        try {
            progressBar.setVisibility(View.GONE);
            // Unregistering stops later notifications from repainting this screen; reload
            // registers again before the next request.
            getProfileDataModel.unRegisterView(this);
            mxServerPersonProfile = getProfileDataModel.getProfileModel();
            if (getProfileDataModel.getState() == 1) {
                profileLayout.setVisibility(View.VISIBLE);
                fullName.setText(mxServerPersonProfile.getFullName());
                // The email field shows the login ID from the local model, not a profile field.
                email_id.setText(AppController.getInstance().getModelFacade().getLocalModel().getLoginID());
                mobileNo.setText(mxServerPersonProfile.getMobileNumber().toString());
                // Joins address, area, landmark, city, state and pin code with single spaces; a
                // null part appears as the text null through string concatenation.
                address.setText(mxServerPersonProfile.getAddress() + " " + mxServerPersonProfile.getArea() + " " + mxServerPersonProfile.getLandmark() +
                        " " + mxServerPersonProfile.getCity() + " " + mxServerPersonProfile.getState() + " " + mxServerPersonProfile.getPinCode());
                // Any gender code other than M or F leaves the view's layout text unchanged.
                if(mxServerPersonProfile.getGender().equals("M")){
                    gender.setText("Male");
                }else if(mxServerPersonProfile.getGender().equals("F")){
                    gender.setText("Female");
                }
                // date of birth comes as year-month-day
                String[] splitDate = mxServerPersonProfile.getDateOfBirth().split("-");
                // For example, 1990-05-17 splits into 1990, 05 and 17, and parseInt turns 05 into
                // 5 before calculateAge runs. A date without two dashes throws, and the catch then
                // leaves age unset.
                String year = splitDate[0];
                String month = splitDate[1];
                String day = splitDate[2];
                age.setText(BaseModel.calculateAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)) + " years");

            } else if (getProfileDataModel.getState() == 2) {
                // Each error state reveals the retry panel, whose button calls reload.
                linearLayoutRetry.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.server_error);
            } else if (getProfileDataModel.getState() == 3) {
                linearLayoutRetry.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.internet_not_available);
            } else if (getProfileDataModel.getState() == 7) {
                linearLayoutRetry.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.msg_no_data_found);
            } else if(getProfileDataModel.getState() == 6){
                AppController.getInstance().timeOutSession();
            }else if (getProfileDataModel.getState() == 19) {
                openDialogToUpgradeApp();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFragmentResume() {
        // Restores the action bar title when this fragment comes back to the front, as
        // onCreateView does on first display.
        AppController.getInstance().getMainActivity().getSupportActionBar()
                .setTitle(getString(R.string.sample_pick_up_location));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The progress dialog is shown on the UI thread before the worker starts and is hidden
            // by the worker before any message is displayed.
            case R.id.next_bt: showProgressDialog(getString(R.string.validate_pickup_loction));

                // validation may geocode addresses, so it runs off the UI thread
                Thread mThread = new Thread(){
                    @Override
                    public void run(){
                        try {
                            // Address text equal to the NotAvailable resource skips validation and
                            // shows the prompt to mention a pick-up location instead.
                            if(!address.getText().equals(getString(R.string.NotAvailable))){
                                String msg = validatePickupLocation();
                                hideProgressDialog();
                                // The result string picks the outcome: VALID opens the disclaimer,
                                // INVALID explains the rule that failed, and anything else reports
                                // missing coordinates.
                                if (msg.equals("VALID")) {
                                    // The disclaimer builds a dialog, so it is posted to the main
                                    // activity's UI thread rather than built on this worker.
                                    AppController.getInstance().getMainActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLocationDisclaimer();
                                        }
                                    });
                                } else if(msg.equals("INVALID")){
                                    // A positive range means the distance check ran, so the
                                    // message quotes the range; for example, a range of 10 is
                                    // formatted into the text as 10. Otherwise the city and state
                                    // comparison failed.
                                    int range = localModel.getSelectedFacilityPickupRange();
                                    if (range > 0) {
                                        UIController.getInstance()
                                                .displayMessage(String
                                                        .format(getString(R.string.location_outside_pickup_range),
                                                        localModel.getSelectedFacilityPickupRange().toString()));
                                    } else {
                                        UIController.getInstance()
                                                .displayMessage(getString(R.string.location_outside_facility_city));
                                    }
                                } else {
                                    // Reached for FAILED, which covers geocoding returning null
                                    // and any exception raised during validation.
                                    UIController.getInstance()
                                            .displayMessage(getString(R.string.pickup_location_coordinates_not_available));
                                }
                            } else {
                                hideProgressDialog();
                                UIController.getInstance()
                                        .displayMessage(getString(R.string.mention_pickup_location));
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };
                mThread.start();

                break;

            case R.id.edit_pickup_iv:
                // Clears the edit status before firing the edit pick-up location event.
                localModel.setEditPickUpLocationStatus(false);
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_EDIT_SAMPLE_PICK_LOCATION_SCREEN);
                break;
            // Resets the screen to its loading state and requests the profile again.
            case R.id.btn_retry: reload();
                break;
            default:break;
        }
    }

    /**
     * Builds the message from the facility name and the distance stored by validatePickupLocation.
     * Only Yes moves to the date and time screen; No closes the dialog, and setCancelable(false)
     * stops Back from dismissing it.
     */
    public void showLocationDisclaimer() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        // set title
        alertDialogBuilder.setTitle(R.string.location_disclaimer_title);

        alertDialogBuilder.setIcon(R.mipmap.ic_disclaimer);
        String msg = String.format(getString(R.string.location_disclaimer_part1), localModel.getFacilityName());
        // The distance is treated as kilometres: below 1 it is shown in metres, so 0.4567 becomes
        // 457m., while 3.6 rounds to 4km.
        if (localModel.getPickupLocationDistance() < 1) {
            msg += (Math.round(localModel.getPickupLocationDistance() * 1000)) + "m. ";
        } else {
            msg += (Math.round(localModel.getPickupLocationDistance())) + "km. ";
        }
        msg += String.format(getString(R.string.location_disclaimer_part2), localModel.getFacilityName());
        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SAMPLE_PICK_UP_DATE_TIME_SCREEN);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Shows the progress bar and hides both the retry panel and the profile, then registers this
     * view before starting the request, the reverse of the order used in initializeComponents.
     */
    public void reload() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            linearLayoutRetry.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
            getProfileDataModel.registerView(this);
            getProfileDataModel.executeGetProfileData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the profile into the local model as the pick-up and patient details first, so these
     * fields are set even when the result is "INVALID" or "FAILED". Returns one of "VALID",
     * "INVALID" or "FAILED"; any exception, such as no coordinates for the facility, gives
     * "FAILED".
     */
    public String validatePickupLocation() {
        // Starting value, returned unchanged only if no branch below assigns a result.
        String msg = "INVALID";
        try {
            localModel.setPickUpAddress(mxServerPersonProfile.getAddress());
            localModel.setPickUpArea(mxServerPersonProfile.getArea());
            localModel.setPickUpCity(mxServerPersonProfile.getCity());
            localModel.setPickUpState(mxServerPersonProfile.getState());
            localModel.setPickUpPinCode(mxServerPersonProfile.getPinCode());
            localModel.setPickUpLandmark(mxServerPersonProfile.getLandmark());
            localModel.setPatientName(mxServerPersonProfile.getFullName());
            localModel.setPatientGender(mxServerPersonProfile.getGender());
            localModel.setPatientDob(mxServerPersonProfile.getDateOfBirth());
            localModel.setRegisteredMobileNumber(mxServerPersonProfile.getMobileNumber().toString());

            // A positive pick-up range selects the distance check; a range of zero or less falls
            // back to comparing city and state.
            if (localModel.getSelectedFacilityPickupRange() > 0) {
                // A null user address gives FAILED without any facility lookup.
                Address userAddress = GeoLocation.getInstance().getAddressFromName();
                if (userAddress != null) {
                    Location userLocation = new Location("USER");
                    userLocation.setLatitude(userAddress.getLatitude());
                    userLocation.setLongitude(userAddress.getLongitude());

                    Location facilityLocation = new Location("FACILITY");
                    // Stored facility coordinates are used only when both are above zero;
                    // otherwise the facility address text is geocoded.
                    if (localModel.getSelectedFacilityLocationLatitude() > 0
                            && localModel.getSelectedFacilityLocationLongitude() > 0) {
                        facilityLocation.setLatitude(localModel.getSelectedFacilityLocationLatitude());
                        facilityLocation.setLongitude(localModel.getSelectedFacilityLocationLongitude());
                    } else {
                        Address facilityAddress = GeoLocation.getInstance()
                                .getAddressFromName(localModel.getSelectedFacilityAddress());
                        facilityLocation.setLatitude(facilityAddress.getLatitude());
                        facilityLocation.setLongitude(facilityAddress.getLongitude());
                    }

                    // The distance passes through toString and parseDouble to become a Double. The
                    // unrounded value is stored for the disclaimer, and the rounded value is
                    // compared with the range: with a range of 5, a distance of 5.4 rounds to 5
                    // and passes, while 5.5 rounds to 6 and fails.
                    Double dist = Double.parseDouble(GeoLocation.getInstance().getDistance(facilityLocation, userLocation).toString());
                    localModel.setPickupLocationDistance(dist);
                    Long pickupLocationDistance = Math.round(dist);
                    if (pickupLocationDistance.intValue() > localModel.getSelectedFacilityPickupRange()) {
                        msg = "INVALID";
                    } else {
                        msg = "VALID";
                    }
                } else {
                    msg = "FAILED";
                }
            } else {
                // Exact, case-sensitive string matches on both city and state; a null profile city
                // throws and leads to FAILED.
                if (mxServerPersonProfile.getCity().equals(localModel.getSelectedFacilityCity())
                        && mxServerPersonProfile.getState().equals(localModel.getSelectedFacilityState())) {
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

    /**
     * Creates the dialog only once, indeterminate and not closed by outside touches, then shows
     * it.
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
     * Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
