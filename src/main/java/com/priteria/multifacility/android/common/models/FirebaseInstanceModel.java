/*
 * Posts the token as a one-field JSON body through the main activity's Volley queue and maps the
 * answer to states: success true gives 1 and stores the token as sent, success false gives 7, HTTP
 * 403 gives 6, HTTP 400 gives 19, and any other failure goes to checkInternet(). Each outcome ends
 * with informViews(), except a malformed success answer, which is only logged.
 */
package com.priteria.multifacility.android.common.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.network.POSTJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push instance token to the server. The token is kept in LocalModel as not sent until
 * the server has taken it.
 */
public class FirebaseInstanceModel extends BaseModel {

    public void sentFirebaseInstanceTokenToServer(final String token) {

        JSONObject jsonObject = new JSONObject();
        try {
            // If put() throws, the request still goes out with an empty JSON object.
            jsonObject.put(AppDefines.FIREBASE_INSTANCEID_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        POSTJsonRequest request = new POSTJsonRequest(AppDefines.SAVE_FIREBASE_INSTANCE_TOKEN_URL, jsonObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws when "success" is missing or not a boolean; the
                            // catch then leaves state as it was and informs no view.
                            if (response.getBoolean("success")) {
                                state = 1;
                                // The sent flag is saved only after the server has confirmed, so a
                                // false answer or a failed request leaves the stored flag as it
                                // was.
                                AppController.getInstance().getModelFacade().getLocalModel().saveFirebaseInstanceIDTokenData(token, true);
                            } else {
                                state = 7;
                            }
                            informViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley leaves networkResponse null for timeouts and connection failures,
                        // so those cases fall through to checkInternet().
                        if (error.networkResponse != null
                                && error.networkResponse.statusCode == 403) {
                            state = 6;
                            informViews();
                        } else if (error.networkResponse != null
                                && error.networkResponse.statusCode == 400) {
                            state = 19;
                            informViews();
                        } else {
                            checkInternet();
                        }
                    }
                });

        // A 10-second timeout with zero retries: one attempt, and then onErrorResponse if it
        // fails.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request shares the main activity's RequestQueue rather than creating a queue of its
        // own.
        AppController.getInstance().getMainActivity().getRequestQueue().add(request);
    }
}
