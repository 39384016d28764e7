/*
 * Drives the app's sign-in, sign-out and session handling under Robolectric against the mxserver
 * server in the inherited server field. A test edits that server's Store before launching to set
 * up the case, and reads it afterwards to check what the app sent. Each test begins through AppRun
 * helpers such as signInAsha, launch or pickAccount. It then waits on a Callable condition through
 * waitFor instead of asserting at once, because the app's requests finish asynchronously. The
 * private helpers at the end wrap the recurring waits: the user key cleared, the upgrade dialog
 * shown and a message text shown.
 */
package com.priteria.multifacility.android;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.common.fragments.HelpFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.LoginModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.dashboard.models.DashboardModel;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mxserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {

    private static final String ASHA = "asha.verma@example.com";

    @Test
    public void returningUserReachesTheDashboard() throws Exception {
        signInAsha();
        // These view texts are read right after signInAsha returns, with no wait, so the dashboard
        // must already show them by then.
        assertEquals("Asha Verma", activity.getSupportActionBar().getTitle());
        assertEquals("asha.verma@example.com", ((TextView) activity.findViewById(R.id.txtLoginID)).getText().toString());
        assertEquals("(version 1.0)", ((TextView) activity.findViewById(R.id.txtVersionName)).getText().toString());
    }

    @Test
    public void aProfileWithNoMobileNumberStillSignsIn() throws Exception {
        // The number is removed from the Store before sign-in, so the profile the app receives has
        // no mobile number.
        server.getStore().user(ASHA).profile.mobileNumber = null;
        signInAsha();
        // A missing number reaches the local model as null, not as an empty string.
        assertNull(localModel().getMobileNumber());
    }

    @Test
    public void firstSignInReachesTheProfileAndSendsThePushToken() throws Exception {
        // This address has a user in the Store but no profile, as the null check below confirms,
        // so sign-in ends on the profile form instead of the dashboard.
        signIn("new.patient@example.com", ProfileUpdateFragment.class);
        final Store store = server.getStore();
        final LocalModel localModel = localModel();
        // The token may not have reached the server when signIn returns, so the test waits for the
        // local flag before comparing tokens with the Store.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localModel.isFirebaseTokenSentToServer();
            }
        });
        // The user, its key, its token and its activity log are read under one hold of the Store's
        // monitor, so they are checked together.
        synchronized (store) {
            Store.User user = store.user("new.patient@example.com");
            assertNull(user.profile);
            assertEquals(store.userKey("new.patient@example.com"), localModel.getUserKey());
            assertEquals(localModel.getFirebaseInstanceIDToken(), user.firebaseInstanceIDToken);
            assertTrue(store.activityTypes("new.patient@example.com").contains(AppDefines.USER_ACTIVITY_SIGN_IN));
        }
        // Matches the name Auth's displayNameOf builds from the account: "new.patient" splits at
        // the dot into "new" and "patient", each with a capital first letter.
        assertEquals("New Patient", localModel.getUserName());
        assertEquals("Google", localModel.getLoginSource());
        assertOneRequestQueue();
    }

    @Test
    public void signOutFromTheDrawerEndsTheKeptSession() throws Exception {
        signInAsha();
        final LocalModel localModel = localModel();
        openDrawerItem(R.id.nav_SignOut);
        // Both the return to the sign-in screen and the cleared user key are awaited before the
        // Store is checked for a sign-out entry.
        waitForScreen(GoogleSignInFragment.class);
        waitForSignedOut(localModel);
        assertTrue(server.getStore().activityTypes(ASHA).contains(AppDefines.USER_ACTIVITY_SIGN_OUT));
        assertFalse(activity.getSupportActionBar().isShowing());
        // the instance token was deleted: asking for one finds none
        assertNull(FirebaseInstanceId.getInstance().getToken());

        // the app's next request goes without a session, and the stand-in refuses it
        final LoginModel loginModel = AppController.getInstance().getModelFacade().getRemoteModel().getLoginModel();
        // The request is started on the model directly, with no screen involved, so only the
        // model's state reports how it ended; the test passes once that state reaches 6.
        loginModel.executeGetProfileData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginModel.getState() == 6;
            }
        });
    }

    @Test
    public void theNextAccountAfterSignOutSendsNoneOfThePreviousMobileNumber() throws Exception {
        signInAsha();
        openDrawerItem(R.id.nav_SignOut);
        waitForScreen(GoogleSignInFragment.class);
        waitForSignedOut(localModel());
        // The same sign-in button is pressed again on the returned screen, and the chooser's pick
        // switches to an account that has no profile.
        activity.findViewById(R.id.sign_in_button).performClick();
        pickAccount("new.patient@example.com");
        waitForScreen(ProfileUpdateFragment.class);
        final Store store = server.getStore();
        // Waits until the Store has logged any activity for the new account, so the scan below
        // finds its entry.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !store.activityTypes("new.patient@example.com").isEmpty();
            }
        });
        synchronized (store) {
            // Only the first entry for the new account, in the Store's list order, is checked: it
            // must be a sign-in that carries an empty mobile number, not the previous account's.
            for (Store.ActivityLog log : store.activityLogs) {
                if (log.loginID.equals("new.patient@example.com")) {
                    assertEquals(AppDefines.USER_ACTIVITY_SIGN_IN, log.activityType);
                    assertEquals("", log.mobileNo);
                    break;
                }
            }
        }
    }

    @Test
    public void sessionEndedByTheServerReturnsToSignIn() throws Exception {
        signInAsha();
        // the dashboard's first unlinked-facilities request is answered before the session ends
        final DashboardModel dashboardModel = AppController.getInstance().getModelFacade().getRemoteModel().getDashboardModel();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboardModel.getState() == 25;
            }
        });
        // Sessions are ended only after the first dashboard request has been answered, so the
        // request that follows is the one refused.
        server.getStore().endSessions(ASHA);
        // back on the dashboard, its unlinked-facilities request gets 403
        activity.findViewById(R.id.help).performClick();
        waitForScreen(HelpFragment.class);
        activity.onBackPressed();
        waitForScreen(GoogleSignInFragment.class);
        waitForSignedOut(localModel());
    }

    @Test
    public void outdatedVersionAtStartAsksForTheUpgrade() throws Exception {
        // With version 1 set as outdated, the splash shows the upgrade dialog and does not go on
        // to the sign-in screen.
        server.getStore().settings.outdatedAppVersion = 1;
        launch();
        AlertDialog dialog = waitForUpgradeDialog();
        assertFalse(screen() instanceof GoogleSignInFragment);
        // The positive button must open the app's Play Store page; idling the main looper lets the
        // click run before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void http400AtSignInAsksForTheUpgrade() throws Exception {
        // A minimum version of 2 still lets the sign-in screen appear; the refusal comes only with
        // the sign-in request, and the dialog shows over that screen.
        server.getStore().settings.minimumAppVersion = 2;
        launch();
        waitForScreen(GoogleSignInFragment.class);
        activity.findViewById(R.id.sign_in_button).performClick();
        pickAccount(ASHA);
        waitForUpgradeDialog();
        assertTrue(screen() instanceof GoogleSignInFragment);
    }

    @Test
    public void noServerShowsTheServerAndNoInternetMessages() throws Exception {
        // The finally block restarts the stopped server even when a wait or assertion below fails.
        server.stop();
        try {
            launch();
            waitForScreen(GoogleSignInFragment.class);
            final TextView message = (TextView) activity.findViewById(R.id.txt_message);
            activity.findViewById(R.id.sign_in_button).performClick();
            pickAccount(ASHA);
            // The network is still up here, so the failed request must show the server error text.
            waitForMessage(message, R.string.server_error);

            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the app see no connection; the next attempt must then
            // replace the same message view's text with the no-internet text.
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
            activity.findViewById(R.id.sign_in_button).performClick();
            pickAccount(ASHA);
            waitForMessage(message, R.string.internet_not_available);
        } finally {
            server.start();
        }
    }

    /** Waits until the sign-out has dropped the kept user key. */
    private void waitForSignedOut(final LocalModel localModel) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localModel.getUserKey() == null;
            }
        });
    }

    private AlertDialog waitForUpgradeDialog() throws Exception {
        final String text = activity.getString(R.string.upgrade_app_message);
        // Re-reads the latest dialog on each check, so a dialog that replaces an earlier one is
        // still found; any other dialog, a hidden one or one with a different message keeps the
        // wait going.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
                    return false;
                }
                TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                return text.equals(message.getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForMessage(final TextView message, int text) throws Exception {
        final String expected = activity.getString(text);
        // The view must be visible and also hold the given resource's text; holding that text
        // while hidden is not enough.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.isShown() && expected.equals(message.getText().toString());
            }
        });
    }
}
