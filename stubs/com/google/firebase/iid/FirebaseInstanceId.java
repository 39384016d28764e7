// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): mints a random, URL-safe instance
// token on this device, with no Google network. getToken() answers null while there is no token, mints one
// and, on the main thread, hands the refresh to the service the app's manifest declares for
// com.google.firebase.INSTANCE_ID_EVENT (its onTokenRefresh()). deleteInstanceId() drops the token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public String getToken() {
        synchronized (this) {
            if (token != null) {
                return token;
            }
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyTokenRefresh();
            }
        });
        return null;
    }

    public void deleteInstanceId() throws IOException {
        synchronized (this) {
            // This stub only drops the token and never throws, while the real call blocks on the
            // network and can throw IOException.
            token = null;
        }
    }

    private void notifyTokenRefresh() {
        Context context = app.getApplicationContext();
        Intent intent = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo resolveInfo : services) {
            try {
                // Unlike a service the system starts, this instance is made by reflection and gets
                // no Context and no onCreate call, so only onTokenRefresh runs, on the main
                // thread.
                FirebaseInstanceIdService service = (FirebaseInstanceIdService)
                        context.getClassLoader().loadClass(resolveInfo.serviceInfo.name).newInstance();
                service.onTokenRefresh();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Cannot create " + resolveInfo.serviceInfo.name, e);
            }
        }
    }
}
