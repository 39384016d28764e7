/*
 * Fetches, for the facility whose GUID is stored in LocalModel, its diagnostic investigations with
 * collection charges, its user link status, or its collection charges alone, from three POST
 * endpoints that each receive only that GUID. Each execute method queues a request on the main
 * activity's request queue and returns at once. Its listener later stores results in this model's
 * fields and in LocalModel, sets the inherited state code and calls informViews so views can read
 * them. Investigations are appended to one list across calls, so resetData should run before a
 * refetch. All three requests handle errors the same way, by HTTP status.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.diagnostic.MxServerFacilityCollectionCharge;
import com.mx.ralvivik.diagnostic.MxServerInvestigation;
import com.mx.ralvivik.diagnostic.MxServerInvestigationAndCollectionCharge;
import com.mx.ralvivik.userProfile.MxServerUserFacilityLink;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class DiagnosticInvestigationsListModel extends BaseModel {

	/**
	 * Stays -1 here: resetData is the only method that assigns it.
	 */
	private int networkRequestID=-1;
	Pagination pagination;
	/**
	 * Filled only by executeGetInvestigationsList, which appends rather than replaces.
	 */
	ArrayList<MxServerInvestigation> arrayOfInvestigationsList =new ArrayList<MxServerInvestigation>();
	MxServerFacilityCollectionCharge mxServerFacilityCollectionCharge=new MxServerFacilityCollectionCharge();
	MxServerUserFacilityLink mxServerUserFacilityLink=new MxServerUserFacilityLink();
	public DiagnosticInvestigationsListModel() {
	}
	/**
	 * Returns the field itself, so callers see later appends and clears.
	 */
	public ArrayList<MxServerInvestigation> getInvestigationsListArray(){
		return arrayOfInvestigationsList;
	}

	/**
	 *  Reset All Model Data
	 */
	public void resetData(){
		// Clearing matters because the investigations response is appended with addAll. Two
		// fetches without a reset would list every investigation twice.
		arrayOfInvestigationsList.clear();
		networkRequestID=-1;
	}
	
	/**
	 *  Fetch the investigations list and collection charges of the current facility
	 */
	public void executeGetInvestigationsList(){
		// Captured by the anonymous listeners below, which write the server's values back into
		// this same LocalModel.
		LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

		JSONObject postData = new JSONObject();
		try {
			postData.put("facilityGUID", localModel.getFacilityGUID());

		} catch (Exception e) {
			e.printStackTrace();
		}

		String URL = AppDefines.URL + "ws/feature/diagnostic/investigation/list";

		POSTJsonRequest postInvestigationsListJsonRequest=new POSTJsonRequest(URL,postData.toString(),new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Sets state 1 first. The checks below may replace it with 7 or 8 before
					// informViews runs.
					if (response.getBoolean("success")){
						state = 1;
						System.out.println("Response my report ------->"+response.toString());
						Type investigationsListType = new TypeToken<MxServerInvestigationAndCollectionCharge>(){}.getType();
						Gson gson = new Gson();
						MxServerInvestigationAndCollectionCharge mxServerInvestigationAndCollectionCharge = gson.fromJson(response.get("data").toString(), investigationsListType);
						// A success with an empty list reports state 7, the same as a failed
						// response. The list and LocalModel are left unchanged.
						if(mxServerInvestigationAndCollectionCharge.getMxServerInvestigationList().size()==0)
							state = 7;
						else
						{
							// Investigations are stored before the charge check, so they stay
							// listed even when state 8 is reported below.
							arrayOfInvestigationsList.addAll(mxServerInvestigationAndCollectionCharge.getMxServerInvestigationList());
							mxServerFacilityCollectionCharge=mxServerInvestigationAndCollectionCharge.getMxServerFacilityCollectionCharge();
							// All three charge values must be present before LocalModel is
							// touched. If any is null, the previous amount and times remain and
							// views get state 8 with error code 9999.
							if(mxServerFacilityCollectionCharge.getCollectionRate()==null || mxServerFacilityCollectionCharge.getCollectionStartTime()==null || mxServerFacilityCollectionCharge.getCollectionEndTime()==null){
								state =8;
								setErrorCode(9999);
								setCustomErrorMessage("MISSING COLLECTION RATE OR TIME DETAILS");

							}
							else {

								// The rate is already known to be non-null in this branch, so the
								// "0" fallback is never taken.
								localModel.setCollectionChargesAmount(mxServerFacilityCollectionCharge.getCollectionRate() == null ? "0" : mxServerFacilityCollectionCharge.getCollectionRate().toString());
								localModel.setCollectionStartTime(mxServerFacilityCollectionCharge.getCollectionStartTime().toString());
								localModel.setCollectionEndTime(mxServerFacilityCollectionCharge.getCollectionEndTime().toString());
							}
						}
					}else{
						state = 7;

					}
					// If any step above throws, for example a missing "data" key, the catch only
					// prints the exception and informViews is not called.
					informViews();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
				, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only HTTP 403 (state 6) and 400 (state 19) inform views here. Failures without a
				// network response, such as timeouts, go to checkInternet instead.
				if(error.networkResponse != null && error.networkResponse.statusCode == 403){
					state = 6;
					informViews();
				}
				else if(error.networkResponse != null && error.networkResponse.statusCode == 400){
					state = 19;
					informViews();
				}
				else {
					if(error.networkResponse!=null)
						System.out.println("error is >>>>>"+new String(error.networkResponse.data));
					checkInternet();
					error.printStackTrace();

				}
			}
		});

		// Volley policy: 10 s timeout, 0 retries, backoff multiplier 1, so a slow server fails
		// after a single attempt.
		postInvestigationsListJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				1.0F));
		// The main activity's one queue, on its HurlStack.
		AppController.getInstance().getMainActivity().getRequestQueue().add(postInvestigationsListJsonRequest);
	}

	/**
	 *  Execute View facility linked status
	 */
	public void executeCheckFacilityLinked(){
		LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

		JSONObject postData = new JSONObject();
		try {
			postData.put("facilityGUID", localModel.getFacilityGUID());

		} catch (Exception e) {
			e.printStackTrace();
		}


		String URL = AppDefines.URL + "ws/feature/userProfile/facility/linked/status";

		POSTJsonRequest postLinkedStatusRequest=new POSTJsonRequest(URL,postData.toString(),new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// State 17 is set before the success check, so views get 17 whether or not the
					// link was found.
					state=17;
					if (response.getBoolean("success")){
						System.out.println("Response ------->"+response.toString());
						JSONObject jsonObject = response.getJSONObject("data");
						// Dates in the link payload are parsed with a numeric zone offset such as
						// +0530 after the seconds.
						Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
						mxServerUserFacilityLink = gson.fromJson(jsonObject.toString(), MxServerUserFacilityLink.class);
						localModel.setLinkMrn(mxServerUserFacilityLink.getMrn());
						localModel.setLinkMobile(mxServerUserFacilityLink.getMobileNumber());
						localModel.setLinkStatus(mxServerUserFacilityLink.getStatus());
					}
					else{
						// When the server reports no success, the link is recorded as MRN "0",
						// mobile "0" and status "NOT VERIFIED". Readers of LocalModel then always
						// get a value.
						localModel.setLinkMrn("0");
						localModel.setLinkMobile("0");
						localModel.setLinkStatus("NOT VERIFIED");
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
				if(error.networkResponse != null && error.networkResponse.statusCode == 403){
					state = 6;
					informViews();
				}
				else if(error.networkResponse != null && error.networkResponse.statusCode == 400){
					state = 19;
					informViews();
				}
				else {
					if(error.networkResponse!=null)
						System.out.println("error is >>>>>"+new String(error.networkResponse.data));
					checkInternet();
					error.printStackTrace();

				}
			}
		});

		postLinkedStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				1.0F));
		AppController.getInstance().getMainActivity().getRequestQueue().add(postLinkedStatusRequest);
	}

	/**
	 *  Fetch the collection charges of the current facility
	 */
	public void executeGetCollectionCharges(){
		LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

		JSONObject postData = new JSONObject();
		try {
			postData.put("facilityGUID", localModel.getFacilityGUID());

		} catch (Exception e) {
			e.printStackTrace();
		}


		String URL = AppDefines.URL + "ws/feature/diagnostic/investigation/collectionCharges";

		POSTJsonRequest postCollectionChargesRequest=new POSTJsonRequest(URL,postData.toString(),new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getBoolean("success")){
						// Success reports state 18, unlike the investigations fetch, so views can
						// tell which request completed.
						state = 18;
						System.out.println("Response ------->"+response.toString());
						JSONObject jsonObject = response.getJSONObject("data");
						Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
						mxServerFacilityCollectionCharge = gson.fromJson(jsonObject.toString(), MxServerFacilityCollectionCharge.class);
						// A missing rate or time reports state 8 with error code 9999, as the
						// investigations list does, and LocalModel keeps its previous values.
						if(mxServerFacilityCollectionCharge.getCollectionRate()==null || mxServerFacilityCollectionCharge.getCollectionStartTime()==null || mxServerFacilityCollectionCharge.getCollectionEndTime()==null){
							state =8;
							setErrorCode(9999);
							setCustomErrorMessage("MISSING COLLECTION RATE OR TIME DETAILS");
						}
						else {
							// Null was ruled out above, so these toString calls cannot fail on
							// missing fields.
							localModel.setCollectionChargesAmount(mxServerFacilityCollectionCharge.getCollectionRate().toString());
							localModel.setCollectionStartTime(mxServerFacilityCollectionCharge.getCollectionStartTime().toString());
							localModel.setCollectionEndTime(mxServerFacilityCollectionCharge.getCollectionEndTime().toString());
							Log.d("CAmount",localModel.getCollectionChargesAmount());
						}
					}
					else
						state=7;
					// Runs for state 18, 8 or 7 alike. A thrown exception skips it.
					informViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
				, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error.networkResponse != null && error.networkResponse.statusCode == 403){
					state = 6;
					informViews();
				}
				else if(error.networkResponse != null && error.networkResponse.statusCode == 400){
					state = 19;
					informViews();
				}
				else {
					if(error.networkResponse!=null)
						System.out.println("error is >>>>>"+new String(error.networkResponse.data));
					checkInternet();
					error.printStackTrace();

				}
			}
		});

		postCollectionChargesRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				1.0F));
		AppController.getInstance().getMainActivity().getRequestQueue().add(postCollectionChargesRequest);
	}
	
	/**
	 * @return the pagination
	 */
	public Pagination getPagination() {
		return pagination;
	}	

	/**
	 * @return the networkRequestID
	 */
	public int getNetworkRequestID() {
		return networkRequestID;
	}

}
