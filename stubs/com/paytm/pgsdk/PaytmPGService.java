// Stand-in for the Paytm PG SDK's PaytmPGService (com.paytm.pgsdk): a billing stand-in that never takes
// money. Every transaction it starts ends unpaid: the callback's onTransactionFailure is called on the
// main thread with a failure response made from the order. There is no path to a paid answer.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private static final String RESPONSE_MESSAGE = "Payment is not available: no money was taken";

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /**
     * The merchant's checksum URLs and the client certificate (the app passes null) are not used: the
     * stand-in reaches no gateway.
     */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                                        final PaytmPaymentTransactionCallback callback) {
        // The context and both flags are ignored, so no payment screen opens, unlike the real SDK,
        // which starts its gateway activity.
        final Bundle response = new Bundle();
        response.putString("MID", order.getParam("MID"));
        response.putString("ORDERID", order.getParam("ORDER_ID"));
        response.putString("TXNAMOUNT", order.getParam("TXN_AMOUNT"));
        response.putString("TXNTYPE", "SALE");
        // No gateway transaction took place, and no checksum was verified.
        response.putString("TXNID", "");
        response.putString("IS_CHECKSUM_VALID", "N");
        response.putString("STATUS", "TXN_FAILURE");
        // The stand-in's own code: payment not implemented.
        response.putString("RESPCODE", "501");
        response.putString("RESPMSG", RESPONSE_MESSAGE);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionFailure(RESPONSE_MESSAGE, response);
            }
        });
    }
}
