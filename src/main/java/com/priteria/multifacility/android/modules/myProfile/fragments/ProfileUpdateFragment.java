/*
 * Shows a profile form for the signed-in user, fills it from UpdateProfileModel and sends the
 * edited profile back through the same model. onCreateView starts the fetch and hides the form
 * behind a spinner. Button clicks run the matching validator and then either save or ask the model
 * for an MRN list by mobile number. The model reports back through update(), which unregisters the
 * fragment and branches on the model's state code, so every request path registers again. The
 * personal section is shown first; the contact section appears only through
 * showMoreProfileDetails.
 */
package com.priteria.multifacility.android.modules.myProfile.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.dialogs.CityListDialog;
import com.priteria.multifacility.android.common.dialogs.StateListDialog;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.myProfile.models.UpdateProfileModel;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for viewing and updating the user's profile.
 * <p>
 * Use the {@link ProfileUpdateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileUpdateFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    /**
     * Set in onAttach only when the hosting context implements the interface, and cleared in
     * onDetach, so it may be null at any time.
     */
    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Assigned in every onCreate and returned by getInstance, so it points at the fragment created
     * last. Nothing here clears it when that fragment goes away.
     */
    public static ProfileUpdateFragment profileUpdateFragment;
    private GetFacilityLocationModel getFacilityLocationModel;
    private UtilsModel utilsModel;
    /**
     * The profile being edited. onCreate starts it empty, and update() replaces it with the
     * model's profile data. updateProfile writes the form into it before sending, so any property
     * the form does not set keeps the value last received.
     */
    private MxServerPersonProfile mxServerPersonProfile;
    private UpdateProfileModel updateProfileModel;

    private EditText FUll_NAME_USER, DATE_OF_BIRTH, MOBILE_NO, ALT_MOBILE_NO;
    private EditText ADDRESS, AREA, LANDMARK, CITY, STATE, PINCODE;
    private EditText FULL_NAME_KIN, MOBILE_KIN;
    private RadioGroup  GENDER;
    private RadioButton MALE_GENDER_RADIO_BUTTON, FEMALE_GENDER_RADIO_BUTTON;
    private String GENDER_VALUE;
    private LinearLayout myProfilePersonalInfoLy, myProfileContactInfoLy, nextBtFirstLy,
            nextBtSecondLy, nextBtThirdBtLy, myProfileKinInfoLy;
    private Button skipButtonPUFB, myProfileSaveBt, myProfileDoneBt, myProfileMoreBt;
    private ScrollView updateProfileScrollView;
    private ProgressBar progressBar;
    private ProgressDialog mProgressDialog;

    private String mParam1;

    private String mParam2;

    public ProfileUpdateFragment() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileUpdateFragment.
     */
    public static ProfileUpdateFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle, which Android restores when it recreates
        // the fragment; onCreate reads them back from there.
        ProfileUpdateFragment fragment = new ProfileUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance for getInstance before any view exists, so the view fields may
        // still be null when other code reaches it.
        profileUpdateFragment = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // All three models come from the app-wide facade. updateProfileModel is the one this
        // fragment registers with to receive update() calls.
        updateProfileModel= AppController.getInstance().getModelFacade().getRemoteModel().
                getUserProfileModal();
        getFacilityLocationModel = AppController.getInstance().
                getModelFacade().getRemoteModel().getFacilityLocationModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
        mxServerPersonProfile=new MxServerPersonProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {

        // The same title is set again in onFragmentResume, so it returns when this screen comes
        // back to the front.
        AppController.getInstance().getMainActivity().getSupportActionBar().
                setTitle(getString(R.string.updateMyProfile));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_update, container, false);


        //Main Linear Layouts
        myProfilePersonalInfoLy= (LinearLayout) view.findViewById(R.id.myProfilePersonalInfoLy);
        myProfileContactInfoLy= (LinearLayout) view.findViewById(R.id.myProfileContactInfoLy);
        myProfileKinInfoLy= (LinearLayout) view.findViewById(R.id.myProfileKinInfoLy);

        myProfileSaveBt=(Button)view.findViewById(R.id.myProfileSaveBt);
        skipButtonPUFB = (Button) view.findViewById(R.id.skip_button_PUFB);
        myProfileDoneBt = (Button) view.findViewById(R.id.myProfileDoneBt);

        myProfileMoreBt=(Button)view.findViewById(R.id.myProfileMoreBt);


        //Personal Info
        FUll_NAME_USER = (EditText) view.findViewById(R.id.full_name_UPFET);
        DATE_OF_BIRTH = (EditText) view.findViewById(R.id.date_of_birth_UPFET);

        //Contact Info
        ADDRESS = (EditText) view.findViewById(R.id.address_UPFET);
        AREA = (EditText) view.findViewById(R.id.area_UPFET);
        LANDMARK = (EditText) view.findViewById(R.id.landmark_UPFET);
        CITY = (EditText) view.findViewById(R.id.city_UPFET);
        STATE = (EditText) view.findViewById(R.id.state_UPFET);
        PINCODE = (EditText) view.findViewById(R.id.pincode_UPFET);

        //Next Of Kin Info
        FULL_NAME_KIN = (EditText) view.findViewById(R.id.kin_full_name_UPFET);
        MOBILE_KIN = (EditText) view.findViewById(R.id.kin_mobile_number_UPFET);

        //Gender
        GENDER = (RadioGroup) view.findViewById(R.id.gender_UPFRG);
        MALE_GENDER_RADIO_BUTTON = (RadioButton) view.findViewById(R.id.gender_male_UPFRB);
        FEMALE_GENDER_RADIO_BUTTON = (RadioButton) view.findViewById(R.id.gender_female_UPFRB);

        //Mobile No
        MOBILE_NO = (EditText) view.findViewById(R.id.mobile_no_UPFET);
        ALT_MOBILE_NO = (EditText) view.findViewById(R.id.alt_mobile_no_UPFET);


        nextBtThirdBtLy= (LinearLayout) view.findViewById(R.id.nextBtThirdBtLy);
        nextBtSecondLy= (LinearLayout) view.findViewById(R.id.nextBtSecondLy);
        nextBtFirstLy= (LinearLayout) view.findViewById(R.id.nextBtFirstLy);



        // Clicks from these views all go to onClick, which dispatches on view id. Of the three
        // nextBt layouts, only nextBtSecondLy gets a listener.
        nextBtSecondLy.setOnClickListener(this);
        myProfileSaveBt.setOnClickListener(this);
        DATE_OF_BIRTH.setOnClickListener(this);
        skipButtonPUFB.setOnClickListener(this);
        CITY.setOnClickListener(this);
        STATE.setOnClickListener(this);
        myProfileDoneBt.setOnClickListener(this);
        myProfileMoreBt.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        updateProfileScrollView = (ScrollView) view.findViewById(R.id.update_profile_scrollview);

        // The fetch starts before registration. The form stays hidden and the spinner shown until
        // update() swaps them back.
        updateProfileModel.executeGetProfileData();
        updateProfileModel.registerView(this);
        updateProfileScrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the screen is gone must not reach its views; onCreateView
        // registers again when the screen comes back.
        updateProfileModel.unRegisterView(this);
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
       // DATE_OF_BIRTH is still null if the view was never created.
       if(DATE_OF_BIRTH!= null)
        DATE_OF_BIRTH.setError(null);
    }

    @Override
    public void onFragmentResume() {

        AppController.getInstance().getMainActivity().getSupportActionBar().
                setTitle(getString(R.string.updateMyProfile));
    }



    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.date_of_birth_UPFET:
                // The current text seeds the picker's starting date, and the field's error is
                // cleared once the picker opens.
                getDate(DATE_OF_BIRTH.getText().toString().trim());
                DATE_OF_BIRTH.setError(null);
                break;

            case R.id.city_UPFET:
                CITY.setError(null);
                // The city is cleared first because its list depends on the state. The dialog is
                // loaded with whatever the state field holds now.
                CITY.setText("");
                CityListDialog cityListDialog = new CityListDialog();
                cityListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                cityListDialog.loadData(STATE.getText().toString());
                break;

            case R.id.state_UPFET:
                STATE.setError(null);
                // Clearing the state here leaves the city as it is; setState clears the city once
                // a new state arrives.
                STATE.setText("");
                StateListDialog stateListDialog = new StateListDialog();
                stateListDialog.setAppCompatActivity((AppCompatActivity) getActivity());
                stateListDialog.loadData();
                break;

            case R.id.skip_button_PUFB:
                // Skip saves whatever the form holds, with no validation and with the MRN check
                // flag off.
                utilsModel.addUserActivityLog("CLICKED SKIP BTN ON UPDATE PROFILE");
                updateProfile(false);
                break;
            case R.id.nextBtSecondLy:
                // Only the contact section is validated here; personal fields are sent as they
                // stand.
                if(validateContactInfo())
                {
                    updateProfile(false);
                }
                break;

            case R.id.myProfileSaveBt:
                if(validateContactInfo())
                {
                    utilsModel.addUserActivityLog("CLICKED DONE BTN ON UPDATE PROFILE");
                    updateProfile(false);
                }
                break;

            case R.id.myProfileDoneBt:
                // Done is the only path that sends the MRN check flag as true. A reply with state
                // 13 may then ask the user to confirm the mobile number.
                if(validatePersonalInfo()) {
                    utilsModel.addUserActivityLog("CLICKED DONE BTN ON UPDATE PROFILE");
                    updateProfile(true);
                }
                break;

            case R.id.myProfileMoreBt:
                if(validatePersonalInfo()) {
                    // The form is hidden and the spinner shown while the MRN list for both numbers
                    // is fetched. Registering before the request lets update() handle the reply in
                    // its state 27 branch.
                    progressBar.setVisibility(View.VISIBLE);
                    updateProfileScrollView.setVisibility(View.GONE);
                    utilsModel.addUserActivityLog("CLICKED MORE BTN ON UPDATE PROFILE");
                    updateProfileModel.registerView(this);
                    updateProfileModel.getMRNListByMobileNo(MOBILE_NO.getText().toString(),ALT_MOBILE_NO.getText().toString());
                }
                break;

        }

    }

    /**
     * Swaps the personal section for the contact section and shows the third button row in place
     * of the first two. It is reached from state 27 with a positive MRN count, or from No in the
     * confirm dialog opened for "MORE DETAILS".
     */
    private void showMoreProfileDetails() {

        utilsModel.addUserActivityLog("ACCESSED UPDATE PROFILE MORE DETAILS");
        myProfilePersonalInfoLy.setVisibility(View.GONE);
        myProfileContactInfoLy.setVisibility(View.VISIBLE);
        nextBtSecondLy.setVisibility(View.GONE);
        nextBtFirstLy.setVisibility(View.GONE);
        nextBtThirdBtLy.setVisibility(View.VISIBLE);

    }

    /**
     * The null checks cover calls made before onCreateView has bound the fields. A new state
     * always blanks the city, because the city list is loaded per state.
     */
    public void setState(String state) {
        Log.d("TAG","FRAGMENT STATE " + state + " IS STATE NULL " +(STATE == null));
        if(STATE!=null)
            STATE.setText(state);
        if(CITY!=null)
            CITY.setText("");
    }

    /**
     * Leaves the state field untouched; only the city text is replaced.
     */
    public void setCity(String city) {
        Log.d("TAG","FRAGMENT STATE " + city + " IS STATE NULL " +(CITY == null));
        if(CITY!=null)
            CITY.setText(city);
    }

    /**
     * Starting values for the date picker. mMonth uses Calendar's zero-based months.
     */
    private int mYear, mMonth, mDay;

    private void getDate(String userDate) {

        final Calendar c = Calendar.getInstance();
        // An empty field starts the picker from today. Otherwise the text is read as
        // year-month-day.
        if(userDate.equals(""))
        {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        else
        {

            // Expects three numeric parts separated by '-', as onDateSet writes them. The month is
            // lowered by one, so a typed month of 5 becomes 4 for the picker.
            String[] splitDate = userDate.split("-");
            mYear = Integer.parseInt(splitDate[0]);
            mMonth = Integer.parseInt(splitDate[1]) - 1;
            mDay = Integer.parseInt(splitDate[2]);
        }
        // Launch Date Picker Dialog
        DatePickerDialog pickerDialog =   new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // Adds the month offset back and writes the parts without zero padding;
                        // changeDateToTimeStamp later parses this text.
                        DATE_OF_BIRTH.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        // Copies the picker's current date into c, so the 30-year shift below is taken from what
        // the picker shows.
        c.set(pickerDialog.getDatePicker().getYear(),pickerDialog.getDatePicker().getMonth(),pickerDialog.getDatePicker().getDayOfMonth());
        // With no date entered, start the picker 30 years back
        if(userDate.equals(""))
            pickerDialog.updateDate(c.get(Calendar.YEAR)-30,c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Sets the upper limit ten seconds before now, so the picker offers no future day.
        pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - (10 * 1000));
        DATE_OF_BIRTH.requestFocus();
        pickerDialog.show();
    }
    private void checkMRNCount() {



    }
    /**
     * Shows the saving dialog, copies every form field into mxServerPersonProfile, and sends it.
     * The reply comes back through update().
     */
    private void updateProfile(Boolean checkMRNCountByMobile) {

        showProgressDialog(getString(R.string.saving));
        //PERSONAL INFO
        mxServerPersonProfile.setFullName(FUll_NAME_USER.getText().toString().trim());
        // An empty date stays an empty string. Otherwise it is reformatted by
        // changeDateToTimeStamp.
        mxServerPersonProfile.setDateOfBirth(changeDateToTimeStamp(DATE_OF_BIRTH.getText().toString().trim()));
        //CONTACT INFO
        mxServerPersonProfile.setAddress(ADDRESS.getText().toString().trim());
        mxServerPersonProfile.setArea(AREA.getText().toString().trim());
        mxServerPersonProfile.setLandmark(LANDMARK.getText().toString().trim());
        mxServerPersonProfile.setCity(CITY.getText().toString().trim());
        mxServerPersonProfile.setState(STATE.getText().toString().trim());
        mxServerPersonProfile.setPinCode(PINCODE.getText().toString().trim());
        //NEXT OF KIN INFO
        mxServerPersonProfile.setNextKinName(FULL_NAME_KIN.getText().toString().trim());
        mxServerPersonProfile.setNextKinContactNumber(MOBILE_KIN.getText().toString().trim());
        //MOBILE NUMBER

        // An empty number (Skip on an untouched form) is sent as 0L, as the alternate one is.
        mxServerPersonProfile.setMobileNumber(MOBILE_NO.getText().toString().trim().equals("")? 0L : Long.valueOf(MOBILE_NO.getText().toString().trim()));
        mxServerPersonProfile.setAltMobileNumber(ALT_MOBILE_NO.getText().toString().trim().equals("")? 0L : Long.valueOf(ALT_MOBILE_NO.getText().toString().trim()));

        // True only for the Done button. Skip, Save, Next and the confirm dialog's No all pass
        // false.
        mxServerPersonProfile.setCheckMRNCountByMobile(checkMRNCountByMobile);
        // If no gender button is checked, the gender left in mxServerPersonProfile from the last
        // fetch is sent unchanged.
        int id=GENDER.getCheckedRadioButtonId();
        if (id == R.id.gender_male_UPFRB) {
            mxServerPersonProfile.setGender("M");
        }
        if (id == R.id.gender_female_UPFRB) {
            mxServerPersonProfile.setGender("F");
        }
        // Registration follows every save, because update() unregisters after each reply.
        updateProfileModel.executeUpdateProfile(mxServerPersonProfile);
        updateProfileModel.registerView(this);

    }


    /**
     * Checks stop at the first failure, so only one field shows an error at a time. The mobile
     * number must match Patterns.PHONE, be digits only and have at least 10 of them after
     * trimming. The alternate number may be empty, or else is held to digits and length too.
     */
    public boolean validatePersonalInfo()
    {
        boolean valid = true;
        String fName = FUll_NAME_USER.getText().toString().trim();
        String dob = DATE_OF_BIRTH.getText().toString().trim();
        String mobile_no = MOBILE_NO.getText().toString().trim();
        String alt_mobile_no = ALT_MOBILE_NO.getText().toString().trim();

        Log.d("DOB","dob"+dob);

        // The name allows only ASCII letters and spaces, so digits, hyphens or accented letters
        // fail with the alphabets-only error.
        if (fName.isEmpty()) {
            FUll_NAME_USER.setError(getString(R.string.error_full_name));
            FUll_NAME_USER.requestFocus();
            valid = false;
        } else if (!fName.matches("[a-zA-Z ]+") ) {
            FUll_NAME_USER.setError(getString(R.string.error_only_alphabets));
            FUll_NAME_USER.requestFocus();
            valid = false;
        } else if (mobile_no.isEmpty() || !Patterns.PHONE.matcher(mobile_no).matches() || !mobile_no.matches("[0-9]+")) {
            MOBILE_NO.setError(getString(R.string.error_mobile));
            MOBILE_NO.requestFocus();

            valid = false;
        }
        else{
            // This is only a lower bound; the numbers are digits only, as the save parses them
            // with Long.valueOf.
            if(mobile_no.length() < 10){
                MOBILE_NO.setError(getString(R.string.error_10_digit_mobile));
                MOBILE_NO.requestFocus();
                valid = false;
            }else if(!alt_mobile_no.isEmpty() && (alt_mobile_no.length() < 10 || !alt_mobile_no.matches("[0-9]+"))) {
                ALT_MOBILE_NO.setError(getString(R.string.error_10_digit_mobile));
                ALT_MOBILE_NO.requestFocus();
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Checks address, area, landmark, state, city and pincode in that order and stops at the first
     * failure. Address and area allow letters, digits, dots and spaces. State and city allow
     * letters and spaces only. Pincode is checked only for being non-empty.
     */
    public boolean validateContactInfo()
    {
        boolean valid = true;
        String address = ADDRESS.getText().toString().trim();
        String area = AREA.getText().toString().trim();
        String landmark = LANDMARK.getText().toString().trim();
        String state = STATE.getText().toString().trim();
        String city = CITY.getText().toString().trim();
        String pincode = PINCODE.getText().toString().trim();

        if (address.isEmpty()) {
            ADDRESS.setError(getString(R.string.error_address));
            ADDRESS.requestFocus();
            valid = false;
        }else if (!address.matches("[a-zA-Z0-9. ]+") ) {
            ADDRESS.setError(getString(R.string.error_no_special));
            ADDRESS.requestFocus();
            valid = false;
        }
        else if (area.isEmpty()) {
            AREA.setError(getString(R.string.error_area));
            AREA.requestFocus();
            valid = false;
        }else if (!area.matches("[a-zA-Z0-9. ]+") ) {
            AREA.setError(getString(R.string.error_no_special));
            AREA.requestFocus();
            valid = false;
        }
        else if (!landmark.equals("") && !landmark.matches("[a-zA-Z0-9. ]+")) {
            if(!landmark.equals("")) {
                LANDMARK.setError(getString(R.string.error_no_special));
                LANDMARK.requestFocus();
                valid = false;
            }
        }
        else if (state.isEmpty()) {
            STATE.setError(getString(R.string.error_state));
            STATE.requestFocus();
            valid = false;

        }else if (!state.matches("[a-zA-Z ]+") ) {
            STATE.setError(getString(R.string.error_only_alphabets));
            STATE.requestFocus();
            valid = false;

        }else if (city.isEmpty()) {
            CITY.setError(getString(R.string.error_city));
            CITY.requestFocus();
            valid = false;
        }else if (!city.matches("[a-zA-Z ]+") ) {
            CITY.setError(getString(R.string.error_only_alphabets));
            CITY.requestFocus();
            valid = false;
        }
        else if (pincode.isEmpty()) {
            PINCODE.setError(getString(R.string.error_pincode));
            PINCODE.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * The kin name is required and must be letters and spaces. A non-empty kin number must match
     * Patterns.PHONE. Any kin number shorter than 10 characters, including an empty one, gets the
     * mobile error.
     */
    public boolean validateProfileKinInfo()
    {
        boolean valid = true;
        String fullKinName = FULL_NAME_KIN.getText().toString().trim();
        String kinMobile = MOBILE_KIN.getText().toString().trim();

        if (fullKinName.isEmpty()) {
            FULL_NAME_KIN.setError(getString(R.string.error_full_name));
            valid = false;
        } else if (!fullKinName.matches("[a-zA-Z ]+") ) {
            FULL_NAME_KIN.setError(getString(R.string.error_only_alphabets));
            FULL_NAME_KIN.requestFocus();
            valid = false;
        } else if (!kinMobile.isEmpty() && !Patterns.PHONE.matcher(kinMobile).matches() ) {
            MOBILE_KIN.setError(getString(R.string.error_mobile));
            MOBILE_KIN.requestFocus();
            valid = false;
        } else if (kinMobile.length() < 10) {
            MOBILE_KIN.setError(getString(R.string.error_mobile));
            MOBILE_KIN.requestFocus();
            valid = false;
        }
        return valid;
    }

    @Override
    public void update() {

        hideProgressDialog();
        progressBar.setVisibility(View.GONE);
        updateProfileScrollView.setVisibility(View.VISIBLE);
        mxServerPersonProfile=updateProfileModel.getProfileData();
        updateProfileModel.unRegisterView(this);

        // State 1 copies the fetched profile into the form fields.
        if (updateProfileModel.getState()== 1){

            FUll_NAME_USER.setText(mxServerPersonProfile.getFullName());
            // Only "M" and "F" check a button; any other value leaves the radio group as it was.
            if(mxServerPersonProfile.getGender().equals("M"))
            {
                GENDER.check(R.id.gender_male_UPFRB);
            }
            else if(mxServerPersonProfile.getGender().equals("F")){
                GENDER.check(R.id.gender_female_UPFRB);
            }

            DATE_OF_BIRTH.setText(mxServerPersonProfile.getDateOfBirth());

            ADDRESS.setText(mxServerPersonProfile.getAddress());
            AREA.setText(mxServerPersonProfile.getArea());
            LANDMARK.setText(mxServerPersonProfile.getLandmark());

            STATE.setText(mxServerPersonProfile.getState());
            CITY.setText(mxServerPersonProfile.getCity());
            PINCODE.setText(mxServerPersonProfile.getPinCode());

            FULL_NAME_KIN.setText(mxServerPersonProfile.getNextKinName());
            MOBILE_KIN.setText(mxServerPersonProfile.getNextKinContactNumber());

            // A null mobile number shows as blank. The alternate number is shown only when above
            // 0, so the 0L that updateProfile sends for an empty field comes back as a blank
            // field.
            MOBILE_NO.setText(mxServerPersonProfile.getMobileNumber() == null ? "" : mxServerPersonProfile.getMobileNumber().toString());
            if(mxServerPersonProfile.getAltMobileNumber()>0L)
                ALT_MOBILE_NO.setText(mxServerPersonProfile.getAltMobileNumber().toString());
            else
                ALT_MOBILE_NO.setText("");

        }else if(updateProfileModel.getState() == 13){
            if(updateProfileModel.isConfirmMobileNo())
            {
                openDialogToConfirmMobileNo("DONE");
            }else {
                utilsModel.addUserActivityLog("UPDATED PROFILE");
                UIController.getInstance().displayLeftNavigationBar();
                AppController.getInstance().getMainActivity().setNavMenuHeader();
                AppController.getInstance().getMainActivity().showLeftNavigationItems();
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_DASHBOARD_SCREEN);
            }

        } else if (updateProfileModel.getState() == 6) {
            // State 6 clears the screen stack down to the dashboard and then raises the sign-in
            // event.
            UIController.getInstance().emptyStackwithDashBoard();
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_GOOGLE_SIGN_IN);
        } else if (updateProfileModel.getState() == 19) {
            openDialogToUpgradeApp();
        } else if(updateProfileModel.getState()==27){
            // State 27 answers the More request. A positive MRN count opens the contact section
            // directly; a count of 0 asks the user to confirm the number first.
            if(updateProfileModel.getMrnCount()>0)
                showMoreProfileDetails();
            else
                openDialogToConfirmMobileNo("MORE DETAILS");
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Yes only focuses the
     * mobile field for editing. No carries on with dialogType: "DONE" saves again with the MRN
     * check flag off, and "MORE DETAILS" opens the contact section. Any other dialogType makes No
     * do nothing but log.
     */
    public void openDialogToConfirmMobileNo(final String dialogType)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (getActivity());

        LayoutInflater dialogInflater = LayoutInflater.from (getContext());
        View customTitle = dialogInflater.inflate (R.layout.custom_warning_title, null);

        alertDialogBuilder.setCustomTitle (customTitle);

        alertDialogBuilder
                .setMessage(R.string.confirm_mobile_no_message)
                .setCancelable(false)
                .setPositiveButton("yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MOBILE_NO.requestFocus();
                        utilsModel.addUserActivityLog("CLICKED YES ON CONFIRM MOBILE NO POPUP");
                    }
                });
        alertDialogBuilder
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        utilsModel.addUserActivityLog("CLICKED NO ON CONFIRM MOBILE NO POPUP");
                        if(dialogType.equals("DONE")) {
                            updateProfile(false);
                        } else if (dialogType.equals("MORE DETAILS")){
                            showMoreProfileDetails();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        utilsModel.addUserActivityLog("CONFIRM MOBILE NO POPUP");
    }

    /**
     * Reparses the picker's year-month-day text as midnight of that day and writes it as
     * day-month-year with a time part. A date with day d, month m and year y gives "dd-MM-yyyy
     * 00:00:00:0", where the final single 's' prints the seconds without padding. Empty input
     * returns an empty string.
     */
    private String changeDateToTimeStamp(String date) {
        String newFormat = "";

        if (!date.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date testDate = null;
            try {
                testDate = sdf.parse(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:s");
            newFormat = formatter.format(testDate);
        }
        return newFormat;
    }

    /**
     * The dialog is built once, and its message is set only then. Later calls show the same dialog
     * with that first message, which is always the saving text here.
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
     * Safe to call when no dialog was ever built or it is already hidden. update() calls it after
     * every reply, including the initial fetch where nothing was shown.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }
    /**
     * Interface an attached activity may implement to receive
     * interactions from this fragment.
     */
    public interface OnFragmentInteractionListener{
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns the static set in onCreate, which is null until the first instance has been created.
     */
    public static ProfileUpdateFragment getInstance(){
        return profileUpdateFragment;
    }

}
