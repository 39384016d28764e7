/*
 * Launches the app under Robolectric and checks that the splash's version request is answered
 * before the sign-in screen appears, with the action bar hidden there.
 */
package com.priteria.multifacility.android;

import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.controllers.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void splashChecksTheVersionThenShowsSignIn() throws Exception {
        launch();
        waitForScreen(GoogleSignInFragment.class);
        // the version the stand-in calls outdated came back from the splash's request
        assertEquals(Integer.valueOf(0), AppController.getInstance().getModelFacade().getRemoteModel()
                .getLoginModel().getMxServerOutdatedAppVersion().getAppVersionID());
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
