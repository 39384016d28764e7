/*
 * Fetches the profile from the userProfile/get endpoint with a Volley GET request, parses its data
 * object with Gson into an MxServerPersonProfile, and holds it for getProfileModel. The outcome is
 * reported by setting the inherited state code and then calling informViews. A successful fetch
 * with a non-null mobile number also saves that number through the local model. Until a success
 * response arrives, getProfileModel returns the empty profile created with the object.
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
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class GetProfileDataModel extends BaseModel {

    /**
     * Starts as an empty profile, so getProfileModel never returns null; a successful response
     * replaces the whole object rather than filling in its fields.
     */
    MxServerPersonProfile mxServerPersonProfile = new MxServerPersonProfile();

    public GetProfileDataModel() {
    }

    public MxServerPersonProfile getProfileModel(){
        return mxServerPersonProfile;
    }

    /**
     * Returns as soon as the request is queued; results arrive only through the two listeners
     * below, so callers learn of them through informViews.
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

                        // The pattern expects a numeric zone offset such as +0530 right after the
                        // seconds; a date in any other shape makes fromJson throw, which ends in
                        // the catch below.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                                .create();

                        // The field is replaced before informViews runs, so a view that reads
                        // getProfileModel when notified gets the new object.
                        mxServerPersonProfile = gson.fromJson(getDataObject.toString(), MxServerPersonProfile.class);
                        // Runs after the field is replaced, so the stored number is the fresh one.
                        // A profile with no mobile number keeps the stored one.
                        if (mxServerPersonProfile.getMobileNumber() != null) {
                            AppController.getInstance().getModelFacade().getLocalModel().saveMobileNumber(mxServerPersonProfile.getMobileNumber().toString());
                        }
                    }
                    else {
                        state = 7;
                    }
                    // Reached for both values of "success"; a missing key or bad "data" goes to
                    // the catch instead, where views are told of a server error.
                    informViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    state = 2;
                    informViews();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 403 and 400 responses get their own codes, 6 and 19; a timeout, a lost
                // connection or any other status goes to checkInternet instead.
                if (error.networkResponse != null &&  error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                }
                else if(error.networkResponse != null &&  error.networkResponse.statusCode == 400){
                    state = 19;
                    informViews();
                }
                else {
                    // networkResponse is null when no HTTP reply arrived, so the body is printed
                    // only when there is one.
                    if(error.networkResponse != null)
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        // Ten-second timeout with zero retries, so a slow server fails once after ten seconds
        // instead of the GET being sent again.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);
    }
}
