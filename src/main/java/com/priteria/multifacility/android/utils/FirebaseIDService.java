/*
 * Receives refreshed Firebase instance ID tokens, saves each one in the local model, then passes
 * it to the remote model for upload, keeping the latest value in an instance field.
 */
package com.priteria.multifacility.android.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.priteria.multifacility.android.controllers.AppController;

public class FirebaseIDService extends FirebaseInstanceIdService{

    private static final String TAG = "FirebaseIDService";
    private String token;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Saved locally before the upload call, so the token is kept even if that call throws.
        AppController.getInstance().getModelFacade().getLocalModel().saveFirebaseInstanceIDTokenData(token, false);
        AppController.getInstance().getModelFacade().getRemoteModel().getFirebaseInstanceModel().sentFirebaseInstanceTokenToServer(token);

    }

    /**
     * deleteInstanceId blocks until it completes; any exception is printed and not rethrown.
     */
    public void deleteToken() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Null until onTokenRefresh has run on this same service object.
     */
    public String getToken() {
       return  this.token;
    }
}
