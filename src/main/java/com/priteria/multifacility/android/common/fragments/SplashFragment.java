/*
 * onCreateView registers with the login model and starts the outdated-version request, and
 * update() unregisters and decides what follows. The app counts as outdated when the state is 19,
 * or when the request succeeded (state 1) and the version code is at or below the server's
 * appVersionID. A server error (2) or no connection (3) only shows a message, and start-up then
 * continues based on the kept user key.
 */
package com.priteria.multifacility.android.common.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.LoginModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.mx.brisarex.MxServerOutdatedAppVersion;

/**
 * The first screen: it asks the server which app versions are outdated. An outdated app can only
 * be updated; otherwise a signed-in user goes to the dashboard and anyone else to the sign-in
 * screen.
 */
public class SplashFragment extends BaseFragment implements AbstractView {

    private LoginModel loginModel;
    private LocalModel localModel;

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginModel = AppController.getInstance().getModelFacade().getRemoteModel().getLoginModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        UIController.getInstance().hideLeftNavigationBar();
        loginModel.registerView(this);
        loginModel.executeGetOutdatedAppVersion();
        return view;
    }

    @Override
    public void update() {
        loginModel.unRegisterView(this);
        progressBar.setVisibility(View.GONE);
        MxServerOutdatedAppVersion outdatedAppVersion = loginModel.getMxServerOutdatedAppVersion();
        // Example: with an appVersionID of 12, version codes 12 and 11 get the upgrade dialog and
        // 13 goes on. A null appVersionID skips the comparison, so the value is never unboxed
        // while null.
        if (loginModel.getState() == 19 || (loginModel.getState() == 1 && outdatedAppVersion.getAppVersionID() != null
                && localModel.getVerCode() <= outdatedAppVersion.getAppVersionID())) {
            // No navigation follows the dialog, so an outdated app stays on this screen.
            openDialogToUpgradeApp();
        } else {
            if (loginModel.getState() == 2) {
                UIController.getInstance().displayMessage(getString(R.string.server_error));
            } else if (loginModel.getState() == 3) {
                UIController.getInstance().displayMessage(getString(R.string.internet_not_available));
            }
            // Both null and an empty string count as no session, so an empty stored key leads to
            // sign-in rather than the dashboard.
            if (localModel.getUserKey() != null && !localModel.getUserKey().equals("")) {
                // The menu header is refreshed before the dashboard opens, just as after a fresh
                // sign-in.
                AppController.getInstance().getMainActivity().setNavMenuHeader();
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_DASHBOARD_SCREEN);
            } else {
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_GOOGLE_SIGN_IN);
            }
        }
    }

    @Override
    public void onFragmentResume() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
