/*
 * Sends one activity record to the server for each addUserActivityLog call. The record is filled
 * from the local model's login data and the app version, serialized with Gson, and queued as a
 * JSON POST on the main activity's Volley queue. The reply arrives asynchronously: success only
 * sets the inherited state to 1, and errors are dropped.
 */
package com.priteria.multifacility.android.common.models;

import android.content.pm.PackageInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.common.MxServerUserActivityLogs;

import org.json.JSONObject;
import com.priteria.multifacility.android.defines.AppDefines;

public class UtilsModel extends BaseModel {

    /**
     * Starts at -1 and is set to 1007 by every addUserActivityLog call; getNetworkRequestID
     * reports it.
     */
    private int networkRequestID = -1;

    private LocalModel localModel;

    /**
     * Needs AppController's main activity to be set. The version lookup that uses it is inside a
     * catch, but the queueing step at the end is not.
     */
    public void addUserActivityLog(String activityType) {

        networkRequestID = 1007;

        Gson gson = new GsonBuilder().create();
        MxServerUserActivityLogs mxServerUserActivityLogs = new MxServerUserActivityLogs() ;

        mxServerUserActivityLogs.setActivityType(activityType);
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        // A missing mobile number is sent as an empty string rather than null; login ID and login
        // source are passed through unchecked.
        mxServerUserActivityLogs.setMobileNo(localModel.getMobileNumber() == null ? "" :localModel.getMobileNumber());
        mxServerUserActivityLogs.setLoginID(localModel.getLoginID());
        mxServerUserActivityLogs.setLoginSource(localModel.getLoginSource());
        try {
            // If this lookup fails, the stack trace is printed and the record is sent without a
            // version name.
            PackageInfo pInfo = AppController.getInstance().getMainActivity().getPackageManager().getPackageInfo(AppController.getInstance().getMainActivity().getPackageName(), 0);
            mxServerUserActivityLogs.setAppVersionName(pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String postData = gson.toJson(mxServerUserActivityLogs);
        POSTJsonRequest postJsonRequest = new POSTJsonRequest(AppDefines.URL + "ws/feature/utils/userActivityLogs/add", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                state = 1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Volley retry policy with a 10000 ms timeout and zero retries, so a slow or failed post
        // is attempted only once.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);

    }


    public int getNetworkRequestID() {
        return networkRequestID;
    }
}
