/*
 * Shared base for models that report to screens: a subclass sets the protected state after a
 * request and calls informViews(), or calls checkInternet() when the request failed, and each
 * registered AbstractView then reads getState() in its update(). The view list is copy-on-write,
 * so informViews() walks a snapshot taken when its loop begins. calculateAge() is a stateless
 * helper that uses none of this.
 */
package com.priteria.multifacility.android.common.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.controllers.AppController;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every model: a request sets state and informViews() calls update() on each registered
 * view. A view may unregister itself from inside update().
 */
public class BaseModel {

    /**
     * -1 until a request answers. 2 = server error, 3 = no internet; the other values are the
     * models' own.
     */
    protected int state = -1;

    private int errorCode;
    private String customErrorMessage;

    private List<AbstractView> views = new CopyOnWriteArrayList<AbstractView>();

    public int getState() {
        return state;
    }

    public void registerView(AbstractView view) {
        // The contains check keeps a view from being held twice, so repeated registerView calls
        // (ClinicalListFragment registers again before every load) still give that view one
        // update() per informViews().
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void unRegisterView(AbstractView view) {
        views.remove(view);
    }

    public void unRegisterAllView() {
        views.clear();
    }

    public void informViews() {
        // The loop reads a snapshot of the copy-on-write list, so a view that calls unRegisterView
        // inside update() causes no ConcurrentModificationException, and the other views in the
        // snapshot are still called.
        for (AbstractView view : views) {
            view.update();
        }
    }

    /**
     * Called when a request failed without an answer the model knows: state 3 when the device has
     * no network, else 2.
     */
    public void checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() gives null when no network is active; null and a network that is
        // not connected both count as no internet.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            state = 2;
        } else {
            state = 3;
        }
        informViews();
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public void setCustomErrorMessage(String customErrorMessage) {
        this.customErrorMessage = customErrorMessage;
    }

    /**
     * Age in whole years today for a date of birth; month is 1 to 12.
     */
    public static int calculateAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Example: birth month 6, day 15, with today in month 6 on day 14 of a year 24 later: the
        // difference 24 drops to 23; from day 15 on it stays 24.
        int age = today.get(Calendar.YEAR) - year;
        // Calendar.MONTH counts from 0, so adding 1 matches the 1 to 12 month argument.
        int todayMonth = today.get(Calendar.MONTH) + 1;
        if (todayMonth < month || (todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
