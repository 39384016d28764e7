/*
 * Drives a diagnostic-order payment. The order is posted to the backend, whose reply gives a
 * payment order ID, and that ID is handed to the Paytm SDK to collect the amount. When the SDK
 * reports success, failure or the user backing out, a transaction header and sample pickup
 * location are built from local-model values. These are attached to a fresh order object along
 * with any gateway response fields and passed to the send-diagnostic-order model. The order status
 * is COLLECTION_PENDING on success and AUTO_CANCELED otherwise. processPaymentTxn must run first,
 * because onStartTransaction needs the order ID it returns.
 */
package com.priteria.multifacility.android.common.models;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models.SendTheDiagnosticOrderModel;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.common.MxServerPaymentTxnResponse;
import com.mx.ralvivik.common.MxServerTxnHeader;
import com.mx.ralvivik.diagnostic.MxServerDiagnosticOrders;
import com.mx.ralvivik.diagnostic.MxServerSamplePickupLocation;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class PaytmService extends BaseModel {

    private ProgressDialog mProgressDialog;

    /**
     * Unlike other models, resetting clears the state itself, to -1.
     */
    public void resetData(){
        this.state = -1;
    }

    /**
     * The order passed in is only serialised for the process call. The order later sent after
     * payment is a new object built in onStartTransaction, so fields of this argument do not carry
     * over.
     */
    public void processPaymentTxn(MxServerDiagnosticOrders mxServerDiagnosticOrders, final String amount, final String customerEmailID, final String customerMobileNumber){

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

        String postData = gson.toJson(mxServerDiagnosticOrders);

        POSTJsonRequest request = new POSTJsonRequest(AppDefines.URL + "ws/feature/diagnostic/order/process", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println("Response"+response.toString());
                            // optString yields an empty string when "data" is absent. The payment
                            // still starts, then with an empty order ID.
                            String paymentTxnID = response.optString("data");

                            // the txn header ID is the last "_"-separated part of the order ID
                            if (paymentTxnID.contains("MEDNET_ORDER_")) {
                                // For example, "MEDNET_ORDER_1234" splits into three parts,
                                // lastIndex is 2 and 1234 is stored. A non-numeric tail makes
                                // parseLong throw; the exception is caught and the payment never
                                // starts.
                                String [] mNetOrderIDStr = paymentTxnID.split("_");
                                int lastIndex = mNetOrderIDStr.length - 1;
                                AppController.getInstance().getModelFacade().getLocalModel().setLastCanceledTxnHeaderID(Long.parseLong(mNetOrderIDStr[lastIndex]));
                            }

                            onStartTransaction(paymentTxnID, amount, customerEmailID, customerMobileNumber);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 401 sets state 2 and informs the views. Every other failure goes
                        // to checkInternet.
                        if (error.networkResponse != null
                                && error.networkResponse.statusCode == 401) {
                            state = 2;
                            informViews();
                        } else {
                            System.out.println("Error");
                            checkInternet();
                            error.printStackTrace();

                        }
                    }
                });

        // Zero retries means the order is posted to the process endpoint at most once per call.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        AppController.getInstance().getMainActivity().getRequestQueue().add(request);

    }

    /**
     * The amount argument becomes the gateway's TXN_AMOUNT. The amount recorded in the header and
     * payment response is read separately from the local model's total, so the two come from
     * different sources.
     */
    public void onStartTransaction(final String paymentID,final String amount, final String customerEmailID, final String customerMobileNumber) {

        // All of the objects below are captured by the SDK callback, so each outcome fills and
        // sends the same instances.
        final LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

        final MxServerDiagnosticOrders mxServerDiagnosticOrders = new MxServerDiagnosticOrders();

        final SendTheDiagnosticOrderModel sendTheDiagnosticOrderModel = AppController.getInstance().getModelFacade().getRemoteModel().getSendTheDiagnosticOrderModel();

        final MxServerTxnHeader mxServerTxnHeader = new MxServerTxnHeader();
        final MxServerSamplePickupLocation mxServerSamplePickupLocation = new MxServerSamplePickupLocation();
        final MxServerPaymentTxnResponse mxServerPaymentTxnResponse = new MxServerPaymentTxnResponse();
        new ArrayList<>();
        // The total is parsed from the local model's string. A null or non-numeric total throws
        // here, before the gateway is reached.
        final BigDecimal sPrice = new BigDecimal(localModel.getTotalOrderAmount());
        final BigDecimal refundAMount = new BigDecimal(0);
        // Keeps only the first character of the stored gender, so "Male" becomes 'M'. An empty
        // gender string throws here.
        final char gender =localModel.getPatientGender().charAt(0);


        // step 1: get the payment SDK service

        final PaytmPGService Service = PaytmPGService.getStagingService();

        // step 2: create Paytm Order

        Map<String, String> paramMap = new HashMap<String, String>();

        Log.d("LOG", "Order ID : "+ paymentID);
        paramMap.put("ORDER_ID",paymentID);  // unique for each transaction
        paramMap.put("MID","YOUR_PAYTM_MID"); // MID provided by paytm
        paramMap.put("CUST_ID","CUST23657");
        paramMap.put("CHANNEL_ID","WAP");
        paramMap.put("INDUSTRY_TYPE_ID","Retail");
        paramMap.put("WEBSITE","worldpressplg");
        paramMap.put("TXN_AMOUNT",amount);
        paramMap.put("THEME","merchant");
        paramMap.put("EMAIL",customerEmailID);
        paramMap.put("MOBILE_NO",customerMobileNumber);
        // The gateway is given the backend's verify page as the callback, the same URL passed to
        // the merchant below.
        paramMap.put("CALLBACK_URL",AppDefines.URL + "paytm/paytmCheckSumVerify.jsp");

        PaytmOrder Order = new PaytmOrder(paramMap);

        // Checksums are generated and verified by the backend pages, not in the app.
        PaytmMerchant Merchant = new PaytmMerchant(
                AppDefines.URL + "paytm/paytmCheckSumGenerator.jsp",
                AppDefines.URL + "paytm/paytmCheckSumVerify.jsp");


        // step 3: initialize Paytm service

        Service.initialize(Order,Merchant,null);

        //step 4 Starting a transaction

        Service.startPaymentTransaction(AppController.getInstance().getMainActivity(), true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                        // Some UI Error Occured in Payment Gateway Activity.
                    }

                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        // After successful transaction this method gets called.
                        // Response bundle contains the merchant response
                        // parameters.

                        paymentSuccess("COLLECTION_PENDING");
                        // String.valueOf turns a missing bundle key into the text "null", so
                        // absent gateway fields are sent as that string rather than as null.
                        mxServerPaymentTxnResponse.setChecksumValid(String.valueOf(inResponse.get("IS_CHECKSUM_VALID")));
                        mxServerPaymentTxnResponse.setCurrency(String.valueOf(inResponse.get("CURRENCY")));
                        mxServerPaymentTxnResponse.setTxnDate(String.valueOf(inResponse.get("TXNDATE")));
                        mxServerPaymentTxnResponse.setPaymentTxnID(String.valueOf(inResponse.get("ORDERID")));
                        mxServerPaymentTxnResponse.setBankTxnID(String.valueOf(inResponse.get("BANKTXNID")));
                        mxServerPaymentTxnResponse.setPaymentVendorName("PAYTM");
                        mxServerPaymentTxnResponse.setPaymentVendorTxnID(String.valueOf(inResponse.get("TXNID")));
                        mxServerPaymentTxnResponse.setAmount(sPrice);
                        mxServerPaymentTxnResponse.setStatus(String.valueOf(inResponse.get("STATUS")));
                        mxServerPaymentTxnResponse.setPaymentBankName(String.valueOf(inResponse.get("BANKNAME")));
                        // A missing transaction type defaults to "SALE".
                        mxServerPaymentTxnResponse.setPaymentTxnType(inResponse.get("TXNTYPE")==null? "SALE" : String.valueOf(inResponse.get("TXNTYPE")));
                        mxServerPaymentTxnResponse.setPaymentGateway(String.valueOf(inResponse.get("GATEWAYNAME")));
                        mxServerPaymentTxnResponse.setTxnResponseCode(String.valueOf(inResponse.get("RESPCODE")));
                        mxServerPaymentTxnResponse.setRefundAMount(refundAMount);
                        mxServerPaymentTxnResponse.setTxnResponseMsg(String.valueOf(inResponse.get("RESPMSG")));
                        mxServerPaymentTxnResponse.setMerchantID(String.valueOf(inResponse.get("MID")));
                        mxServerPaymentTxnResponse.setPaymentMode(String.valueOf(inResponse.get("PAYMENTMODE")));

                        // The response is attached only after paymentSuccess has filled the header
                        // and pickup location, so the order is complete when sent.
                        mxServerDiagnosticOrders.setMxServerPaymentTxnResponse(mxServerPaymentTxnResponse);

                        sendTheDiagnosticOrderModel.executeSendDiagnosticOrder(mxServerDiagnosticOrders);

                        Toast.makeText(AppController.getInstance().getMainActivity(), "Payment Transaction is successful ", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onTransactionFailure(String inErrorMessage,Bundle inResponse) {
                        // This method gets called if transaction failed.
                        // Here in this case transaction is completed, but with
                        // a failure. Response bundle contains the merchant
                        // response parameters.

                        paymentSuccess("AUTO_CANCELED");
                        // A failure copies fewer fields than success. Currency, date, bank and
                        // payment-mode fields stay unset.
                        mxServerPaymentTxnResponse.setChecksumValid(String.valueOf(inResponse.get("IS_CHECKSUM_VALID")));
                        mxServerPaymentTxnResponse.setPaymentTxnID(String.valueOf(inResponse.get("ORDERID")));
                        mxServerPaymentTxnResponse.setPaymentVendorName("PAYTM");
                        mxServerPaymentTxnResponse.setPaymentVendorTxnID(String.valueOf(inResponse.get("TXNID")));
                        mxServerPaymentTxnResponse.setAmount(sPrice);
                        mxServerPaymentTxnResponse.setStatus(String.valueOf(inResponse.get("STATUS")));
                        mxServerPaymentTxnResponse.setTxnResponseCode(String.valueOf(inResponse.get("RESPCODE")));
                        mxServerPaymentTxnResponse.setPaymentTxnType(inResponse.get("TXNTYPE")==null? "SALE" : String.valueOf(inResponse.get("TXNTYPE")));
                        mxServerPaymentTxnResponse.setRefundAMount(refundAMount);
                        mxServerPaymentTxnResponse.setTxnResponseMsg(String.valueOf(inResponse.get("RESPMSG")));

                        mxServerDiagnosticOrders.setMxServerPaymentTxnResponse(mxServerPaymentTxnResponse);

                        //reset last canceled txnHeader ID
                        localModel.setLastCanceledTxnHeaderID(0L);

                        // The order is still sent after a failure, carrying the AUTO_CANCELED
                        // header and the failure details.
                        sendTheDiagnosticOrderModel.executeSendDiagnosticOrder(mxServerDiagnosticOrders);

                        Toast.makeText(AppController.getInstance().getMainActivity(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void networkNotAvailable() {
                        // If network is not available, then this method gets
                        // called.
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        // This method gets called if client authentication
                        // failed.
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {

                    }

                    @Override
                    public void onBackPressedCancelTransaction() {

                        // The views are not informed here; the state is only set before the
                        // cancelled order is sent.
                        PaytmService.this.state = 20;

                        paymentSuccess("AUTO_CANCELED");


                        // No gateway reply exists when the user backs out, so the order carries no
                        // payment response.
                        mxServerDiagnosticOrders.setMxServerPaymentTxnResponse(null);

                        sendTheDiagnosticOrderModel.executeSendDiagnosticOrder(mxServerDiagnosticOrders);


                    }

                    // Shared by all three outcomes despite its name; orderStatus is the only
                    // difference between them.
                    public void paymentSuccess(String orderStatus){
                        System.out.println("Payment Mobile ---" + localModel.getLinkMobile());

                        // The header takes the ID stored by processPaymentTxn. A failure resets
                        // that stored value only after this copy, so the header still refers to
                        // the processed order.
                        mxServerTxnHeader.setTxnHeaderID(localModel.getLastCanceledTxnHeaderID());
                        mxServerTxnHeader.setLoginID(localModel.getLoginID());
                        mxServerTxnHeader.setLoginSource("Google");
                        mxServerTxnHeader.setMrn(localModel.getLinkMrn());
                        mxServerTxnHeader.setRegisteredMobileNumber(localModel.getRegisteredMobileNumber());
                        mxServerTxnHeader.setTxnDate(null);
                        mxServerTxnHeader.setTxnHeaderType("DIAGNOSTIC_ORDER");
                        mxServerTxnHeader.setStatus(orderStatus);
                        mxServerTxnHeader.setFacilityGUID(localModel.getFacilityGUID());
                        mxServerTxnHeader.setTotalAmount(sPrice);
                        // This null is overwritten by the preferred doctor name set a few lines
                        // below.
                        mxServerTxnHeader.setRequestingDoctorName(null);
                        mxServerTxnHeader.setCollectionPersonID(0);
                        mxServerTxnHeader.setCollectionPersonName(null);
                        mxServerTxnHeader.setSerialNumber(0L);
                        mxServerTxnHeader.setSerialNumberToken(null);
                        mxServerTxnHeader.setParentTxnHeaderID(0L);
                        mxServerTxnHeader.setMednetTxnHeaderID(0);
                        mxServerTxnHeader.setUpdatedTime(null);
                        mxServerTxnHeader.setPaymentMode("PAYTM");
                        mxServerTxnHeader.setRequestingDoctorName(localModel.getPreferredDoctorName());

                        mxServerDiagnosticOrders.setMxServerTxnHeader(mxServerTxnHeader);


                        // The pickup location is sent with zero IDs, and its patient and address
                        // fields come straight from the local model.
                        mxServerSamplePickupLocation.setSamplePickupLocationID(0L);
                        mxServerSamplePickupLocation.setTxnHeaderID(0L);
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
                        // The line items are the investigations list held in the local model, not
                        // the items of the order passed to processPaymentTxn.
                        mxServerDiagnosticOrders.setMxServerTxnLineItemList(localModel.getInvestigationsListArray());
                    }
                });

    }
}
