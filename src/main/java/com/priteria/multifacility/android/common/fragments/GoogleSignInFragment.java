/*
 * One LoginModel drives both the sign-out and sign-in flows. The fragment registers before each
 * request and unregisters in update(), and the signingOut flag tells update() whether the answer
 * belongs to the sign-out log entry or to a login. Google's picker returns to onActivityResult,
 * which stores the account and calls executeLogin. update() then maps the model's state code to
 * the next screen or a message.
 */
package com.priteria.multifacility.android.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.LoginModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;

/**
 * The sign-in screen. Opened while a session is kept (sign-out, or a session the server ended),
 * it first signs that session out. Sign-in takes the Google account the user picks, gets a user
 * key for it from the server, then the profile: a user with no profile yet goes to the first-time
 * profile screen, anyone else to the dashboard.
 */
public class GoogleSignInFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    /**
     * Ties the picker's answer to this fragment in onActivityResult. Results with any other
     * request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private LoginModel loginModel;
    private LocalModel localModel;
    private GoogleApiClient googleApiClient;
    private Button signInButton;
    private TextView txtMessage;
    /**
     * True from the moment a kept session is found until the first update() after that.
     */
    private boolean signingOut;

    public GoogleSignInFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginModel = AppController.getInstance().getModelFacade().getRemoteModel().getLoginModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The same client serves both the sign-in intent and signOut(), so both act on one Google
        // configuration.
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_sign_in, container, false);
        signInButton = (Button) view.findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        signInButton.setOnClickListener(this);
        UIController.getInstance().hideLeftNavigationBar();

        // A non-null key means a session is still kept. Unlike SplashFragment, an empty key counts
        // here too. The sign-out entry is logged first, and signOut() runs only in update() after
        // the model answers, so the entry is sent while the user key still exists.
        if (localModel.getUserKey() != null) {
            signingOut = true;
            loginModel.registerView(this);
            loginModel.addUserActivityLog(AppDefines.USER_ACTIVITY_SIGN_OUT);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            // Hides any earlier message before the picker opens.
            txtMessage.setVisibility(View.GONE);
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(
                    resultCode == Activity.RESULT_OK ? data : null);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // The email, display name and source are saved before the server answers, so they
                // stay stored even if the login then fails.
                localModel.saveLoginID(account.getEmail());
                localModel.saveUserName(account.getDisplayName());
                localModel.saveLoginSource(AppDefines.GOOGLE);
                // The button stays disabled while the request runs, so a second login cannot
                // start. update() re-enables it whatever the answer.
                signInButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                loginModel.registerView(this);
                loginModel.executeLogin(account.getEmail(), account.getIdToken());
            } else {
                showMessage(R.string.sign_in_failed);
            }
        }
    }

    @Override
    public void update() {
        // Unregisters first, so this screen handles exactly one answer for each request it
        // registered for.
        loginModel.unRegisterView(this);
        progressBar.setVisibility(View.GONE);
        signInButton.setEnabled(true);
        if (signingOut) {
            // Whatever the answer to the "signed out" entry, the kept session ends.
            signingOut = false;
            signOut();
        } else if (loginModel.getState() == 16 || loginModel.getState() == 21) {
            AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel()
                    .addUserActivityLog(AppDefines.USER_ACTIVITY_SIGN_IN);
            sendInstanceToken();
            if (loginModel.getState() == 16) {
                AppController.getInstance().getMainActivity().setNavMenuHeader();
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_DASHBOARD_SCREEN);
            } else {
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_FIRST_TIME_LOGIN_UPDATE_MY_PROFILE_SCREEN);
            }
        } else if (loginModel.getState() == 19) {
            openDialogToUpgradeApp();
        } else if (loginModel.getState() == 2) {
            showMessage(R.string.server_error);
        } else if (loginModel.getState() == 3) {
            showMessage(R.string.internet_not_available);
        } else {
            showMessage(R.string.sign_in_failed);
        }
    }

    /**
     * Ends the kept session: the user key, the push instance token and the Google account.
     */
    private void signOut() {
        // Preferences are cleared before the token and account are dropped. Once the key is gone,
        // reopening this screen finds no kept session and does not sign out again.
        localModel.clearSharedPreferences();
        AppController.getInstance().getFirebaseIDService().deleteToken();
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    /**
     * With no instance token yet, Firebase makes one and hands it to FirebaseIDService, which
     * sends it; a kept token that has not reached the server is sent here.
     */
    private void sendInstanceToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token means Firebase has none yet. The sent flag stops a token that already
        // reached the server from being sent a second time.
        if (token != null && !localModel.isFirebaseTokenSentToServer()) {
            AppController.getInstance().getModelFacade().getRemoteModel().getFirebaseInstanceModel()
                    .sentFirebaseInstanceTokenToServer(token);
        }
    }

    /**
     * Takes a string resource ID and makes the message visible. onClick hides it again.
     */
    private void showMessage(int message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing to refresh when the screen returns to the top.
     */
    @Override
    public void onFragmentResume() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
