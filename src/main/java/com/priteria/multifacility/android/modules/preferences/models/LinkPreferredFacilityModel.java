/*
 * Sets the user's preferred facility on the server and mirrors the result into the app's
 * LocalModel and the facility location model. executeLinkedPreferredFacility sends a PUT with the
 * facility GUID and a flag. When the server accepts it, it chains executeGetPreferredFacility,
 * which reads the preferred facility back, copies its fields into LocalModel, and adds it to the
 * location model's hospital array right after that model's resetData. Views are informed after
 * each reply, so a successful PUT notifies them twice: once for the PUT and again when the GET
 * returns.
 */
package com.priteria.multifacility.android.modules.preferences.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.priteria.multifacility.android.network.PUTJsonRequest;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import org.json.JSONException;
import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class LinkPreferredFacilityModel extends BaseModel {

    /**
     * Starts as an empty instance, is replaced by each successful fetch and becomes null after a
     * failed one, so getMxServerRegisteredFacility can return null.
     */
    MxServerRegisteredFacility mxServerRegisteredFacility = new MxServerRegisteredFacility();

    public void executeLinkedPreferredFacility(String facilityId, boolean preferred) {

        // Looked up once per call and captured as final, so the reply listener updates this same
        // LocalModel instance.
        final LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("facilityGUID", facilityId);
            // preferred is written as a JSON boolean alongside the GUID.
            jsonObject.put("preferred", preferred);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = AppDefines.URL + "ws/feature/hospital/preferred";


        PUTJsonRequest putJsonRequest = new PUTJsonRequest(URL, jsonObject.toString(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getBoolean("success")) {
                        state = 1;
                        System.out.println("Response ------->" + response.toString());
                        // Queues the read-back GET. informViews below then runs at once with state
                        // 1, before that GET replies, and the GET's own reply later sets state
                        // again.
                        executeGetPreferredFacility();
                    } else {
                        state = 7;
                        // On a rejected PUT only the preferred facility id is reset to "0"; the
                        // city, state, name, MRN and logo stored in LocalModel keep their old
                        // values.
                        localModel.setPreferredFacilityId("0");
                    }
                    informViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP 403 gives state 6 and 400 gives 19; other errors go to checkInternet
                // without informing views here.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {

                    state = 6;
                    informViews();

                } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    state = 19;
                    informViews();

                } else {
                    if (error.networkResponse != null)
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        putJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(putJsonRequest);
    }

    public void executeGetPreferredFacility() {

        final LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
        // Both models are fetched when the request is built, not when the reply arrives.
        final GetFacilityLocationModel getFacilityLocationModel = AppController.getInstance().getModelFacade().getRemoteModel().getFacilityLocationModel();
        GETJsonRequest getJsonRequest = new GETJsonRequest(AppDefines.URL + "ws/feature/hospital/preferred", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("Response ------->" + response.toString());
                    if (response.getBoolean("success")) {
                        state = 1;
                        JSONObject result = response.getJSONObject("data");
                        // The date pattern must match the server's timestamps for any Date fields
                        // in the facility. A mismatch makes fromJson throw, and the catch then
                        // skips informViews with state already 1.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                        mxServerRegisteredFacility = gson.fromJson(result.toString(), MxServerRegisteredFacility.class);
                        // These six fields are the same ones the failure branch below resets.
                        localModel.setPreferredFacilityId(mxServerRegisteredFacility.getFacilityGUID());
                        localModel.setPreferredCityName(mxServerRegisteredFacility.getFacilityCity());
                        localModel.setPreferredStateName(mxServerRegisteredFacility.getFacilityState());
                        localModel.setPreferredHospitalName(mxServerRegisteredFacility.getFacilityName());
                        localModel.setPreferredFacilityMrn(mxServerRegisteredFacility.getMrn());
                        localModel.setPreferredFacilityLogo(mxServerRegisteredFacility.getFacilityLogo());

                        // resetData runs before the add, so the facility is added to the hospital
                        // array as it stands after that reset.
                        getFacilityLocationModel.resetData();
                        getFacilityLocationModel.getHospitalArray().add(mxServerRegisteredFacility);

                    } else {
                        state = 7;
                        // A failed fetch nulls the held facility and resets LocalModel to id "0"
                        // with empty strings for the other five fields; the location model is left
                        // as it was.
                        mxServerRegisteredFacility = null;
                        localModel.setPreferredFacilityId("0");
                        localModel.setPreferredCityName("");
                        localModel.setPreferredStateName("");
                        localModel.setPreferredHospitalName("");
                        localModel.setPreferredFacilityMrn("");
                        localModel.setPreferredFacilityLogo("");
                    }
                    informViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no 400 branch here: a 400 reply is treated like any other error and
                // passed to checkInternet.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {

                    state = 6;
                    informViews();

                } else {
                    if (error.networkResponse != null)
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        // A 10 second timeout with no retries.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);
    }

    public MxServerRegisteredFacility getMxServerRegisteredFacility() {
        return mxServerRegisteredFacility;
    }

    /**
     * Replaces the held facility directly, with no server call and no change to LocalModel.
     */
    public void setMxServerRegisteredFacility(MxServerRegisteredFacility mxServerRegisteredFacilityLocal) {
        this.mxServerRegisteredFacility = mxServerRegisteredFacilityLocal;
    }
}
