/*
 * Collects a facility MRN and mobile number and links them to the logged-in user, running an OTP
 * check before moving on. onCreate takes the shared link model and the local model from
 * AppController, and initializeComponents fills the fields from the local model. Each button path
 * validates the fields and then calls linkMRNWIthID. That starts a request on the link model and
 * registers this fragment to hear back. update() unregisters the fragment and acts on the model
 * state: state 1 opens the OTP dialog, whose verify button starts a second request and registers
 * again, and state 14 stores the values and raises the pick-up location event.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.preferences.models.LinkLoginIDFacilityModel;

public class DIagnosticOrderLinkLoginIdWithMRNFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    EditText MRN_NO, MOBILE_NO,OTP;
    Button LINK_MRN_BUT,linkMRNBt, dontHaveMRNLIWMET;
    LinearLayout haveMRNLL,dontHaveMrnLL;
    TextView tvLinkLoginIDMRNHeader;
    LinkLoginIDFacilityModel linkLoginIDFacilityModel;
    LocalModel localModel;
    ProgressBar progressBar;
    /**
     * Holds the MRN of the latest request; an empty MRN field is sent as "0", never as an empty
     * string.
     */
    String MRN;
    /**
     * Holds the OTP dialog that is currently open, so the state 14 branch of update() can dismiss
     * it.
     */
    Dialog dialog;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * The params go into the argument bundle rather than fields, because Android restores the
     * arguments when it recreates the fragment.
     */
    public static DIagnosticOrderLinkLoginIdWithMRNFragment newInstance(String param1, String param2) {
        DIagnosticOrderLinkLoginIdWithMRNFragment fragment = new DIagnosticOrderLinkLoginIdWithMRNFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, which is where this screen clears the
        // menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The link model is shared state held by AppController, so results reach this fragment
        // only while it is registered as a view of the model.
        linkLoginIDFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkLoginIDFacilityModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set here and again in onFragmentResume, so it comes back when the user
        // returns to this screen.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.linkUserIdWithMRN));
        View view = inflater.inflate(R.layout.fragment_link_login_id_with_mrn, container, false);
        initializeComponents(view);
        return view;
    }

    public void initializeComponents(View view) {
        MRN_NO = (EditText) view.findViewById(R.id.hospital_MRN_LIWMET);
        MOBILE_NO = (EditText) view.findViewById(R.id.hospital_MOBILE_LIWMET);
        // A null mobile number from the local model is shown as empty text, which the validators
        // then report as missing.
        MOBILE_NO.setText(localModel.getMobileNumber()==null?"":localModel.getMobileNumber());
        LINK_MRN_BUT = (Button) view.findViewById(R.id.link_LIWMET);
        linkMRNBt = (Button) view.findViewById(R.id.linkMRNBt);
        dontHaveMRNLIWMET = (Button) view.findViewById(R.id.dont_have_MRN_LIWMET);
        dontHaveMrnLL =(LinearLayout) view.findViewById(R.id.dontHaveMrnLL);
        haveMRNLL = (LinearLayout) view.findViewById(R.id.have_MRN_LL);
        tvLinkLoginIDMRNHeader = (TextView) view.findViewById(R.id.linkLoginINMRNHeader);
        tvLinkLoginIDMRNHeader.setText(String.format(getString(R.string.linkLoginIdActivity), localModel.getFacilityName()));
        LINK_MRN_BUT.setOnClickListener(this);
        linkMRNBt.setOnClickListener(this);
        dontHaveMRNLIWMET.setOnClickListener(this);
        // The screen opens on the "don't have MRN" layout, while the have-MRN layout stays hidden.
        haveMRNLL.setVisibility(View.GONE);
        dontHaveMrnLL.setVisibility(View.VISIBLE);
        // The MRN field is filled from the facility MRN held in the local model; if that MRN is
        // non-empty, the "don't have MRN" check rejects it unless it is "0".
        MRN_NO.setText(localModel.getFacilityMRN());
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Passes the uri to the host only if the host implements OnFragmentInteractionListener;
     * otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener stays null when the host does not implement the interface, and onDetach clears
        // it again.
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
        // Unregistering first means later changes to the model do not call back into this fragment
        // until the next request registers it again.
        linkLoginIDFacilityModel.unRegisterView(this);
        if (linkLoginIDFacilityModel.getState() == 1) {
            openDialog();
        } else if (linkLoginIDFacilityModel.getState() == 8) {
            Toast.makeText(getActivity(), linkLoginIDFacilityModel.getCustomErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (linkLoginIDFacilityModel.getState() == 3) {
            Toast.makeText(getActivity(), R.string.internet_not_available, Toast.LENGTH_LONG).show();
        } else if (linkLoginIDFacilityModel.getState() == 2) {
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
        }else if (linkLoginIDFacilityModel.getState() == 14) {
            // On success the keyboard is hidden and the OTP dialog is closed before the app moves
            // to the pick-up location screen.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if(dialog != null)
            {
                dialog.dismiss();
            }
            // The MRN and mobile are copied into the local model before the pick-up location event
            // is raised, so they are in place for whatever that event starts.
            localModel.setLinkMrn(MRN_NO.getText().toString());
            localModel.setLinkMobile(MOBILE_NO.getText().toString());
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SAMPLE_PICK_UP_LOCATION_SCREEN);
        }else if (linkLoginIDFacilityModel.getState() == 15) {

            Toast.makeText(getActivity(), "INVALID OTP ", Toast.LENGTH_LONG).show();

        }else if (linkLoginIDFacilityModel.getState() == 6) {
            // In state 6 the session is ended through AppController instead of showing a message.
            AppController.getInstance().timeOutSession();
        }
        else  if (linkLoginIDFacilityModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
        // The progress bar is hidden whatever the state, including states that none of the
        // branches above handle.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new Dialog and stores it in the dialog field. Touching outside the dialog
     * does not close it, so the user has to verify or retry.
     */
    public void openDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.otp_verification_dialog);
        dialog.setTitle("OTP Verification");
        dialog.setCanceledOnTouchOutside(false);
        OTP = (EditText) dialog.findViewById(R.id.otp_edit_text);
        TextView OTPMobileNumberTV = (TextView) dialog.findViewById(R.id.OTPMobileNumber);
        // Shows the mobile number the model reports the OTP was sent to, which can differ from the
        // one typed in.
        OTPMobileNumberTV.setText(linkLoginIDFacilityModel.getOTPMobileNumber());
        Button otpVerifyBt = (Button) dialog.findViewById(R.id.otpVerifyBt);
        Button otpRetryBt = (Button) dialog.findViewById(R.id.otpRetryBt);

        otpVerifyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The same empty-to-"0" rule as in linkMRNWIthID, so the OTP check sends the same
                // MRN as the link request.
                if (MRN_NO.getText().toString().isEmpty()) {
                    MRN ="0";
                } else {
                    MRN = MRN_NO.getText().toString();
                }
                String otp = OTP.getText().toString();
                // The request is started first and the fragment registers right after, so the
                // update() for this request unregisters it again.
                linkLoginIDFacilityModel.executeVerifyOTP(MRN,otp);
                linkLoginIDFacilityModel.registerView(DIagnosticOrderLinkLoginIdWithMRNFragment.this);
            }
        }); otpRetryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry dismisses this dialog and sends the link request again; if that returns
                // state 1, openDialog shows a new one.
                dialog.dismiss();
                linkMRNWIthID();
            }
        });
        dialog.show();
    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.linkUserIdWithMRN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * A request still pending when the screen goes must not reach update() on its old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linkLoginIDFacilityModel.unRegisterView(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two ids below start a request; clicks from any other view go to default and do
        // nothing.
        switch (v.getId()) {
            // The "don't have MRN" path needs a valid mobile and an MRN that is blank or "0", so a
            // blank MRN is sent as "0".
            case R.id.dont_have_MRN_LIWMET:
                if (validateNotLink()) {
                    System.out.println("Mobile No-------->"+MOBILE_NO.getText().toString());
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    linkMRNWIthID();
                }
                break;
            // The link path needs a non-empty MRN and a valid mobile before any request is sent.
            case R.id.linkMRNBt:
                if (validate()) {
                    linkMRNWIthID();
                }
               break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, which sets the error and the focus on
     * that field. For example, a valid 10-character mobile with MRN "123" passes every mobile
     * check and fails on the MRN rule.
     */
    private boolean validateNotLink() {
        boolean valid = true;
        String mobile = MOBILE_NO.getText().toString();
        String mrn = MRN_NO.getText().toString();
        if (mobile.isEmpty()) {
            MOBILE_NO.setError("Please enter mobile no");
            MOBILE_NO.requestFocus();
            valid = false;
        } else if(!mobile.isEmpty() && !Patterns.PHONE.matcher(mobile).matches())
        {
            MOBILE_NO.setError("Enter a valid mobile");
            MOBILE_NO.requestFocus();
            valid = false;
        }else if(!mobile.isEmpty() && mobile.length()!=10)
        {
            MOBILE_NO.setError("Enter a valid mobile");
            MOBILE_NO.requestFocus();
            valid = false;
        }else if(!mrn.equals("") && !mrn.equals("0"))
        {
            MRN_NO.setError("You have selected DONT'T HAVE MRN button. MRN field should be blank or 0");
            MRN_NO.requestFocus();
            valid = false;
        }
        return valid;
    }
    /**
     * Like validateNotLink, but the MRN only has to be non-empty, and it is checked before the
     * mobile, so an empty MRN hides any mobile error.
     */
    private boolean validate() {
        boolean valid = true;
        String mrn = MRN_NO.getText().toString();
        String mobile = MOBILE_NO.getText().toString();
        if (mrn.isEmpty()) {
            MRN_NO.setError("Enter a MRN No.");
            MRN_NO.requestFocus();
            valid = false;
        } else if (mobile.isEmpty()) {
            MOBILE_NO.setError("Please enter mobile no");
            MOBILE_NO.requestFocus();
            valid = false;
        } else if(!mobile.isEmpty() && !Patterns.PHONE.matcher(mobile).matches())
        {
            MOBILE_NO.setError("Enter a valid mobile");
            MOBILE_NO.requestFocus();
            valid = false;
        }else if(!mobile.isEmpty() && mobile.length()!=10)
        {
            MOBILE_NO.setError("Enter a valid mobile");
            MOBILE_NO.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * The progress bar shown here stays visible until update() hides it when the model reports
     * back.
     */
    private void linkMRNWIthID() {
        progressBar.setVisibility(View.VISIBLE);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (MRN_NO.getText().toString().isEmpty()) {
            MRN ="0";
        } else {
            MRN = MRN_NO.getText().toString();
        }
        String mobile = MOBILE_NO.getText().toString();
            // The link request is sent with the MRN field, or "0" if it is blank, and the mobile
            // text as typed; validation has already run on each button path.
            linkLoginIDFacility(MRN, mobile);

    }

    /**
     * Used for the first request and for OTP retry, so each retry registers the fragment again for
     * the next update().
     */
    private void linkLoginIDFacility(String MRN, String mobile) {
        linkLoginIDFacilityModel.executeLinkLoginIDFacility(MRN,mobile);
        linkLoginIDFacilityModel.registerView(this);
    }


    /**
     * Hosts that implement this interface receive the uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The inherited snackbar is dismissed, if set, so it does not stay on screen after this
        // fragment pauses.
        if(snackbar != null)
        {
            snackbar.dismiss();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu passed to this callback removes all of its items, so this screen shows
        // no options menu.
        menu.clear();
    }
}
