/*
 * Sends two MRN-scoped requests for linking a facility record to the user's login. One posts the
 * user's mobile number and receives a value back into OTPMobileNumber; the other posts an OTP for
 * verification. Each builds a small JSON body, appends the MRN to the URL path, queues a POST on
 * the main activity's Volley queue and, on reply, sets the inherited state and calls informViews.
 * The link call also turns three server error codes into localized messages from the main
 * activity's resources.
 */
package com.priteria.multifacility.android.modules.preferences.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class LinkLoginIDFacilityModel extends BaseModel{

    /**
     * Set only by a successful link reply; it starts empty and is never cleared.
     */
    private String OTPMobileNumber = "";

    public String getOTPMobileNumber() {
        return OTPMobileNumber;
    }

    public LinkLoginIDFacilityModel() {

    }

    /**
     * The MRN becomes the last path segment; for MRN 12345 the URL ends in
     * linkLoginIDFacility/12345.
     */
    public void executeLinkLoginIDFacility(String mrnID, String mobileNo) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("mobileNumber", mobileNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = AppDefines.URL + "ws/feature/userProfile/linkLoginIDFacility/" + mrnID;

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        state = 1;
                        OTPMobileNumber = response.getString("data");
                    } else {
                        state = 8;
                        // If data lacks error_code, this throws with state already set to 8, and
                        // the catch below skips informViews.
                        int errorcode = response.getJSONObject("data").getInt(("error_code"));
                        // The server's message is stored first, so for any code other than 503,
                        // 603 or 505 it is the message views get, and the error code keeps
                        // whatever value it had before.
                        setCustomErrorMessage(response.getJSONObject("data").getString(("error_message")));
                        // For the three known codes, the code and a localized message both replace
                        // the server values; for example, error_code 603 yields error code 603
                        // with the invalid_mrn string.
                        if (errorcode == 503) {
                            setErrorCode(response.getJSONObject("data").getInt(("error_code")));
                            setCustomErrorMessage(AppController.getInstance().getMainActivity().getString(R.string.registered_mobileno_not_matching));
                        }
                        if (errorcode == 603) {
                            setErrorCode(response.getJSONObject("data").getInt(("error_code")));
                            setCustomErrorMessage(AppController.getInstance().getMainActivity().getString(R.string.invalid_mrn));
                        }
                        if (errorcode == 505) {
                            setErrorCode(response.getJSONObject("data").getInt(("error_code")));
                            setCustomErrorMessage(AppController.getInstance().getMainActivity().getString(R.string.hospital_already_enrolled));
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

        // A 10 second timeout with retries set to zero.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);
    }

    /**
     * Reports its outcome with its own states: 14 when success is true and 15 when it is false,
     * not the 1 and 8 used by the link call.
     */
    public void executeVerifyOTP(String mrnID, String otp) {

        JSONObject jsonObject = new JSONObject();
        try {
            // The OTP is sent exactly as given, without trimming.
            jsonObject.put("OTP", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = AppDefines.URL + "ws/feature/userProfile/verifyOTP/" + mrnID;
        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getBoolean("success")) {

                        state = 14;
                        System.out.println("VERIFYOTP ------->" + response.toString());
                    } else {
                        state = 15;
                    }
                    informViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 403 is mapped here; a 400 reply falls through to checkInternet with the
                // other errors.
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

        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);
    }
}
