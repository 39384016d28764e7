/*
 * Requests a one-time password for a mobile number, then sends that password with a list of
 * facility MRN records to be verified and linked. Both calls go through the main activity's Volley
 * request queue and report back the same way: the reply listener sets the inherited state code,
 * may store a result field, and calls informViews so observers can read state, OTPMobileNumber or
 * unLinkedFacilityCount. networkRequestID is overwritten when each call starts, so it names the
 * request sent last, not the one whose reply just arrived.
 */
package com.priteria.multifacility.android.modules.preferences.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class AutoLinkLoginIDFacilityModel extends BaseModel {
	private int pageNumber;
	Pagination pagination;
	/**
	 * Filled from the data field of a successful getOTP reply; it stays empty until then and is
	 * not cleared by a failed reply.
	 */
	private String OTPMobileNumber = "";

	public  String getOTPMobileNumber() {
		return OTPMobileNumber;
	}

	/**
	 * Set from the integer data field of a successful verifyOTPAndLinkFacilities reply; a failed
	 * reply leaves the old value in place.
	 */
	int unLinkedFacilityCount = 0;

	public  int getUnLinkedFacilityCount() {
		return unLinkedFacilityCount;
	}

	private int networkRequestID = -1;

	public AutoLinkLoginIDFacilityModel() {

	}

	public void setNetworkRequestID(int networkRequestID) {
		this.networkRequestID = networkRequestID;
	}

	public void getOTP(String OTPMobileNo) {

		// Set before the request is queued, so a later verifyOTPAndLinkFacilities call changes it
		// to 1004 even while this reply is still pending.
		networkRequestID = 1003;
		// The number is trimmed and placed in the path; for " 98765 " the URL ends in
		// userProfile/98765/OTP.
		final String URL = String.format(
				AppDefines.URL + "ws/feature/userProfile/%s/OTP", OTPMobileNo.trim());
		GETJsonRequest getJsonRequest = new GETJsonRequest(URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// If success or data is missing from the reply, the JSON exception is
						// caught and printed, and informViews is never reached.
						try {
							if (response.getBoolean("success")) {
								state = 1;

								OTPMobileNumber = response.getString("data");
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
						// HTTP 403 maps to state 6 and 400 to state 19; any other error, including
						// one with no network response such as a timeout, is handed to
						// checkInternet instead of informing views here.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 403) {
							state = 6;
							informViews();

						} else if (error.networkResponse != null
								&& error.networkResponse.statusCode == 400) {
							state = 19;
							informViews();

						} else {
							if (error.networkResponse != null)
								System.out.println("error is >>>>>"
										+ new String(error.networkResponse.data));
							checkInternet();
							error.printStackTrace();
						}
					}
				});

		// A 10 second timeout with zero retries, so a slow reply fails once rather than being sent
		// again.
		getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// getMainActivity must be non-null here, or this throws.
		AppController.getInstance().getMainActivity().getRequestQueue()
				.add(getJsonRequest);
	}

	public  void verifyOTPAndLinkFacilities(List<MxServerFacilityMRNMaster> mxServerFacilityMRNMasterList, String OTP) {

		networkRequestID = 1004;
		String URL = AppDefines.URL + "ws/feature/userProfile/verifyOTP";

		// The date pattern decides how any Date fields of the MRN records are written into the
		// request body.
		Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.create();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("OTP", OTP);
			// Gson writes the list as a JSON string, which is parsed back into a JSONArray so it
			// nests as an array rather than a quoted string. If this throws, the request is still
			// sent with whatever fields were already put.
			jsonObject.put("facilities", new JSONArray(gson.toJson(mxServerFacilityMRNMasterList)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response.getBoolean("success")) {
								state = 1;
								unLinkedFacilityCount = response.getInt("data");
							} else {
								state = 8;
								// A failed reply must carry a data object with error_code and
								// error_message; if either is missing, the exception skips
								// informViews even though state is already 8.
								setErrorCode(response.getJSONObject("data").getInt("error_code"));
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
				// Same 403 and 400 mapping as getOTP, but the body of other errors is not printed.
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 403) {

					state = 6;
					informViews();

				} else if (error.networkResponse != null
						&& error.networkResponse.statusCode == 400) {
					state = 19;

					informViews();
				} else {
					System.out.println("Error");
					checkInternet();
					error.printStackTrace();
				}
			}
		});

		postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().getMainActivity().getRequestQueue()
				.add(postJsonRequest);
	}

	public int getNetworkRequestID() {
		return networkRequestID;
	}
}
