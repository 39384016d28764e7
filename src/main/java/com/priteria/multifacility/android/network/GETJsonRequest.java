/*
 * Builds a Volley JSON GET request whose headers identify the signed-in user and the app. The
 * local model is looked up through the AppController singleton when the request object is created.
 * Each time Volley asks, getHeaders reads that model's getters into a fresh map, so no header
 * state is shared between requests.
 */
package com.priteria.multifacility.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @package com.priteria.multifacility.android.network
 */
public class GETJsonRequest extends JsonObjectRequest {

    LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

    public GETJsonRequest(String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // Volley's JsonObjectRequest treats this three-argument form as a GET with no body.
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if(localModel.getLoginID() != null )
            headers.put("loginID",localModel.getLoginID());

        // The five client headers go out only together, gated on a user key; getVerCode must then
        // be non-null, because its toString is called.
        if(localModel.getUserKey() != null){
            headers.put("loginSource", "Google");
            headers.put("source", "MednetMobileApp");
            headers.put("userKey", localModel.getUserKey());
            headers.put("appVersion", localModel.getVerCode().toString());
            headers.put("appOSType", "ANDROID");
        }

        return headers;
    }
}
