/*
 * Runs once per process before any activity or screen is created. Firebase is initialised first.
 * Then AppController is given the application and a main-looper handler, and initialize() runs
 * last, so everything it does finds both of them already set.
 */
package com.priteria.multifacility.android.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.priteria.multifacility.android.controllers.AppController;

/**
 * The application class named in the manifest. It hands itself and a main-thread handler to
 * AppController and loads the models before any screen starts.
 */
public class AndroidApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        AppController.getInstance().setApplication(this);
        // The handler is bound to the main looper, so any work posted to it runs on the UI thread,
        // whichever thread posts it.
        AppController.getInstance().setHandler(new Handler(Looper.getMainLooper()));
        AppController.getInstance().initialize();
    }
}
