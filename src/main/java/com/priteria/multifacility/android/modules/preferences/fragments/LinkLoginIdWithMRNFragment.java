/*
 * Collects a facility MRN and a mobile number, checks them, asks the linking model to send an OTP,
 * and then shows a dialog where the OTP is verified or requested again. A link-button click goes
 * through validate, linkMRNWIthID and linkLoginIDFacility, which start a model call and register
 * this fragment as its view. The model answers through update, which unregisters the fragment,
 * reacts to the model state, hides the progress bar and resets the request flags. Verify success
 * dismisses the dialog and raises the event that follows linking. The three request flags and
 * lastClickTime are shared by the link button and both dialog buttons, and together they debounce
 * repeated requests.
 */
package com.priteria.multifacility.android.modules.preferences.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.preferences.models.LinkLoginIDFacilityModel;

/**
 * Links the user's login id with a facility MRN, verified by an OTP sent to the mobile number.
 * Use the {@link LinkLoginIdWithMRNFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LinkLoginIdWithMRNFragment extends BaseFragment implements AbstractView, View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set only when the host context implements OnFragmentInteractionListener; otherwise it stays
     * null and onButtonPressed does nothing.
     */
    private OnFragmentInteractionListener mListener;
    private EditText MRN_NO;
    private EditText MOBILE_NO;
    private EditText OTP;
    private Button LINK_MRN_BUT;
    /**
     * Supplies both the OTP request and OTP verification calls, and its state value decides what
     * update shows.
     */
    private LinkLoginIDFacilityModel linkLoginIDFacilityModel;
    private ProgressBar progressBar;
    private LocalModel localModel;
    private TextView tvLinkLoginIDMRNHeader;
    /**
     * Holds the OTP dialog so that update can dismiss it after a successful verification;
     * openDialog replaces it with a new dialog each time.
     */
    private Dialog dialog;
    private UtilsModel utilsModel;

    /**
     * Each flag is set when its request is sent and cleared in update, so a request cannot be sent
     * again while the same kind is still waiting for a reply.
     */
    private boolean OTPVerificationRequested = false;
    private boolean retryOTPRequested = false;
    private boolean linkMRNRequested = false;

    /**
     * Despite the name, this is set in update when a reply arrives, not when a click happens. Any
     * request made less than 1500 ms after the last reply is ignored.
     */
    private long lastClickTime = 0;

    public LinkLoginIdWithMRNFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment LinkLoginIdWithMRNFragment.
     */
    public static LinkLoginIdWithMRNFragment newInstance(String param1, String param2) {
        LinkLoginIdWithMRNFragment fragment = new LinkLoginIdWithMRNFragment();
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

        // The two remote models and the local model all come from the shared model facade, so
        // their state outlives this fragment.
        linkLoginIDFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkLoginIDFacilityModel();
        localModel =  AppController.getInstance().getModelFacade().getLocalModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.linkUserIdWithMRN));

        View view = inflater.inflate(R.layout.fragment_link_login_id_with_mrn, container, false);
        initializeComponents(view);
        // This runs after initializeComponents has already read the saved linked number. The saved
        // value can therefore prefill the field once; later views fall back to the profile mobile
        // number unless something sets it again.
        localModel.setMrnLinkedMobileNumber("");
        return view;
    }

    public void initializeComponents(View view){
        MRN_NO = (EditText)view.findViewById(R.id.hospital_MRN_LIWMET);
        MOBILE_NO = (EditText)view.findViewById(R.id.hospital_MOBILE_LIWMET);

        String holdMobileNumber;


        // Prefill order: the MRN-linked number if it is not blank, otherwise the profile mobile
        // number, otherwise an empty string. For example, linked "" and profile null gives an
        // empty field.
        if (localModel.getMrnLinkedMobileNumber().trim().equals(""))
        {
            if (localModel.getMobileNumber() == null)
            {
                holdMobileNumber = "";
            }
            else
            {
                holdMobileNumber = localModel.getMobileNumber();
            }
        }
        else
        {
            holdMobileNumber = localModel.getMrnLinkedMobileNumber();
        }

        MOBILE_NO.setText(holdMobileNumber);

        LINK_MRN_BUT = (Button)view.findViewById(R.id.link_LIWMET);
        LINK_MRN_BUT.setOnClickListener(this);
        MRN_NO.setText(localModel.getFacilityMRN());

        tvLinkLoginIDMRNHeader = (TextView)view.findViewById(R.id.linkLoginINMRNHeader);
        // The header text is a format string that gets the current facility name from the local
        // model.
        tvLinkLoginIDMRNHeader.setText(String.format(getString(R.string.linkLoginIdActivity),localModel.getFacilityName()));

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // The flags start cleared for every new view, so a stale request flag from an earlier view
        // cannot block the link button.
        OTPVerificationRequested = false;
        retryOTPRequested = false;
        linkMRNRequested = false;

        utilsModel.addUserActivityLog("ACCESSED MANUAL MRN LINKING");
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
    public void update() {
        // The fragment unregisters before handling the state, so each request delivers at most one
        // update. Every new request registers the fragment again.
        linkLoginIDFacilityModel.unRegisterView(this);

        // The state values are matched against two separate if-chains. A state has one value at a
        // time, so at most one branch runs. Any state not listed only hides the progress bar and
        // resets the flags.
        if (linkLoginIDFacilityModel.getState() == 1){
            openDialog();
        }
        else if (linkLoginIDFacilityModel.getState() == 8){
            Toast.makeText(getActivity(),linkLoginIDFacilityModel.getCustomErrorMessage(),Toast.LENGTH_LONG).show();
        }
        else if (linkLoginIDFacilityModel.getState() == 3){
            Toast.makeText(getActivity(),R.string.internet_not_available,Toast.LENGTH_LONG).show();
        }
        else if (linkLoginIDFacilityModel.getState() == 2){
            Toast.makeText(getActivity(), R.string.server_error,Toast.LENGTH_LONG).show();
        }
        // Because this is a new if rather than an else-if, it is checked even after the error
        // chain above. It is reached only by verification replies, since the OTP request path
        // opens the dialog on state 1.
        if (linkLoginIDFacilityModel.getState() == 14){
            dialog.dismiss();
            utilsModel.addUserActivityLog("LINKED MRN MANUALLY");
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SELECT_FACILITY_HOSPITAL_SCREEN_AFTER_LINK);
        }
        else if (linkLoginIDFacilityModel.getState() == 15){
            Toast.makeText(getActivity(),"INVALID OTP ",Toast.LENGTH_LONG).show();
        }else if (linkLoginIDFacilityModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        }
        else if (linkLoginIDFacilityModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
        progressBar.setVisibility(View.GONE);

        OTPVerificationRequested = false;
        retryOTPRequested = false;
        linkMRNRequested = false;

        // Stamping the reply time here starts the 1500 ms window in which all three buttons ignore
        // clicks.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    public void openDialog(){

        // A new dialog is built on every OTP request, including a resend, because the resend path
        // dismisses the old one first.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.otp_verification_dialog);
        dialog.setTitle("OTP Verification");
        dialog.setCanceledOnTouchOutside(false);

        OTP = (EditText)dialog.findViewById(R.id.otp_edit_text);

        TextView OTPMobileNumberTV = (TextView)dialog.findViewById(R.id.OTPMobileNumber);
        OTPMobileNumberTV.setText(linkLoginIDFacilityModel.getOTPMobileNumber());


        Button otpVerifyBt = (Button)dialog.findViewById(R.id.otpVerifyBt);
        Button otpRetryBt = (Button)dialog.findViewById(R.id.otpRetryBt);

        otpVerifyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The MRN is read from the fragment's field, not the dialog, so a verification
                // uses whatever MRN is shown at the moment the button is clicked.
                if (!OTPVerificationRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500)
                {
                    utilsModel.addUserActivityLog("OTP VERIFY MANUAL LINK");
                    OTPVerificationRequested = true;

                    String mrn = MRN_NO.getText().toString();
                    String otp = OTP.getText().toString();

                    linkLoginIDFacilityModel.executeVerifyOTP(mrn,otp);
                    linkLoginIDFacilityModel.registerView(LinkLoginIdWithMRNFragment.this);
                }

            }
        });

        otpRetryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend dismisses the dialog and repeats the OTP request with the current field
                // values. It skips validate; a reply in state 1 then opens a fresh dialog.
                if (!retryOTPRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500)
                {
                    utilsModel.addUserActivityLog("OTP RESEND MANUAL LINK");
                    retryOTPRequested = true;
                    dialog.dismiss();

                    linkMRNWIthID();
                }
            }
        });

        dialog.show();

    }

    @Override
    public void onFragmentResume() {

        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.linkUserIdWithMRN));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the model does not call update after the views that update touches are
        // gone.
        linkLoginIDFacilityModel.unRegisterView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.link_LIWMET:
                // The OTP request is sent only when every field check passes. validate shows the
                // error itself.
                if (validate()) {
                    linkMRNWIthID();
                }
                break;
        }

    }

    /**
     * Only the first failing check is reported, in this order: empty MRN, empty mobile, mobile not
     * matching Patterns.PHONE, and mobile length other than 10. For example, "+919876543210"
     * matches the phone pattern but has 13 characters, so it is rejected by the length check.
     */
    private boolean validate() {
        boolean valid = true;

        String mrn = MRN_NO.getText().toString();
        String mobile = MOBILE_NO.getText().toString();

        if (mrn.isEmpty()) {
            MRN_NO.setError("Enter a MRN No.");
            MRN_NO.requestFocus();
            valid = false;
        } else if (mobile.isEmpty()){
            MOBILE_NO.setError("Please enter mobile no");
            MOBILE_NO.requestFocus();
            valid = false;
        }
        else if (!mobile.isEmpty() && !android.util.Patterns.PHONE.matcher(mobile).matches() ){
                MOBILE_NO.setError("Enter a valid mobile");
                MOBILE_NO.requestFocus();
                valid = false;
        }
        else if (!mobile.isEmpty() && mobile.length() != 10){
                MOBILE_NO.setError("Enter a valid mobile");
                MOBILE_NO.requestFocus();
                valid = false;
        }

        return valid;
    }

    private  void linkMRNWIthID(){

        // The progress bar is shown before the debounce check; linkLoginIDFacility hides it again
        // if the request is skipped.
        progressBar.setVisibility(View.VISIBLE);
        String mrn = MRN_NO.getText().toString();
        String mobile = MOBILE_NO.getText().toString();
        linkLoginIDFacility(mrn,mobile);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snackbar!=null) {
            snackbar.dismiss();
        }
    }

    private void linkLoginIDFacility(String MRN,String mobile){

        // The request is sent only when no link request is waiting and more than 1500 ms have
        // passed since the last reply. The view is registered right after the call is started.
        if (!linkMRNRequested && SystemClock.elapsedRealtime() - lastClickTime > 1500)
        {
            utilsModel.addUserActivityLog("OTP REQUEST MANUAL LINK");
            linkMRNRequested = true;
            linkLoginIDFacilityModel.executeLinkLoginIDFacility(MRN, mobile);
            linkLoginIDFacilityModel.registerView(this);
        }
        else
        {
            // Hides the progress bar shown by linkMRNWIthID so that a skipped click does not leave
            // the spinner running.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the options menu, so no action items, including any added by the host, are shown
        // on this screen.
        menu.clear();
    }

    /**
     * Optional callback for a host activity to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
