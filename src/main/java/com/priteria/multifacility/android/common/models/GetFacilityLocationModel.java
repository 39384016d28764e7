/*
 * Fetches registered facilities from the server, either by state, city and module or near a given
 * latitude and longitude, and appends the parsed results to one shared list. Each execute method
 * records which request it issued in networkRequestID, builds a JSON body, and queues a POST on
 * the main activity's Volley request queue with a 10-second timeout and no retries. The response
 * callbacks set the inherited state code and call informViews, so callers read getHospitalArray
 * and getNetworkRequestID after being notified. Results build up across calls until resetData
 * clears the list.
 */
package com.priteria.multifacility.android.common.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.priteria.multifacility.android.defines.AppDefines;

public class GetFacilityLocationModel extends BaseModel {

    public static final int NETWORK_REQUEST_HOSPITAL_LIST = 1;
    public static final int NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION=2;

    private int networkRequestID = -1;
    /**
     * Filled only by appending in the success callbacks and never reassigned, so getHospitalArray
     * hands out the same list instance every time.
     */
    ArrayList<MxServerRegisteredFacility> arrayOfHospital = new ArrayList<>();



    /**
     * Returns the live list, not a copy, so later responses or resetData change what a caller
     * already holds.
     */
    public ArrayList<MxServerRegisteredFacility> getHospitalArray() {

        return arrayOfHospital;
    }

    /**
     * Call before a new search; otherwise a second response's facilities are appended after the
     * first's.
     */
    public void resetData() {

        arrayOfHospital.clear();
        networkRequestID = -1;
    }

    public void executeGetHospital(String stateName, String cityName, String module) {
        String URL = null;

        // Set before queuing so that, when informViews fires, callers can tell this list request
        // from the near-location one, which shares the same list and error codes.
        networkRequestID = NETWORK_REQUEST_HOSPITAL_LIST;




        JSONObject json = new JSONObject();
        try {

            json.put("state", stateName);
            json.put("city", cityName);
            json.put("module",module );
            json.put("postalCode","");

        } catch (Exception e) {
            // If a put fails, the request still goes out with whichever fields were added before
            // the failure.
            e.printStackTrace();
        }

        URL = AppDefines.URL + "ws/feature/hospital/state/city/hospitals";
        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, json.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {



                        try {

                            // getBoolean throws if success is missing or not a boolean; the catch
                            // below then prints it and informViews is never reached, so views see
                            // no state change for that response.
                            if (response.getBoolean("success")) {

                                state = 12;
                                Type listType = new TypeToken<List<MxServerRegisteredFacility>>() {
                                }.getType();

                                Gson gson = new Gson();
                                // Gson builds an ArrayList for a List type token, which is why the
                                // result can be held as an ArrayList; getJSONArray throws if data
                                // is absent.
                                ArrayList<MxServerRegisteredFacility> hospitals = gson.fromJson(response.getJSONArray("data").toString(), listType);

                                // an empty list is reported like a failed lookup
                                if(hospitals.size()==0)
                                {
                                    state=7;
                                }
                                // Appends rather than replaces; an empty result adds nothing, but
                                // state has already become 7.
                                arrayOfHospital.addAll(hospitals);

                            } else {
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

                // networkResponse is null when no HTTP response arrived, as on a timeout or with
                // no connection, so each status check tests it first.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {

                    state = 19;
                    informViews();
                } else {
                    if (error.networkResponse != null) {
                        // Decodes the error body with the platform default charset, for logging
                        // only.
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    }
                    // Any other failure, including a timeout, goes to checkInternet instead of
                    // informViews here.
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });


        // 10000 ms initial timeout and 0 retries, so a slow server gets one attempt and reaches
        // the error listener after about ten seconds.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Needs AppController to already hold a main activity with its request queue; the
        // callbacks run later, after this method has returned.
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);

    }

    public void executeGetHospitalNearUserLocation(double userLocationLatitude, double userLocationLongitude, String stateName, String cityName, String module) {

        String URL = null;

        // Shares arrayOfHospital with executeGetHospital, so results from both requests mix unless
        // resetData runs between them.
        networkRequestID = NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION;




        JSONObject json = new JSONObject();
        try {

            json.put("state", stateName);
            json.put("city", cityName);
            // Putting a double throws JSONException for NaN or infinity; the catch prints it and
            // the partial body is still sent.
            json.put("userLatitude", userLocationLatitude);
            json.put("userLongitude",userLocationLongitude );
            json.put("module",module);


        } catch (Exception e) {
            e.printStackTrace();
        }
        URL = AppDefines.URL + "ws/feature/hospital/list/nearUserLocation";
        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, json.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {



                        try {

                            if (response.getBoolean("success")) {

                                // The success code here is 1, not the 12 used by
                                // executeGetHospital, so views can tell the two results apart by
                                // state as well as by request ID.
                                state = 1;
                                Type listType = new TypeToken<List<MxServerRegisteredFacility>>() {
                                }.getType();

                                Gson gson = new Gson();
                                ArrayList<MxServerRegisteredFacility> hospitals = gson.fromJson(response.getJSONArray("data").toString(), listType);

                                // an empty list is reported like a failed lookup
                                if(hospitals.size()==0)
                                {
                                    state=7;
                                }
                                arrayOfHospital.addAll(hospitals);

                            } else {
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

                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {

                    state = 19;
                    informViews();
                } else {
                    if (error.networkResponse != null) {
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    }
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });


        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);


    }


    /**
     * Returns -1 until an execute method runs, and again after resetData.
     */
    public int getNetworkRequestID() {
        return networkRequestID;
    }



}
