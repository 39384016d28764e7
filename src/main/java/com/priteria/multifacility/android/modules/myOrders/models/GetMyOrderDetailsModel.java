/*
 * Fetches the details of one order, or cancels it, by sending a GET request through the main
 * activity's Volley queue and keeping the parsed reply on this model for registered views to read.
 * Both requests build their URL from AppDefines.URL and the orderId field, so setOrderId must be
 * called first. Each reply sets the inherited state code and calls informViews(): 1 means details
 * loaded, 24 means cancelled, 7 means no data, 8 means the cancel was refused, 6 comes from HTTP
 * 403 and 19 from HTTP 400. Any other failure goes to checkInternet() instead. A successful cancel
 * stores the returned header and then starts a fresh detail request.
 */
package com.priteria.multifacility.android.modules.myOrders.models;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.mx.ralvivik.common.MxServerTxnHeader;
import com.mx.ralvivik.common.MxServerTxnLineItem;
import com.mx.ralvivik.diagnostic.MxServerDiagnosticOrders;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class GetMyOrderDetailsModel extends BaseModel {
    /**
     * Starts as an empty object, so the getter returns something before any reply has arrived.
     */
    MxServerDiagnosticOrders mxServerDiagnosticOrders = new MxServerDiagnosticOrders();
    /**
     * Set only by a successful cancel reply, and null until then.
     */
    MxServerTxnHeader mxServerTxnHeader;
    private long orderId;

    public MxServerDiagnosticOrders getMxServerDiagnosticOrders() {
        return mxServerDiagnosticOrders;
    }

    public MxServerTxnHeader getMxServerTxnHeader() {
        return mxServerTxnHeader;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Replaces the held details with an empty object before sending, so a view that reads during
     * the request sees no old order. For orderId 42 the URL ends in
     * "ws/feature/diagnostic/order/get/42". The method returns as soon as the request is queued,
     * and the result comes later through the listeners.
     */
    public void executeGetMyOrderDetail() {
        mxServerDiagnosticOrders = new MxServerDiagnosticOrders();
        String URL = AppDefines.URL + "ws/feature/diagnostic/order/get/" + orderId;

        GETJsonRequest getJsonRequest = new GETJsonRequest(URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "success" makes getBoolean throw. The catch below
                            // then skips informViews, and state keeps its earlier value.
                            if (response.getBoolean("success")) {
                                // success
                                state = 1;
                                System.out.println("Response my order details ------->"
                                        + response.toString());

                                JSONObject result = response
                                        .getJSONObject("data");
                                // Fetching "mxServerTxnHeader" makes that key required: if it is
                                // absent, getJSONObject throws and no view is informed.
                                JSONObject jsonObject = result
                                        .getJSONObject("mxServerTxnHeader");
                                Type listType = new TypeToken<List<MxServerTxnLineItem>>() {
                                }.getType();
                                Gson gson = new Gson();
                                // Gson maps the whole "data" object, header included, onto
                                // MxServerDiagnosticOrders.
                                mxServerDiagnosticOrders = gson.fromJson(
                                        result.toString(),
                                        MxServerDiagnosticOrders.class);
                                Log.d("Data", mxServerDiagnosticOrders.getMxServerTxnHeader().getFacilityGUID());
                            } else {
                                // no data available
                                state = 7;

                            }

                            // Views are told about both the success and the no-data outcome, but
                            // not when parsing threw.
                            informViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for timeouts and lost connections, so those cases reach
                // the final branch and checkInternet().
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 403) {
                    // session timed out
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null
                        && error.networkResponse.statusCode == 400) {
                    // application needs an update
                    state = 19;
                    informViews();
                } else {
                    if (error.networkResponse != null) {
                        System.out.println("error is >>>>>"
                                + new String(error.networkResponse.data));
                    }
                    checkInternet();
                    error.printStackTrace();
                }

            }
        });
        // A 10000 ms timeout with 0 retries means one attempt. If no reply comes within 10
        // seconds, the error listener runs.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes through the main activity's one request queue, so the main
        // activity must exist when this runs.
        RequestQueue requestQueue = AppController.getInstance().getMainActivity().getRequestQueue();
        requestQueue.add(getJsonRequest);

    }


    /**
     * Cancels the order in orderId. String.format puts the long in place of %s, so 42 gives
     * ".../order/cancel/42". The held details are reset here as well.
     */
    public void executeCancelOrder() {

        mxServerDiagnosticOrders = new MxServerDiagnosticOrders();
        String URL = String.format(AppDefines.URL + "ws/feature/diagnostic/order/cancel/%s",
                orderId);

        GETJsonRequest getJsonRequest = new GETJsonRequest(URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getBoolean("success")) {
                                // order cancelled
                                state = 24;

                                JSONObject result = response
                                        .getJSONObject("data");
                                Gson gson = new Gson();
                                mxServerTxnHeader = gson.fromJson(
                                        result.toString(),
                                        MxServerTxnHeader.class);
                                // Chains a detail request for the same orderId. informViews below
                                // runs at once, so views see state 24 first; when the detail reply
                                // arrives, state becomes 1 or 7 and views are informed again.
                                executeGetMyOrderDetail();

                            } else {
                                // cancellation failed
                                state = 8;
                                // A refusal must carry data.error_message. Without it,
                                // getJSONObject or getString throws and the state-8 update never
                                // reaches the views.
                                setCustomErrorMessage(response.getJSONObject("data").getString("error_message"));

                            }

                            informViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 403) {
                    // session timed out
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null
                        && error.networkResponse.statusCode == 400) {
                    // application needs an update
                    state = 19;
                    informViews();
                } else {
                    if (error.networkResponse != null) {
                        System.out.println("error is >>>>>"
                                + new String(error.networkResponse.data));
                    }
                    checkInternet();
                    error.printStackTrace();
                }

            }
        });
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = AppController.getInstance().getMainActivity().getRequestQueue();
        requestQueue.add(getJsonRequest);

    }
}
