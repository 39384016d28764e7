/*
 * Fetches two pieces of dashboard data from the server with Volley GET requests and keeps the
 * parsed results for views to read. Each request method first stamps networkRequestID with its own
 * number, then builds a request whose listeners set the inherited state code, store parsed data on
 * success and call informViews, and queues it on the main activity's request queue.
 * getNetworkRequestID exposes which request was started last, and resetData puts it back to -1.
 * Responses arrive asynchronously, so the data fields keep the previous result until a later
 * successful response overwrites them.
 */
package com.priteria.multifacility.android.modules.dashboard.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.mx.brisarex.MxServerOutdatedAppVersion;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class DashboardModel extends BaseModel {
    /**
     * Null until a successful outdated-version response is parsed; a failed response leaves the
     * previous value in place.
     */
    MxServerOutdatedAppVersion mxServerOutdatedAppVersion;
    /**
     * Cleared and refilled in place by each successful unlinked-facility response, so a reference
     * taken from the getter sees later updates.
     */
    private List<MxServerFacilityMRNMaster> unLinkedFacilityList = new ArrayList<>();
    /**
     * -1 after construction or resetData; otherwise the number of the last request started, 19 or
     * 1005.
     */
    private int networkRequestID = -1;


    public void resetData() {
        networkRequestID = -1;
    }

    /**
     * Returns the live list, not a copy; callers that change it change this model's data.
     */
    public List<MxServerFacilityMRNMaster> getUnLinkedFacilityList() {
        return unLinkedFacilityList;
    }

    public MxServerOutdatedAppVersion getMxServerOutdatedAppVersion() {
        return mxServerOutdatedAppVersion;
    }

    public void setNetworkRequestID(int networkRequestID) {
        this.networkRequestID = networkRequestID;
    }

    /**
     * Builds the URL by appending the path to AppDefines.URL and filling the platform segment,
     * giving AppDefines.URL + "ws/patient/ANDROID/outdatedAppVersion".
     */
    public void executeGetOutdatedAppVersion() {
        this.networkRequestID = 19;
        String URL = String.format(AppDefines.URL + "ws/patient/%s/outdatedAppVersion", "ANDROID");
        GETJsonRequest getJsonRequest = new GETJsonRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // On success the state becomes 1 and the "data" object is parsed with Gson
                    // into MxServerOutdatedAppVersion; any other value gives state 7 and leaves
                    // the stored field unchanged.
                    if (jsonObject.getBoolean("success")) {
                        state = 1;
                        System.out.println("Response ------->" + jsonObject.toString());
                        Type listType = new TypeToken<MxServerOutdatedAppVersion>() {
                        }.getType();
                        Gson gson = new Gson();
                        mxServerOutdatedAppVersion = gson.fromJson(jsonObject.get("data").toString(), listType);
                    } else {
                        state = 7;
                    }
                    // Sits inside the try, so if getBoolean or the Gson parse throws, the
                    // exception is only printed and views are not informed, even if state was
                    // already set to 1.
                    informViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 403 maps to state 6 and a 400 to state 19, both informing views; any other
                // failure, including a timeout with no networkResponse, logs the body if there is
                // one and calls checkInternet instead.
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
        // Ten-second timeout with zero retries, so a single slow or failed attempt goes straight
        // to the error listener.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes through the main activity's one request queue, so the main
        // activity must exist when this runs.
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);


    }

    private LocalModel localModel;

    public void getUnlinkedFacility() {
        this.networkRequestID = 1005;
        // Fetched before the request is queued because the response listener reads the skip set
        // from it.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        GETJsonRequest getJsonRequest = new GETJsonRequest(AppDefines.URL + "ws/feature/hospital/unlinked/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // On success the state starts at 25 and the "data" array is parsed with Gson
                    // into a list of MxServerFacilityMRNMaster.
                    if (jsonObject.getBoolean("success")) {
                        state = 25;
                        Type listType = new TypeToken<List<MxServerFacilityMRNMaster>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<MxServerFacilityMRNMaster> arrayList = gson.fromJson(jsonObject.getJSONArray("data").toString(), listType);
                        // An empty array changes the state from 25 to 7, but the filtering below
                        // still runs, so the stored list ends up empty.
                        if(arrayList.size() == 0){
                            state = 7;
                        }

                        // Leave out facilities the user chose to skip linking (keyed by GUID_MRN)
                        Set<String> skipMRNLinkingSet = localModel.getSkipMRNLinkingSet();
                        unLinkedFacilityList.clear();
                        // A null skip set means nothing is skipped and every facility in the
                        // response is kept.
                        if(skipMRNLinkingSet != null) {
                            for (MxServerFacilityMRNMaster mxServerFacilityMRNMaster : arrayList) {
                                // The key is the facility GUID and the MRN joined by an
                                // underscore; for example, GUID "abc" and MRN "12" give "abc_12".
                                String val = mxServerFacilityMRNMaster.getFacilityGUID() + "_" + mxServerFacilityMRNMaster.getMrn();
                                if (!skipMRNLinkingSet.contains(val)) {
                                    unLinkedFacilityList.add(mxServerFacilityMRNMaster);
                                }
                            }
                        }else {
                            unLinkedFacilityList.addAll(arrayList);
                        }
                    } else {
                        state = 7;

                        // On failure the server's error_message becomes the custom message; only
                        // code 501 is also stored with setErrorCode and has its message replaced
                        // by a localized string. If "data" lacks these keys, the JSONException is
                        // caught and views are not informed.
                        int errorCode = jsonObject.getJSONObject("data").getInt("error_code");
                        setCustomErrorMessage(jsonObject.getJSONObject("data").getString("error_message"));

                        if (errorCode == 501) {
                            setErrorCode(jsonObject.getJSONObject("data").getInt("error_code"));
                            setCustomErrorMessage(AppController.getInstance().getMainActivity().getString(R.string.registered_mobileno_not_matching));

                        }

                    }
                    informViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);


    }

    public int getNetworkRequestID() {
        return networkRequestID;
    }
}
