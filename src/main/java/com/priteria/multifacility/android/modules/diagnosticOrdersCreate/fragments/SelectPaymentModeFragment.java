/*
 * Checkout screen for a diagnostic order. It shows the subtotal, collection charge and total from
 * the shared local model, and offers cash and/or PAYTM payment depending on the selected
 * facility's flags. Pressing pay builds one order from local-model data: a transaction header, a
 * sample pickup location and the investigation line items. A cash order goes straight to the
 * order-sending model. A PAYTM order goes through the payment service, with this fragment
 * registered on both. Results come back through update(), which acts on the order model's state
 * and on payment state 20, then unregisters from the models.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.PaytmService;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models.SendTheDiagnosticOrderModel;
import com.mx.ralvivik.common.MxServerTxnHeader;
import com.mx.ralvivik.common.MxServerTxnLineItem;
import com.mx.ralvivik.diagnostic.MxServerDiagnosticOrders;
import com.mx.ralvivik.diagnostic.MxServerSamplePickupLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as an observer view (update) for the order-sending model and the payment service, and as
 * the click listener for the pay button and both radio buttons.
 */
public class SelectPaymentModeFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * orderIdValueTv is assigned only when the confirmation dialog opens, so it is null until an
     * order has succeeded.
     */
    TextView paymentErrorText,collectionChargesTv,orderIdValueTv,paymentPayBtText,paymentSubTotal,paymentTotalAmount;
    LinearLayout paymentPayBtLy;
    RadioButton radioCash,radioPaytm;
    RadioGroup radioGroup;
    String radioButtonValue;
    LocalModel localModel;
    SendTheDiagnosticOrderModel sendTheDiagnosticOrderModel;
    /**
     * Created once in onCreate and reused by each payment attempt; every attempt replaces its
     * header, pickup location and line items before sending.
     */
    MxServerDiagnosticOrders mxServerDiagnosticOrders;
    PaytmService paytmService;
    List<List<MxServerTxnLineItem>> listOfLineItemList;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog mProgressDialog;
    public SelectPaymentModeFragment() {
    }
    /**
     * Packs the two strings into the fragment arguments so that onCreate can read them back into
     * mParam1 and mParam2, even when the fragment is re-created from its arguments.
     */
    public static SelectPaymentModeFragment newInstance(String param1, String param2) {
        SelectPaymentModeFragment fragment = new SelectPaymentModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both models come from the app-wide facade, so their totals, patient data and observer
        // lists are shared with the other screens.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        sendTheDiagnosticOrderModel = AppController.getInstance().getModelFacade().getRemoteModel().getSendTheDiagnosticOrderModel();
        mxServerDiagnosticOrders = new MxServerDiagnosticOrders();
        paytmService = AppController.getInstance().getModelFacade().getRemoteModel().getPaytmService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.checkout));
        View view = inflater.inflate(R.layout.fragment_select_payment_mode, container, false);
        initializeComponents(view);
        return view;
    }

    private void initializeComponents(View view) {
        paymentPayBtLy = (LinearLayout) view.findViewById(R.id.paymentPayBtLy);
        paymentSubTotal= (TextView) view.findViewById(R.id.payment_sub_total);
        paymentTotalAmount = (TextView) view.findViewById(R.id.payment_total_amount);
        collectionChargesTv = (TextView) view.findViewById(R.id.collection_charges_tv);
        radioGroup=(RadioGroup)view.findViewById(R.id.radioGroup);
        radioCash =(RadioButton)view.findViewById(R.id.rbCash);
        radioPaytm=(RadioButton)view.findViewById(R.id. rbPaytm);
        paymentPayBtText= (TextView) view.findViewById(R.id.paymentPayBtTxt);
        ImageView cashImageView = (ImageView)view.findViewById(R.id.cashImageView);
        ImageView paytmImageView = (ImageView)view.findViewById(R.id.paytmImageView);

        // The three amounts are set as text exactly as the local model returns them; no formatting
        // or arithmetic happens here.
        paymentSubTotal.setText(localModel.getTotalInvestigationAmount());
        collectionChargesTv.setText(localModel.getCollectionChargesAmount());
        paymentTotalAmount.setText(localModel.getTotalOrderAmount());

        paymentPayBtLy.setOnClickListener(this);
        radioPaytm.setOnClickListener(this);
        radioCash.setOnClickListener(this);
        // Resets the reused header ID. From here on paytmPayment sends whatever ID the local model
        // holds, while cashPayment always sends 0.
        localModel.setLastCanceledTxnHeaderID(0);

        // These flags must be non-null, because equals is called on them directly. Only the exact
        // string "Y" enables a mode; anything else hides that radio button and its icon.
        if(localModel.getSelectedFacilitycashPaymentMode().equals("Y")){
            radioCash.setVisibility(View.VISIBLE);
            cashImageView.setVisibility(View.VISIBLE);
            radioCash.setChecked(true);
        }else{
            radioCash.setVisibility(View.GONE);
            cashImageView.setVisibility(View.GONE);
        }
        // If only PAYTM is enabled, this check makes it the selected mode. If neither flag is "Y",
        // no button is checked and a pay press runs neither payment method.
        if(localModel.getSelectedFacilitypayTMPaymentMode().equals("Y")){
            radioPaytm.setVisibility(View.VISIBLE);
            paytmImageView.setVisibility(View.VISIBLE);
            radioPaytm.setChecked(true);
        }else{
            radioPaytm.setVisibility(View.GONE);
            paytmImageView.setVisibility(View.GONE);
        }

        // When both modes are enabled, the PAYTM block above has just checked PAYTM, so this
        // re-checks cash and makes cash the default.
        if(localModel.getSelectedFacilitycashPaymentMode().equals("Y") && localModel.getSelectedFacilitypayTMPaymentMode().equals("Y")){
            radioCash.setChecked(true);
            paytmImageView.setVisibility(View.VISIBLE);
            cashImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the URI only if the host activity implemented the listener during onAttach;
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
        // The listener is optional. A host that does not implement the interface leaves mListener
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
    public void update() {

        // Both models call update(), so -1 from the order model is skipped here. Any other state
        // hides the progress dialog and unregisters from both models, whichever branch runs.
        if (sendTheDiagnosticOrderModel.getState() != -1) {
            hideProgressDialog();
            // State 1 with a non-empty order ID opens the confirmation dialog. If the dialog
            // cannot be built (for example, the fragment has no context), a toast reports the
            // order as placed instead. State 1 with an empty ID shows nothing.
            if (sendTheDiagnosticOrderModel.getState() == 1) {

                if (!sendTheDiagnosticOrderModel.getOrderId().equals("")) {
                    try {
                        openDialog();
                    } catch (Exception excep) {
                        Toast.makeText(getActivity(), R.string.order_placed, Toast.LENGTH_LONG).show();
                    }
                }
                paytmService.unRegisterView(this);
            } else if (sendTheDiagnosticOrderModel.getState() == 3) {
                paymentPayBtLy.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.internet_not_available, Toast.LENGTH_LONG).show();
            } else if (sendTheDiagnosticOrderModel.getState() == 7) {
                paymentPayBtLy.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.payment_transaction_canceled, Toast.LENGTH_LONG).show();
            } else if (sendTheDiagnosticOrderModel.getState() == 6) {
                // State 6 hands control to the app controller's session timeout. The pay button
                // stays hidden.
                AppController.getInstance().timeOutSession();
            } else if (sendTheDiagnosticOrderModel.getState() == 19) {

                // State 19 opens the upgrade dialog, which BaseFragment provides since this class
                // does not define it.
                openDialogToUpgradeApp();

            } else if (sendTheDiagnosticOrderModel.getState() == 2) {
                paymentPayBtLy.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_LONG).show();
            } else if (sendTheDiagnosticOrderModel.getState() == 8) {
                paymentPayBtLy.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), sendTheDiagnosticOrderModel.getCustomErrorMessage(), Toast.LENGTH_LONG).show();
            }
            sendTheDiagnosticOrderModel.unRegisterView(this);
            paytmService.unRegisterView(this);
        }

        // This runs on every update, whatever the order model's state. When PAYTM is checked and
        // the payment service reports 20, the user can retry. Only the payment service is
        // unregistered here, so the order model keeps calling update until its state leaves -1.
        if (radioPaytm.isChecked() && paytmService.getState() == 20){
            paymentPayBtLy.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.payment_transaction_canceled, Toast.LENGTH_LONG).show();
            hideProgressDialog();
            paytmService.unRegisterView(this);
        }

    }

    @Override
    public void onFragmentResume() {
        // Restores the checkout title when the fragment returns to the front, and drops any
        // progress dialog left over from a payment hand-off.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.checkout));
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The pay button hides itself and shows progress before the checked mode is read. It
            // appears again only through update() on a failure or cancel state, which prevents a
            // second submission while one is pending.
            case R.id.paymentPayBtLy:
                paymentPayBtLy.setVisibility(View.GONE);
                showProgressDialog(getString(R.string.place_order_request));
                // Returns -1 when no radio button is checked, which matches neither branch below.
                int id = radioGroup.getCheckedRadioButtonId();

                if (id == R.id.rbCash) {
                    System.out.println("--------------->RBCASH");
                    cashPayment();

                }
                if (id == R.id.rbPaytm) {
                    paytmPayment();
                    System.out.println("--------------->rbPaytm");
                }

                break;
            // Radio clicks only relabel the pay button: "place order" for cash, "pay now" for
            // PAYTM. Selection itself is handled by the RadioGroup.
            case R.id.rbCash:
                paymentPayBtText.setText(R.string.place_order);
                break;
            case R.id.rbPaytm:
                paymentPayBtText.setText(R.string.payNow);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the full order and sends it directly, registering only with the order model. The
     * result arrives in update() through that model's state.
     */
    public void cashPayment() {

        MxServerTxnHeader mxServerTxnHeader = new MxServerTxnHeader();
        MxServerSamplePickupLocation mxServerSamplePickupLocation = new MxServerSamplePickupLocation();
        listOfLineItemList = new ArrayList<>();
        // Throws NumberFormatException if the stored total is not a plain decimal string, for
        // example "1,250.00". An input of "1250.00" gives a BigDecimal of 1250.00.
        BigDecimal sPrice = new BigDecimal(localModel.getTotalOrderAmount());

        // Only the first character of the stored gender is sent, and an empty string throws
        // StringIndexOutOfBoundsException. For example, "Female" becomes 'F'.
        char gender = localModel.getPatientGender().charAt(0);
        System.out.println("Payment Mobile ---"+localModel.getLinkMobile());
        mxServerTxnHeader.setTxnHeaderID(0);
        mxServerTxnHeader.setLoginID(localModel.getLoginID());
        mxServerTxnHeader.setLoginSource("Google");
        mxServerTxnHeader.setMrn(localModel.getLinkMrn());
        mxServerTxnHeader.setRegisteredMobileNumber(localModel.getRegisteredMobileNumber());
        mxServerTxnHeader.setTxnDate(null);
        mxServerTxnHeader.setTxnHeaderType("DIAGNOSTIC_ORDER");
        // Cash orders start as COLLECTION_PENDING, while PAYTM orders start as PENDING.
        mxServerTxnHeader.setStatus("COLLECTION_PENDING");
        mxServerTxnHeader.setFacilityGUID(localModel.getFacilityGUID());
        mxServerTxnHeader.setTotalAmount(sPrice);
        // The null set here is overwritten further down by the preferred doctor name, and that
        // later value is the one sent.
        mxServerTxnHeader.setRequestingDoctorName(null);
        mxServerTxnHeader.setCollectionPersonID(0);
        mxServerTxnHeader.setCollectionPersonName(null);
        mxServerTxnHeader.setSerialNumber(0);
        mxServerTxnHeader.setSerialNumberToken(null);
        mxServerTxnHeader.setParentTxnHeaderID(0);
        mxServerTxnHeader.setMednetTxnHeaderID(0);
        mxServerTxnHeader.setUpdatedTime(null);
        mxServerTxnHeader.setPaymentMode("CASH");
        mxServerTxnHeader.setRequestingDoctorName(localModel.getPreferredDoctorName());

        mxServerDiagnosticOrders.setMxServerTxnHeader(mxServerTxnHeader);

        // The IDs are 0 here and the location is linked only through the header it is attached to.
        // The fields are copied from the pickup details held in the local model.
        mxServerSamplePickupLocation.setSamplePickupLocationID(0);
        mxServerSamplePickupLocation.setTxnHeaderID(0);
        mxServerSamplePickupLocation.setPatientName(localModel.getPatientName());
        mxServerSamplePickupLocation.setGender(gender);
        mxServerSamplePickupLocation.setDateOfBirth(localModel.getPatientDob());
        mxServerSamplePickupLocation.setPreferredPickupTime(localModel.getPreferredPickupTime());
        mxServerSamplePickupLocation.setAddress(localModel.getPickUpAddress());
        mxServerSamplePickupLocation.setCity(localModel.getPickUpCity());
        mxServerSamplePickupLocation.setState(localModel.getPickUpState());
        mxServerSamplePickupLocation.setPincode(localModel.getPickUpPinCode());
        mxServerSamplePickupLocation.setArea(localModel.getPickUpArea());
        mxServerSamplePickupLocation.setLandmark(localModel.getPickUpLandmark());

        mxServerDiagnosticOrders.setMxServerSamplePickupLocation(mxServerSamplePickupLocation);

        Log.d("TAG", "LOCAL DATA ARRAY "+localModel.getInvestigationsListArray());
        // The line items are the local model's investigation list as it stands when pay is
        // pressed.
        mxServerDiagnosticOrders.setMxServerTxnLineItemList(localModel.getInvestigationsListArray());

        sendTheDiagnosticOrderModel.registerView(this);
        sendTheDiagnosticOrderModel.executeSendDiagnosticOrder(mxServerDiagnosticOrders);

    }

    /**
     * Builds the same order as cashPayment, but with a reused header ID, PENDING status and PAYTM
     * mode. It does not send the order itself: it registers with both models and passes the order,
     * total, login ID and linked mobile to the payment service.
     */
    public void paytmPayment() {

        MxServerTxnHeader mxServerTxnHeader = new MxServerTxnHeader();
        MxServerSamplePickupLocation mxServerSamplePickupLocation = new MxServerSamplePickupLocation();
        listOfLineItemList = new ArrayList<>();
        BigDecimal sPrice = new BigDecimal(localModel.getTotalOrderAmount());

        char gender = localModel.getPatientGender().charAt(0);
        System.out.println("Payment Mobile ---"+localModel.getLinkMobile());
        // Takes the header ID from the local model, which initializeComponents set to 0. So the
        // first attempt sends 0 unless some other code changes the stored ID before this call.
        mxServerTxnHeader.setTxnHeaderID(localModel.getLastCanceledTxnHeaderID());
        mxServerTxnHeader.setLoginID(localModel.getLoginID());
        mxServerTxnHeader.setLoginSource("Google");
        mxServerTxnHeader.setMrn(localModel.getLinkMrn());
        mxServerTxnHeader.setRegisteredMobileNumber(localModel.getRegisteredMobileNumber());
        mxServerTxnHeader.setTxnDate(null);
        mxServerTxnHeader.setTxnHeaderType("DIAGNOSTIC_ORDER");
        mxServerTxnHeader.setStatus("PENDING");
        mxServerTxnHeader.setFacilityGUID(localModel.getFacilityGUID());
        mxServerTxnHeader.setTotalAmount(sPrice);
        mxServerTxnHeader.setRequestingDoctorName(null);
        mxServerTxnHeader.setCollectionPersonID(0);
        mxServerTxnHeader.setCollectionPersonName(null);
        mxServerTxnHeader.setSerialNumber(0);
        mxServerTxnHeader.setSerialNumberToken(null);
        mxServerTxnHeader.setParentTxnHeaderID(0);
        mxServerTxnHeader.setMednetTxnHeaderID(0);
        mxServerTxnHeader.setUpdatedTime(null);
        mxServerTxnHeader.setPaymentMode("PAYTM");
        mxServerTxnHeader.setRequestingDoctorName(localModel.getPreferredDoctorName());

        mxServerDiagnosticOrders.setMxServerTxnHeader(mxServerTxnHeader);

        mxServerSamplePickupLocation.setSamplePickupLocationID(0);
        mxServerSamplePickupLocation.setTxnHeaderID(0);
        mxServerSamplePickupLocation.setPatientName(localModel.getPatientName());
        mxServerSamplePickupLocation.setGender(gender);
        mxServerSamplePickupLocation.setDateOfBirth(localModel.getPatientDob());
        mxServerSamplePickupLocation.setPreferredPickupTime(localModel.getPreferredPickupTime());
        mxServerSamplePickupLocation.setAddress(localModel.getPickUpAddress());
        mxServerSamplePickupLocation.setCity(localModel.getPickUpCity());
        mxServerSamplePickupLocation.setState(localModel.getPickUpState());
        mxServerSamplePickupLocation.setPincode(localModel.getPickUpPinCode());
        mxServerSamplePickupLocation.setArea(localModel.getPickUpArea());
        mxServerSamplePickupLocation.setLandmark(localModel.getPickUpLandmark());

        mxServerDiagnosticOrders.setMxServerSamplePickupLocation(mxServerSamplePickupLocation);

        Log.d("TAG", "LOCAL DATA ARRAY "+localModel.getInvestigationsListArray());
        mxServerDiagnosticOrders.setMxServerTxnLineItemList(localModel.getInvestigationsListArray());

        sendTheDiagnosticOrderModel.registerView(this);
        // Both registrations are needed because update() reads the order model's state and the
        // payment service's state 20. Each path in update() unregisters them again.
        paytmService.registerView(this);
        paytmService.processPaymentTxn(mxServerDiagnosticOrders,localModel.getTotalOrderAmount(),localModel.getLoginID(),localModel.getLinkMobile());

    }
    /**
     * Shows a non-cancelable confirmation with the order ID. For example, an ID of 123 reads
     * "Pathology test order #123 has been raised".
     */
    public void openDialog(){
        final Dialog dialog =new Dialog(getContext());
        dialog.setContentView(R.layout.order_raised_dialog);
        dialog.setCancelable(false);
        TextView paymentOkBt = (TextView) dialog.findViewById(R.id.paymentOkBt);
        orderIdValueTv= (TextView) dialog.findViewById(R.id.order_id_value_tv);
        orderIdValueTv.setText("Pathology test order #"+ sendTheDiagnosticOrderModel.getOrderId()+" has been raised");
        // OK is the only way out of the dialog. It clears the back stack down to the dashboard,
        // fires the my-orders event, then hides the dialog.
        paymentOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIController.getInstance().emptyStackwithDashBoard();
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_MY_ORDER_SCREEN);
                dialog.hide();
            }
        });
        dialog.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }

    /**
     * The dialog is created once and then reused, so the message passed on the first call stays
     * for every later call. It cannot be dismissed by touch or back, only by hideProgressDialog.
     */
    private void showProgressDialog(String messages) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(messages);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Safe to call at any time: it does nothing before the first show, or when the dialog is
        // already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Exposes the same lazily created dialog. It returns null until showProgressDialog has run
     * once.
     */
    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }



}
