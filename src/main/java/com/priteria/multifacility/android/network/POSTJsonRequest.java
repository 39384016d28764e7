/*
 * Builds a Volley JSON POST request whose body is a caller-supplied JSON string. It sends the same
 * login and app headers as the GET and PUT requests, plus a facility key. Both models are fetched
 * through the AppController singleton when the request object is created, so that singleton must
 * be ready before any request is built. Each time Volley asks, getHeaders reads the local model's
 * getters again.
 */
package com.priteria.multifacility.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.preferences.models.LinkLoginIDFacilityModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @package com.priteria.multifacility.android.network
 */
public class POSTJsonRequest extends JsonObjectRequest {

    private LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
    private LinkLoginIDFacilityModel loginIDFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkLoginIDFacilityModel();

    public POSTJsonRequest(String url, String jsonRequest
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The string is handed to Volley as the raw request body without being parsed here.
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if(localModel.getLoginID() != null)
            headers.put("loginID",localModel.getLoginID());

        if(localModel.getUserKey() != null){
            headers.put("loginSource", "Google");
            headers.put("source", "MednetMobileApp");
            headers.put("userKey", localModel.getUserKey());
            headers.put("appVersion", localModel.getVerCode().toString());
            headers.put("appOSType", "ANDROID");
        }

        // Unlike the GET and PUT requests, POST also adds facilityKey whenever a facility GUID is
        // stored, whether or not a user key exists.
        if (localModel.getFacilityGUID() != null) {
            System.out.println("facilityKey " + localModel.getFacilityGUID());
            headers.put("facilityKey", localModel.getFacilityGUID() );
        }

        return headers;
    }
}
