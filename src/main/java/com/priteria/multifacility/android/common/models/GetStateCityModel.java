/*
 * Loads lists of state names and city names from the server for two areas, hospital lookup and
 * user profile, and keeps the latest result of each kind. State lists come from GET requests and
 * city lists from POST requests carrying the chosen state, all queued on the main activity's
 * Volley request queue with a 10-second timeout and no retries. Each success callback replaces the
 * stored list with the parsed strings, sets the inherited state code and calls informViews. Error
 * callbacks set a code for a 403 or, for city requests, a 400, and otherwise call checkInternet.
 * The hospital and profile variants write the same fields and codes, so state alone does not show
 * which of them answered.
 */
package com.priteria.multifacility.android.common.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.priteria.multifacility.android.network.POSTJsonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.priteria.multifacility.android.defines.AppDefines;

public class GetStateCityModel extends BaseModel
{

    /**
     * Both lists stay null until the first successful state or city response, so the getters can
     * return null before then.
     */
    ArrayList<String> arrayOfState;
    ArrayList<String> arrayOfCity;


    private int networkRequestID = -1;



    /**
     * Returns the list object itself; a later state response assigns a new list rather than
     * changing this one.
     */
    public ArrayList<String> getStateArray(){

        return arrayOfState;
    }

    public ArrayList<String> getCityArray(){

        return arrayOfCity;
    }

    /**
     * Clears only the request ID; the stored state and city lists are kept.
     */
    public void resetData(){

        networkRequestID=-1;
    }

    /**
     * The GET carries no body; the data array of the response is parsed as a list of strings.
     */
    public void executeGetStates() {


        GETJsonRequest getJsonRequest = new GETJsonRequest(AppDefines.URL + "ws/feature/hospital/states", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // If success or data is missing, the JSON getters throw, the catch prints it,
                    // and informViews is not reached.
                    if (response.getBoolean("success")) {

                        state =11;
                        Type listType = new TypeToken<List<String>>() {}.getType();

                        Gson gson = new Gson();
                        // Replaces the previous state list wholesale; an empty data array still
                        // gives success code 11, unlike the facility model, which turns an empty
                        // result into 7.
                        arrayOfState = gson.fromJson(response.getJSONArray("data").toString(), listType);


                    }

                 else {
                        state=7;
                    }

                    informViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only 403 is mapped here; a 400 on a state request falls through to
                // checkInternet, unlike the city requests.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                } else {
                    if (error.networkResponse != null) {

                        // Decodes the body with the platform default charset, for logging only.
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    }

                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        // 10000 ms timeout with 0 retries means a single attempt, which fails to the error
        // listener after about ten seconds.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);



    }

    /**
     * Handled the same way as executeGetStates but against the profile endpoint; both overwrite
     * arrayOfState with code 11, so if both are in flight the later response wins.
     */
    public void executeGetProfileStates() {


        GETJsonRequest getJsonRequest = new GETJsonRequest(AppDefines.URL + "ws/feature/userProfile/states", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.getBoolean("success")) {

                        state =11;
                        Type listType = new TypeToken<List<String>>() {}.getType();

                        Gson gson = new Gson();
                        // Profile states land in the same field as hospital states.
                        arrayOfState = gson.fromJson(response.getJSONArray("data").toString(), listType);


                    }

                    else {
                        state=7;
                    }

                    informViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    state = 6;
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

        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);



    }

    /**
     * Posts a body of the form {"state": stateName}; the cities come back in data.
     */
    public void executeGetCity(String stateName) {

        String URL =null;

        URL= AppDefines.URL + "ws/feature/hospital/state/cities";



        JSONObject json = new JSONObject();
        try {

            json.put("state",stateName);



        } catch (Exception e) {
            e.printStackTrace();
        }

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL,json.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {



                        try {

                            if (response.getBoolean("success")) {

                                state = 10;
                                Type listType = new TypeToken<List<String>>() {
                                }.getType();

                                Gson gson = new Gson();
                                // Replaces arrayOfCity, so cities from a previously chosen state
                                // are dropped rather than merged.
                                arrayOfCity = gson.fromJson(response.getJSONArray("data").toString(), listType);

                            } else {
                                state=7;
                            }

                            informViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // City requests map both 403 and 400 to their own codes and notify views; any
                // other error only calls checkInternet, so views are not told directly.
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


        // The request is queued, not sent synchronously; the callbacks fire after this method
        // returns.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);

    }

    /**
     * Mirrors executeGetCity against the profile endpoint and shares arrayOfCity and code 10 with
     * it, so when both are outstanding the later response overwrites the other's cities.
     */
    public void executeGetProfileCity(String stateName) {

        String URL =null;

        URL= AppDefines.URL + "ws/feature/userProfile/state/cities";



        JSONObject json = new JSONObject();
        try {

            json.put("state",stateName);



        } catch (Exception e) {
            e.printStackTrace();
        }

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL,json.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {



                        try {

                            if (response.getBoolean("success")) {

                                state = 10;
                                Type listType = new TypeToken<List<String>>() {
                                }.getType();

                                Gson gson = new Gson();
                                arrayOfCity = gson.fromJson(response.getJSONArray("data").toString(), listType);

                            } else {
                                state=7;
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


    public int getNetworkRequestID() {
        return networkRequestID;
    }
}
