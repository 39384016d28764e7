/*
 * Runs the sign-in sequence and related account calls against the backend through Volley, and
 * reports each outcome by setting the inherited state code and calling informViews. executeLogin
 * posts the Google token, stores the returned userKey here and in the local model, then chains
 * into executeGetProfileData. That method parses the profile with Gson, saves the mobile number
 * and starts the preferred-facility fetch. addUserActivityLog and executeGetOutdatedAppVersion are
 * independent calls. Each method first stamps networkRequestID, so a caller reading
 * getNetworkRequestID after a state change sees the latest request started; callbacks arrive
 * later, so this is not necessarily the request that answered.
 */
package com.priteria.multifacility.android.common.models;

import android.content.pm.PackageInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.preferences.models.LinkPreferredFacilityModel;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.brisarex.MxServerOutdatedAppVersion;
import com.mx.ralvivik.common.MxServerUserActivityLogs;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class LoginModel extends BaseModel {

	/**
	 * Holds the ID of the most recently started request, or -1 after construction or resetData.
	 * After a successful login it moves from 1002 to 1001, because the response callback starts
	 * the profile request.
	 */
	private int networkRequestID = -1;

	/**
	 * Assigned before the request is sent, so it holds the attempted ID even when the login fails.
	 */
	private String LoginID;
	/**
	 * Set only when the login response carries a userKey.
	 */
	private String UserKey;

	/**
	 * Refetched from the model facade on every addUserActivityLog call and read immediately, so it
	 * is never stale for that call.
	 */
	private LocalModel localModel;

	/**
	 * Stays null until an outdated-version response with success true has been parsed.
	 */
	private MxServerOutdatedAppVersion mxServerOutdatedAppVersion;
	/**
	 * Starts as an empty profile and is replaced whenever a profile response with success true is
	 * parsed.
	 */
	private MxServerPersonProfile mxServerPersonProfile = new MxServerPersonProfile();


	/**
	 * Clears only the request ID; state and the cached data are kept.
	 */
	public void resetData(){
		this.networkRequestID = -1;
	}

	public MxServerOutdatedAppVersion getMxServerOutdatedAppVersion() {
		return mxServerOutdatedAppVersion;
	}

	//method to get user key
	public String getUserKey(){
		return UserKey;
	}

	//method to execute login attempt
	public void executeLogin(final String loginID,String gToken) {

		networkRequestID = 1002;

		this.LoginID = loginID;

		JSONObject json = new JSONObject();
		// If building the JSON throws, the exception is swallowed and the request is still sent
		// with whatever fields were added before the failure.
		try {
			json.put("loginID", loginID);
			json.put("APIKey", "YOUR_API_KEY");
			json.put("token", gToken);
			json.put("source", "Google");

		} catch (JSONException e) {
			e.printStackTrace();

		}

		POSTJsonRequest request = new POSTJsonRequest(AppDefines.URL + "ws/patient/userToken",
				json.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The state is set before the key is read. If "userKey" is missing,
							// getString throws, state stays 1, the views are not informed and no
							// profile fetch starts.
							state = 1;
							UserKey = response.getString("userKey");

							AppController.getInstance().getModelFacade().getLocalModel().saveUserKey(UserKey);
							// The profile request starts only after the key has been saved
							// locally.
							executeGetProfileData();

						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// A 403 maps to state 6 and a 400 to state 19. Anything else, including a
						// timeout with no networkResponse, sets state 5 and defers to
						// checkInternet.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 403) {
							state = 6;
							informViews();

						}else if(error.networkResponse != null
								&& error.networkResponse.statusCode == 400){
							state = 19;
							informViews();
						} else {
							state = 5;
							checkInternet();

						}
					}
				});
		// Uses a ten-second timeout with zero retries, so the token is posted once and a slow
		// server fails after ten seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add the request to the RequestQueue.
		AppController.getInstance().getMainActivity().getRequestQueue()
				.add(request);

	}

	//methd to get login iD
	public String getLoginID(){
		return this.LoginID;
	}


	//method to add UserActivity Log
	public void addUserActivityLog(final String activityType){

		networkRequestID = 1007;

		Gson gson = new GsonBuilder().create();
		MxServerUserActivityLogs mxServerUserActivityLogs = new MxServerUserActivityLogs();
		mxServerUserActivityLogs.setActivityType(activityType);
		localModel = AppController.getInstance().getModelFacade().getLocalModel();
		// A null mobile number is sent as an empty string.
		mxServerUserActivityLogs.setMobileNo(localModel.getMobileNumber()==null? "" : localModel.getMobileNumber());
		mxServerUserActivityLogs.setLoginID(localModel.getLoginID());
		mxServerUserActivityLogs.setLoginSource(localModel.getLoginSource());

		try {

			// If the package lookup fails, the log is still sent, just without a version name.
			PackageInfo pInfo = AppController.getInstance().getMainActivity().getPackageManager().getPackageInfo(AppController.getInstance().getMainActivity().getPackageName(), 0);
			mxServerUserActivityLogs.setAppVersionName(pInfo.versionName);

		} catch (Exception e) {

			e.printStackTrace();

		}

		String postData = gson.toJson(mxServerUserActivityLogs);


		POSTJsonRequest request = new POSTJsonRequest(AppDefines.URL + "ws/feature/utils/userActivityLogs/add", postData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						state = 26;
						// Only a "SIGNED OUT" log informs the views. Other activity types set
						// state 26 silently.
						if (activityType.equals("SIGNED OUT")){
								informViews();
						}
					}

				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 403) {
							state = 6;
							informViews();
						}else if(error.networkResponse != null
								&& error.networkResponse.statusCode == 400){
							state = 19;
							informViews();
						} else {
							// The error body is printed only when the server actually answered.
							if(error.networkResponse != null) {
								System.out.println("error is >>>>>" + (new String(error.networkResponse.data)));
							}

							checkInternet();
							error.printStackTrace();

						}
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Add the request to the RequestQueue.
		AppController.getInstance().getMainActivity().getRequestQueue().add(request);
	}

	//method to execute get profile data
	public void executeGetProfileData(){

		networkRequestID = 1001;

		// The facility model is fetched before the request is queued, so the success callback can
		// use it directly.
		final LinkPreferredFacilityModel linkPreferredFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkPreferredFacilityModel();

		GETJsonRequest request = new GETJsonRequest(
				AppDefines.URL + "ws/feature/userProfile/get",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A reply with success false sets state 21 and leaves the stored
							// profile unchanged.
							if (response.getBoolean("success")) {
								state = 16;
								JSONObject result = response.getJSONObject("data");
								// Server dates are parsed with a numeric zone offset, for example
								// 2020-01-31T10:00:00+0530.
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
								mxServerPersonProfile = gson.fromJson(result.toString(),MxServerPersonProfile.class);
								// The mobile number is stored as text via toString. A null number
								// is stored as null rather than the string "null".
								AppController.getInstance().getModelFacade().getLocalModel().saveMobileNumber(mxServerPersonProfile.getMobileNumber() == null ? null : mxServerPersonProfile.getMobileNumber().toString());
								// The facility fetch is started before informViews runs for this
								// response.
								linkPreferredFacilityModel.executeGetPreferredFacility();//GET PREFFERED FACILITY

							} else {
								state = 21;



							}
							informViews();
						} catch (Exception e) {
							e.printStackTrace();
							// An answer that can't be read is a server error.
							state = 2;
							informViews();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 403) {
							state = 6;
							informViews();
						}else if(error.networkResponse != null
								&& error.networkResponse.statusCode == 400){
							state = 19;
							informViews();
						} else {
							if(error.networkResponse != null) {
								System.out.println("error is >>>>>" + (new String(error.networkResponse.data)));
							}
							checkInternet();
							error.printStackTrace();

						}
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Add the request to the RequestQueue.
		AppController.getInstance().getMainActivity().getRequestQueue().add(request);

	}

	//method to execute outdated app version
	public void executeGetOutdatedAppVersion(){

		networkRequestID = 19;

		String URL = AppDefines.URL + "ws/patient/%s/outdatedAppVersion";

		// Produces the path ws/patient/ANDROID/outdatedAppVersion.
		String FINAL_URL = String.format(URL, "ANDROID");

		GETJsonRequest request = new GETJsonRequest(
				FINAL_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								state = 1;
								Type type = new TypeToken<MxServerOutdatedAppVersion>() {}.getType();
								Gson gson = new Gson();
								// The "data" value is serialised back to text so Gson can map it
								// onto the version type.
								mxServerOutdatedAppVersion = gson.fromJson(response.get("data").toString(), type);

							} else {
								state = 7;

							}
							informViews();
						} catch (Exception e) {
							// On a parse failure the state is left unchanged and no view is
							// informed.
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 403) {
							state = 6;
							informViews();
						}else if(error.networkResponse != null
								&& error.networkResponse.statusCode == 400){
							state = 19;
							informViews();
						}else {
							if(error.networkResponse != null) {
								System.out.println("error is >>>>>" + (new String(error.networkResponse.data)));
							}

							checkInternet();
							error.printStackTrace();

						}
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Add the request to the RequestQueue.
		AppController.getInstance().getMainActivity().getRequestQueue().add(request);
	}

	/**
	 * Read together with the state to tell which request the last state change came after.
	 */
	public int getNetworkRequestID(){
		return this.networkRequestID;
	}
}
