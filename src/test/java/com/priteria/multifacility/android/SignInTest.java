package com.priteria.multifacility.android;

import android.widget.TextView;

import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {

    @Test
    public void returningUserReachesTheDashboard() throws Exception {
        signInAsha();
        assertEquals("Asha Verma", activity.getSupportActionBar().getTitle());
        assertEquals("asha.verma@example.com", ((TextView) activity.findViewById(R.id.txtLoginID)).getText().toString());
        assertEquals("(version 1.0)", ((TextView) activity.findViewById(R.id.txtVersionName)).getText().toString());
    }
}
