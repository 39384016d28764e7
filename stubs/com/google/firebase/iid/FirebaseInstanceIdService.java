// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid): the service an app declares
// for the action com.google.firebase.INSTANCE_ID_EVENT; FirebaseInstanceId calls its onTokenRefresh()
// when it mints a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
