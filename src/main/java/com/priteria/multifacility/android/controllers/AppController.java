package com.priteria.multifacility.android.controllers;

import android.content.Context;
import android.os.Handler;

import com.priteria.multifacility.android.activity.MainActivity;
import com.priteria.multifacility.android.app.AndroidApplication;
import com.priteria.multifacility.android.common.models.ModelFacade;
import com.priteria.multifacility.android.factory.ViewFactory;
import com.priteria.multifacility.android.utils.FirebaseIDService;

/**
 * Process-wide singleton holding the model facade, the application, the UI handler and the main
 * activity. getInstance() creates it lazily on first use.
 */
public class AppController {

    private static AppController instance;

    private ModelFacade modelFacade;

    private AndroidApplication application;
    private Handler handler;
    MainActivity mainActivity;
    private boolean logOut;
    private FirebaseIDService firebaseIDService;

    /**
     * Private, so getInstance() is the only way to obtain one. The facade and the Firebase service
     * are created once and shared for as long as the instance lives.
     */
    private AppController() {
        modelFacade = new ModelFacade();
        firebaseIDService = new FirebaseIDService();
    }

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
     * Requires setApplication() to have been called first. With no application set, this throws a
     * NullPointerException.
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
     * Same as handleEvent(eventID, null).
     */
    public void handleEvent(int eventID) {
        this.handleEvent(eventID, null);
    }

    // Maps a navigation event ID to the matching fragment transition.
    public void handleEvent(int eventID, Object eventObjects) {
        // Runs for every ID, unknown ones included, so even an ignored event dismisses the
        // snackbar.
        UIController.getInstance().dismissSnackbar();
        // Event IDs are not fragment indexes. IDs 0 to 9 match their fragment, 11 reuses fragment
        // 8, IDs 12 to 28 map to fragment ID minus 2, and 29 maps to 27. No case reads
        // eventObjects.
        switch (eventID) {

            // Only events 0 and 1 hide the title bar. Event 0 pushes onto the stack, while event 1
            // replaces the current fragment.
            case 0:
                UIController.getInstance().hideTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(0));

                break;

            case 1:
                UIController.getInstance().hideTitleBar();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(1));

                break;

            // The stack is emptied to the dashboard first, so fragment 2 never sits above screens
            // opened before this event.
            case 2:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().emptyStackwithDashBoard();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(2));
                break;

            case 3:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(3));
                break;

            case 4:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(4));
                break;

            case 5:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(5));
                break;

            case 6:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(6));
                break;

            case 7:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(7));
                break;

            case 8:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(8));
                break;

            case 9:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(9));
                break;

            // Goes back two screens without showing a new fragment.
            case 10:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().popFragment();
                UIController.getInstance().popFragment();
                break;

            case 11:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(8));
                break;

            case 12:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(10));
                break;

            case 13:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(11));
                break;

            case 14:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(12));
                break;

            case 15:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(13));
                break;

            case 16:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(14));
                break;

            case 17:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(15));
                break;

            case 18:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(16));
                break;

            case 19:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(17));
                break;

            case 20:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(18));
                break;

            case 21:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(19));
                break;

            case 22:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(20));
                break;

            // Needs setMainActivity() to have been called. The nav header is refreshed before the
            // left navigation bar is shown. Fragment 4 replaces the current one here, whereas case
            // 4 pushes it.
            case 23:
                UIController.getInstance().displayTitleBar();
                getInstance().getMainActivity().setNavMenuHeader();
                UIController.getInstance().displayLeftNavigationBar();
                UIController.getInstance().replaceFragment(ViewFactory.getInstance().getFragmentClas(4));
                break;

            // Clears the stack as case 2 does but adds no fragment.
            case 24:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().emptyStackwithDashBoard();
                break;

            case 25:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(21));
                break;

            case 26:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(22));
                break;

            case 27:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(23));
                break;

            case 28:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(24));
                break;

            case 29:
                UIController.getInstance().displayTitleBar();
                UIController.getInstance().pushFragment(ViewFactory.getInstance().getFragmentClas(27));
                break;

            default:
                break;
        }
    }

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

    public void setLogOut(boolean logOut) {
        this.logOut = logOut;
    }

    /**
     * Empties the stack first. Event 1 then hides the title bar and replaces the top with fragment
     * 1.
     */
    public void timeOutSession() {
        UIController.getInstance().emptyStackwithDashBoard();
        getInstance().handleEvent(1);
    }

    public FirebaseIDService getFirebaseIDService() {
        return firebaseIDService;
    }

}
