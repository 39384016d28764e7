/*
 * Sends one diagnostic order to the server and keeps the order id it returns.
 * executeSendDiagnosticOrder serializes the order, queues a POST on the main activity's request
 * queue and returns at once. The listener then sets the inherited state and calls informViews,
 * after which getOrderId holds the id on success.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.diagnostic.MxServerDiagnosticOrders;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class SendTheDiagnosticOrderModel extends BaseModel{

	/**
	 * Null until a successful response arrives. It keeps the last id if later sends fail.
	 */
	String OrderId;

	/**
	 *  Send the diagnostic order to the server
	 */
	public void executeSendDiagnosticOrder(MxServerDiagnosticOrders mxServerDiagnosticOrders){
		// Order dates are written with a numeric zone offset, the same format the other models use
		// to read server dates.
		Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		String postData = gson.toJson(mxServerDiagnosticOrders);
		String URL = AppDefines.URL + "ws/feature/diagnostic/order/process";
		
		POSTJsonRequest postSendRequest=new POSTJsonRequest(URL,postData,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getBoolean("success")){
						state = 1;
						System.out.println("Response"+response.toString());
						// On success the "data" field is the order id as a plain string, not an
						// object.
						OrderId = response.getString("data");

					}else{
						// On failure "data" is an object carrying error_code and error_message,
						// which are copied to the inherited error fields before views are
						// informed.
						state = 8;
						response.getJSONObject("data").getInt("error_code");
						setErrorCode(response.getJSONObject("data").getInt("error_code"));
						setCustomErrorMessage(response.getJSONObject("data").getString("error_message"));
						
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
				// HTTP 403 gives state 6 and 400 gives state 19. Any other failure only triggers
				// checkInternet and informs no view here.
				if(error.networkResponse != null && error.networkResponse.statusCode == 403){
					state = 6;
					informViews();
				}
				else if(error.networkResponse != null && error.networkResponse.statusCode == 400){
					state = 19;
					informViews();
				}
				else {
					System.out.println("Error");
					checkInternet();
					error.printStackTrace();

				}
			}
		});

		// One attempt with a 10 s timeout, so an order is not posted twice by Volley itself.
		postSendRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				1.0F));
		AppController.getInstance().getMainActivity().getRequestQueue().add(postSendRequest);
	}

	/**
	 * @return the order Id
	 */
	public String getOrderId() {
		return OrderId;
	}
}
