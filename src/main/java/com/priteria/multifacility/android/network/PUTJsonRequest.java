/*
 * Builds a Volley JSON PUT request whose body is a caller-supplied JSON string. Its headers carry
 * the login ID and, when a user key is stored, the user key, app version and fixed source values.
 * The local model is taken from the AppController singleton as each request object is created, and
 * getHeaders rebuilds the header map from it on every call.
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
public class PUTJsonRequest extends JsonObjectRequest {
    LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
    public PUTJsonRequest(String url, String jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        super(Method.PUT,url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // A missing login ID only omits that header; the other five depend solely on the user key,
        // so either group can be sent without the other.
        if(localModel.getLoginID() != null )
            headers.put("loginID",localModel.getLoginID());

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
