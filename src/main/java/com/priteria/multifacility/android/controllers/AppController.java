/*
 * Central navigation controller kept as one process-wide instance. It owns the ModelFacade and a
 * FirebaseIDService, and it stores the application, handler and main activity that other code sets
 * on it. It turns integer event IDs into screen changes through UIController and ViewFactory: each
 * event first dismisses any snackbar, then shows or hides the title bar and pushes, replaces or
 * pops fragments. setApplication must run before getApplicationContext is called, and
 * setMainActivity must run before the first-time-login event is handled, because those read the
 * stored fields.
 */
package com.priteria.multifacility.android.controllers;

import android.content.Context;
import android.os.Handler;

import com.priteria.multifacility.android.activity.MainActivity;
import com.priteria.multifacility.android.app.AndroidApplication;
import com.priteria.multifacility.android.common.models.ModelFacade;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.factory.ViewFactory;
import com.priteria.multifacility.android.utils.FirebaseIDService;

public class AppController {

    /**
     * Created lazily by getInstance and never reset in this class, so the ModelFacade and
     * FirebaseIDService built with it live for the whole process.
     */
    private static AppController instance;

    private ModelFacade modelFacade;

    private AndroidApplication application;
    private Handler handler;
    MainActivity mainActivity;
    /**
     * Plain flag that nothing inside this class acts on; other code reads it through isLogOut.
     */
    private boolean logOut;
    private FirebaseIDService firebaseIDService;

    /**
     * Private, so getInstance is the only way to obtain a controller; building the ModelFacade
     * here means every caller of getModelFacade shares one facade.
     */
    private AppController() {
        modelFacade = new ModelFacade();
        firebaseIDService = new FirebaseIDService();
    }

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each creating
     * a controller.
     */
    public static AppController getInstance() {

        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }

        }

        return instance;
    }

    /**
     * Forwards the lifecycle call to the ModelFacade; destroy below does the same for teardown.
     */
    public void initialize() {
        modelFacade.initialize();
    }

    public void destroy() {
        modelFacade.destroy();
    }

    public void setApplication(AndroidApplication application) {
        this.application = application;
    }

    public AndroidApplication getApplication() {
        return application;
    }

    /**
     * Dereferences the stored application, so setApplication must have been called first; before
     * that the field is null.
     */
    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public ModelFacade getModelFacade() {
        return modelFacade;
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Shorthand for the two-argument form with a null event object.
     */
    public void handleEvent(int eventID) {
        this.handleEvent(eventID, null);
    }

    // Maps a navigation event ID to the matching fragment transition.
    public void handleEvent(int eventID, Object eventObjects) {
        // Runs for every event ID, including ones the switch does not match, so an unknown ID
        // still clears a visible snackbar.
        UIController.getInstance().dismissSnackbar();
        switch (eventID) {

            // The splash screen is pushed with the title bar hidden. The sign-in case below also
            // hides the title bar but replaces the current fragment instead of pushing.
            case AppDefines.EVENT_ID_SPLASH_SCREEN:
                UIController.getInstance().hideTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.SPLASH_SCREEN));

                break;

            case AppDefines.EVENT_ID_GOOGLE_SIGN_IN:
                UIController.getInstance().hideTitleBar();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.GOOGLE_SIGN_IN_SCREEN));

                break;

            // Calls emptyStackwithDashBoard before replacing the top fragment with a new dashboard
            // fragment. Compare the left-navigation dashboard case, which only makes the first
            // call.
            case AppDefines.EVENT_ID_DASHBOARD_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().emptyStackwithDashBoard();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.DASHBOARD_VIEW_SCREEN));
                break;

            // This case and most that follow share one pattern: show the title bar, then push the
            // fragment class that ViewFactory returns for the screen constant.
            case AppDefines.EVENT_ID_MY_ORDER_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.MY_ORDER_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_UPDATE_MY_PROFILE_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.UPDATE_MY_PROFILE_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_MY_PROFILE_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.MY_PROFILE_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_PREFERENCES_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.PREFERENCES_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_LINKED_FACILITY_LIST_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINKED_FACILITY_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_LINK_LOGIN_ID_WITH_MRN_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_LOGIN_ID_WITH_MRN_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_PREFERENCE_SELECT_FACILITY_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.PREFERENCE_SELECT_FACILITY_VIEW_SCREEN));
                break;

            // Pushes nothing; it pops the fragment stack twice, with the title bar shown.
            case AppDefines.EVENT_ID_SELECT_FACILITY_HOSPITAL_SCREEN_AFTER_LINK:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().popFragment();
                UIController.getInstance().popFragment();
                break;

            // Uses the same ViewFactory constant as the link-login-with-MRN case above, so both
            // event IDs produce identical navigation.
            case AppDefines.EVENT_ID_UPDATE_LOGIN_ID_WITH_MRN_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_LOGIN_ID_WITH_MRN_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_MY_ORDER_DETAILS_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_MY_ORDER_DETAILS_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_MY_DIAGNOSTIC_REPORTS_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_MY_DIAGNOSTIC_REPORTS_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_MY_DIAGNOSTIC_REPORTS_DETAILS_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_MY_DIAGNOSTIC_REPORTS_DETAILS_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_ORDER_FACILITY_LOCATION_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_ORDER_FACILITY_LOCATION_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_ORDER_INVESTIGATIONS_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_ORDER_INVESTIGATIONS_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_SAMPLE_PICK_UP_LOCATION_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_SAMPLE_PICK_UP_LOCATION_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_DIAGNOSTIC_ORDER_LINK_MRN_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_DIAGNOSTIC_ORDER_LINK_MRN_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_SAMPLE_PICK_UP_DATE_TIME_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_SAMPLE_PICK_UP_DATE_TIME_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_SELECT_PAYMENT_MODE_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_SELECT_PAYMENT_MODE_VIEW_SCREEN));
                break;

            case AppDefines.EVENT_ID_EDIT_SAMPLE_PICK_LOCATION_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_EDIT_SAMPLE_PICK_UP_LOCATION_SCREEN));
                break;

            case AppDefines.EVENT_ID_PREFERRED_HOSPITAL_LIST_SCREEN:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_PREFERRED_HOSPITAL_LIST_SCREEN));
                break;

            // Unlike the plain profile-update case, this one refreshes the navigation menu header
            // through the main activity and shows the left navigation bar. It then replaces the
            // current fragment with the profile-update fragment rather than pushing it. The main
            // activity must already be set for the header call.
            case AppDefines.EVENT_ID_FIRST_TIME_LOGIN_UPDATE_MY_PROFILE_SCREEN:
                UIController.getInstance().displayTitleBar();
                getInstance().getMainActivity().setNavMenuHeader();
                UIController.getInstance().displayLeftNavigationBar();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.UPDATE_MY_PROFILE_VIEW_SCREEN));
                break;

            // Only calls emptyStackwithDashBoard and neither pushes nor replaces a fragment,
            // unlike EVENT_ID_DASHBOARD_SCREEN.
            case AppDefines.EVENT_ID_DASHBOARD_SCREEN_FROM_LEFT_NAV:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().emptyStackwithDashBoard();
                break;

            case AppDefines.EVENT_ID_CONTACT_US:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_CONTACT_US_SCREEN));
                break;

            case AppDefines.EVENT_ID_HELP:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_HELP_SCREEN));
                break;

            case AppDefines.EVENT_ID_AUTO_UNLINKED_FACILITIES:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_AUTO_UNLINKED_FACILITIES_SCREEN));
                break;

            case AppDefines.EVENT_ID_CLINICAL:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_CLINICAL_SCREEN));
                break;

            case AppDefines.EVENT_ID_PRIVACY_POLICY:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_PRIVACY_POLICY_SCREEN));
                break;

            // Unmatched IDs change no screen; only the snackbar dismissal above has run.
            default:
                break;
        }
    }

    /**
     * UtilsModel reads the activity stored here for its package info and request queue, so this
     * must be set before activity logs are sent.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The value last given to setLogOut(), false before any.
     */
    public boolean isLogOut() {
        return logOut;
    }

    /**
     * Stored only; nothing in this class acts on the value.
     */
    public void setLogOut(boolean logOut) {
        this.logOut = logOut;
    }

    /**
     * Two steps in order. First it calls emptyStackwithDashBoard, then it handles the sign-in
     * event, which hides the title bar and replaces the current fragment with the sign-in screen.
     */
    public void timeOutSession() {
        UIController.getInstance().emptyStackwithDashBoard();
        getInstance().handleEvent(AppDefines.EVENT_ID_GOOGLE_SIGN_IN);
    }

    /**
     * Returns the single FirebaseIDService built in the constructor.
     */
    public FirebaseIDService getFirebaseIDService() {
        return firebaseIDService;
    }

}
