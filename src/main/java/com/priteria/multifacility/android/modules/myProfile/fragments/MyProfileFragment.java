/*
 * Shows the signed-in user's profile, which it gets through the shared GetProfileDataModel, and
 * offers a retry button and an edit-profile menu action. Building the view starts the fetch and
 * registers this fragment as a view. The model then calls update(), which unregisters, reads the
 * model's state, and either fills the fields (state 1), shows a retry message (2, 3, 7), ends the
 * session (6) or prompts an app upgrade (19). The edit action appears only after a successful
 * load: update() sets showMenuEditProfile and invalidates the options menu, so onCreateOptionsMenu
 * runs again. reload() registers again before each new fetch.
 */
package com.priteria.multifacility.android.modules.myProfile.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.myProfile.models.GetProfileDataModel;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

public class MyProfileFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView fullName;
    private TextView gender;
    private TextView age;
    private TextView mobileNo;
    private TextView email_id;
    private TextView address;
    private TextView kinFullName;
    private TextView kinMobile;
    private CardView KinCardView;
    private CardView locationCardView;
    private TextView verticalSeprarator;
    private ImageView editButton;
    private MxServerPersonProfile mxServerPersonProfile;
    private GetProfileDataModel getProfileDataModel;
    private LinearLayout profileLayout;
    private ProgressBar progressBar;
    private TextView txtMessage;
    private Button btnRetry;
    private LinearLayout linearLayoutRetry;

    private String mParam1;
    private String mParam2;
    private UtilsModel utilsModel;
    /**
     * Controls whether the edit menu is inflated. It is false until a load succeeds.
     */
    private boolean showMenuEditProfile = false;

    private OnFragmentInteractionListener mListener;

    public MyProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle, which Android keeps across fragment recreation;
     * onCreate reads them back.
     */
    public static MyProfileFragment newInstance(String param1, String param2) {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both models come from the app-wide facade rather than being created here, so other code
        // that holds them shares their state.
        getProfileDataModel = AppController.getInstance().getModelFacade().getRemoteModel().getProfileDataModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the action bar title each time the view is built; onFragmentResume sets it again
        // when the fragment comes back.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.my_profile));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        initializeComponents(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the screen is gone must not reach its views; onCreateView
        // registers again when the screen comes back.
        getProfileDataModel.unRegisterView(this);
    }

    private void initializeComponents(View view) {
        fullName = (TextView) view.findViewById(R.id.my_profile_name_tv);
        gender = (TextView) view.findViewById(R.id.my_profile_gender_tv);
        age = (TextView) view.findViewById(R.id.my_profile_age_tv);
        mobileNo = (TextView) view.findViewById(R.id.my_profile_mobile_tv);
        email_id = (TextView) view.findViewById(R.id.my_profile_email_tv);
        address = (TextView) view.findViewById(R.id.my_profile_address_tv);
        kinFullName = (TextView) view.findViewById(R.id.my_profile_kin_name);
        kinMobile = (TextView) view.findViewById(R.id.my_profile_kin_mobile);
        KinCardView = (CardView) view.findViewById(R.id.my_profile_next_of_kin);
        locationCardView = (CardView) view.findViewById(R.id.my_profile_location);

        verticalSeprarator = (TextView) view.findViewById(R.id.vertical_seprarator);

        // The kin card starts hidden; update() shows it when the profile has a kin name.
        KinCardView.setVisibility(View.GONE);
        // Starts the fetch and registers this fragment so that update() receives the outcome.
        getProfileDataModel.executeGetProfileData();
        getProfileDataModel.registerView(this);

        profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        btnRetry.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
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

        switch (v.getId()) {

            case R.id.btn_retry:
                reload();
                break;
        }

    }

    @Override
    public void update() {
        // Cleared at the start of every result. Only the success path sets it again and rebuilds
        // the menu.
        showMenuEditProfile = false;
        progressBar.setVisibility(View.GONE);
        // Unregisters on each result, so each request updates the screen once. reload() registers
        // again before the next fetch.
        getProfileDataModel.unRegisterView(this);
        mxServerPersonProfile = getProfileDataModel.getProfileModel();
        if (getProfileDataModel.getState() == 1) {
            profileLayout.setVisibility(View.VISIBLE);
            utilsModel.addUserActivityLog("ACCESSED PROFILE");
            fullName.setText(mxServerPersonProfile.getFullName());
            email_id.setText(AppController.getInstance().getModelFacade().getLocalModel().getLoginID());
            // The kin card is shown only when the kin name is not the empty string.
            if (mxServerPersonProfile.getNextKinName().equals("")) {
                KinCardView.setVisibility(View.GONE);
            } else {
                KinCardView.setVisibility(View.VISIBLE);
            }
            kinFullName.setText(mxServerPersonProfile.getNextKinName());
            kinMobile.setText(mxServerPersonProfile.getNextKinContactNumber());


            String altMobileNo = "";

            // The alternate number is shown only when it is present and positive. For example,
            // mobile 1234567890 and alt 1234567891 display as "1234567890  |  1234567891"; with
            // alt 0 or null, only the mobile number is shown.
            if (mxServerPersonProfile.getAltMobileNumber() != null && mxServerPersonProfile.getAltMobileNumber() > 0) {
                altMobileNo = mxServerPersonProfile.getAltMobileNumber().toString();
            }

            if (altMobileNo.equals("")) {

                mobileNo.setText(mxServerPersonProfile.getMobileNumber() == null ? "" : mxServerPersonProfile.getMobileNumber().toString());
            } else {
                mobileNo.setText((mxServerPersonProfile.getMobileNumber() == null ? "" : mxServerPersonProfile.getMobileNumber().toString()) + "  |  " + altMobileNo);

            }

            // The parts are joined with single spaces, so six empty parts leave five spaces. The
            // trim below turns that into "", which makes the location card INVISIBLE; the card
            // still takes up its space.
            address.setText(mxServerPersonProfile.getAddress() + " " + mxServerPersonProfile.getArea() + " " + mxServerPersonProfile.getLandmark() + " " + mxServerPersonProfile.getCity() + " " + mxServerPersonProfile.getState() + " " + mxServerPersonProfile.getPinCode());

            if (address.getText().toString().trim().equals("")) {
                locationCardView.setVisibility(View.INVISIBLE);
            } else {
                locationCardView.setVisibility(View.VISIBLE);
            }

            // Any gender value other than "M" or "F" leaves the text view as it is.
            if (mxServerPersonProfile.getGender().equals("M")) {
                gender.setText("Male");

            } else if (mxServerPersonProfile.getGender().equals("F")) {
                gender.setText("Female");
            }
            // A non-empty date of birth must contain at least two dashes. For example,
            // "1990-05-20" gives calculateAge(1990, 5, 20), which is shown with the suffix " yrs".
            // With no date, the age text stays unchanged and the separator beside it is hidden.
            if (!mxServerPersonProfile.getDateOfBirth().equals("")) {
                // date of birth is year-month-day
                String[] splitDate = mxServerPersonProfile.getDateOfBirth().split("-");
                String year = splitDate[0];
                String month = splitDate[1];
                String day = splitDate[2];
                age.setText(BaseModel.calculateAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)) + " yrs");
            } else {
                verticalSeprarator.setVisibility(View.GONE);
            }
            showMenuEditProfile = true;
            // Makes the activity call onCreateOptionsMenu again, now with the flag set, so the
            // edit item is added.
            AppController.getInstance().getMainActivity().invalidateOptionsMenu();
        } else if (getProfileDataModel.getState() == 2) {

            // States 2, 3 and 7 show the retry panel with a matching message. None of them makes
            // the profile layout visible.
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.server_error);

        } else if (getProfileDataModel.getState() == 3) {

            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.internet_not_available);

        } else if (getProfileDataModel.getState() == 7) {

            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.msg_no_data_found);

        } else if (getProfileDataModel.getState() == 6) {
            // Any state not handled in these branches only hides the progress bar.
            AppController.getInstance().timeOutSession();
        } else if (getProfileDataModel.getState() == 19) {
            openDialogToUpgradeApp();
        }


    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.my_profile));
    }

    /**
     * Shows the spinner and hides the retry panel and the profile before fetching. Registering
     * must come before executeGetProfileData so the result is not missed.
     */
    public void reload() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        profileLayout.setVisibility(View.GONE);
        getProfileDataModel.registerView(this);
        getProfileDataModel.executeGetProfileData();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // With the flag false nothing is inflated, so the edit action stays hidden until a load
        // succeeds.
        if (showMenuEditProfile) {

            inflater.inflate(R.menu.edit_profile_main, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            // The edit action is handed to AppController as an event. Any other item goes to the
            // superclass, and its return value is passed on.
            case R.id.action_edit_profile:

                // open the edit profile screen
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_UPDATE_MY_PROFILE_SCREEN);

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }


        return handled;
    }
}
