/*
 * Runs three Volley calls against the userProfile endpoints, and each call reports by setting the
 * inherited state code and calling informViews. One call fetches the profile into the field that
 * getProfileData returns. One posts an edited profile as JSON and records whether the reply's data
 * was "NO MRN". One posts a pair of mobile numbers and keeps the integer reply as mrnCount. The
 * getters return whatever the last completed call left, so they are meaningful only after the
 * matching informViews.
 */
package com.priteria.multifacility.android.modules.myProfile.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

import org.json.JSONException;
import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class UpdateProfileModel extends BaseModel {
    /**
     * Holds the integer "data" value from the last mobile-number lookup; it stays 0 until a lookup
     * reply is parsed.
     */
    private int mrnCount = 0;
    /**
     * True when the last update reply carried exactly "NO MRN" as its data; any other reply sets
     * it false, and a failed call leaves it unchanged.
     */
    private boolean confirmMobileNo = false;
    public UpdateProfileModel() {
    }
    /**
     * Starts as an empty profile, so getProfileData never returns null before the first fetch
     * completes.
     */
    private MxServerPersonProfile mxServerPersonProfile = new MxServerPersonProfile();

    public MxServerPersonProfile getProfileData(){

        return mxServerPersonProfile;
    }

    public int getMrnCount(){

        return mrnCount;
    }


    public boolean isConfirmMobileNo() {
        return confirmMobileNo;
    }

    /**
     * Sends the same GET request as GetProfileDataModel, but unlike that class it does not save
     * the mobile number locally.
     */
    public void executeGetProfileData(){

        GETJsonRequest getJsonRequest = new GETJsonRequest(AppDefines.URL + "ws/feature/userProfile/get", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getBoolean("success")) {
                        state = 1;
                        System.out.println("Response ------->" + response.toString());

                        JSONObject getDataObject = response.getJSONObject("data");

                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                                .create();
                        mxServerPersonProfile = gson.fromJson(getDataObject.toString(), MxServerPersonProfile.class);
                        System.out.println("Response2 ------->" + mxServerPersonProfile.getState());
                    }
                    else {
                        state = 7;
                    }
                    informViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null &&  error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                }
                else if(error.networkResponse != null &&  error.networkResponse.statusCode == 400){
                    state = 19;
                    informViews();
                }
                else {
                    if(error.networkResponse != null)
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);
    }


    /**
     * Serialises the profile with the same date pattern the fetch uses to parse, so a profile
     * loaded by executeGetProfileData is written back in that format. The parameter shadows the
     * field, so the field is left unchanged and the callback reads the submitted profile.
     */
    public void executeUpdateProfile(final MxServerPersonProfile mxServerPersonProfile){

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        String data =  gson.toJson(mxServerPersonProfile);

        POSTJsonRequest jobRequest = new  POSTJsonRequest(AppDefines.URL + "ws/feature/userProfile/set",data,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // Code 13 is set before the data check, so both branches report it; the
                    // "success" flag is not read here.
                    state = 13;

                    // The comparison is exact and case-sensitive, so a reply of "no mrn" or "NO
                    // MRN " with a trailing space takes the else branch.
                    if(response.getString("data").equals("NO MRN")){
                        confirmMobileNo = true;
                    }
                    else{
                        confirmMobileNo = false;
                        // Saves the number from the profile that was sent, not from the server's
                        // reply; getMobileNumber must be non-null here.
                        AppController.getInstance().getModelFacade().getLocalModel().saveMobileNumber(mxServerPersonProfile.getMobileNumber().toString());
                    }

                    System.out.println("Response" + response.toString());
                    informViews();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null &&  error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                }
                else if(error.networkResponse != null &&  error.networkResponse.statusCode == 400){
                    state = 19;
                    informViews();
                }
                else {
                    System.out.println("Error");
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });
        // No retries, so a timed-out update is reported through the error listener rather than
        // posted a second time.
        jobRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(jobRequest);

    }


    /**
     * Both numbers are placed in the JSON body as given; a null value leaves its key out, because
     * JSONObject.put with null removes the mapping.
     */
    public void getMRNListByMobileNo(String mobileNo, String altMobileNo){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo",mobileNo);
            jsonObject.put("altMobileNo",altMobileNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        POSTJsonRequest jobRequest = new  POSTJsonRequest(AppDefines.URL + "ws/feature/userProfile/mobileNumber/mrnList/",jsonObject.toString(),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    state = 27;
                    // getInt also accepts a numeric string such as "3"; a non-numeric value throws
                    // and control goes to the catch.
                    mrnCount = response.getInt("data");
                    System.out.println("MRN Response" + response.toString());
                    informViews();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error branches match those of the other two calls: 403 gives 6, 400 gives
                // 19, and anything else falls to checkInternet.
                if (error.networkResponse != null &&  error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                }
                else if(error.networkResponse != null &&  error.networkResponse.statusCode == 400){
                    state = 19;
                    informViews();
                }
                else {
                    System.out.println("Error");
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });
        jobRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(jobRequest);

    }

}
