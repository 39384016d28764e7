package com.priteria.multifacility.android;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priteria.multifacility.android.common.fragments.ContactUsFragment;
import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.common.fragments.HelpFragment;
import com.priteria.multifacility.android.common.fragments.PrivacyPolicyFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.clinical.fragments.ClinicalTabLayoutFragment;
import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.modules.dashboard.models.DashboardModel;
import com.priteria.multifacility.android.modules.preferences.fragments.AutoUnLinkedHospitalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppRun {

    private static final String ASHA = "asha.verma@example.com";

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        signInAsha();
        assertEquals("Asha Verma", activity.getSupportActionBar().getTitle());
        int[] clinicalCards = {R.id.reports, R.id.prescription, R.id.discharge_summary};
        for (int tab = 0; tab < clinicalCards.length; tab++) {
            activity.findViewById(clinicalCards[tab]).performClick();
            waitForScreen(ClinicalTabLayoutFragment.class);
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            back();
        }
        activity.findViewById(R.id.contactus).performClick();
        waitForScreen(ContactUsFragment.class);
        assertEquals(server.getBaseUrl() + "ws/feature/help/contactUS/html/ANDROID/1", loadedUrl());
        back();
        activity.findViewById(R.id.help).performClick();
        waitForScreen(HelpFragment.class);
        back();
        activity.findViewById(R.id.sign_out).performClick();
        waitForScreen(GoogleSignInFragment.class);
        waitForEntry(AppDefines.USER_ACTIVITY_SIGN_OUT);
    }

    @Test
    public void unlinkedPromptOkOpensTheLinkScreen() throws Exception {
        signInAsha();
        AlertDialog prompt = waitForLinkPrompt();
        waitForEntry(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(AutoUnLinkedHospitalFragment.class);
        waitForEntry(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP_OK);
    }

    @Test
    public void unlinkedPromptCancelAsksAgainButDontShowAgainStopsIt() throws Exception {
        signInAsha();
        waitForLinkPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForEntry(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP_CANCEL);
        assertTrue(screen() instanceof DashboardFragment);

        // the dashboard asks again each time it opens
        ShadowDialog.reset();
        reopenDashboard();
        waitForLinkPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForEntry(AppDefines.USER_ACTIVITY_CLICKED_DONT_SHOW_AUTO_LINK_MRN);
        assertTrue(AppController.getInstance().getModelFacade().getLocalModel().getSkipMRNLinkingSet()
                .containsAll(Arrays.asList("FAC-BLR-002_GF-55310", "FAC-MYS-001_CC-7781")));

        // with both facilities skipped, the answer leaves nothing to ask about
        ShadowDialog.reset();
        final DashboardModel dashboardModel = AppController.getInstance().getModelFacade().getRemoteModel().getDashboardModel();
        reopenDashboard();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboardModel.getState() == 25 && dashboardModel.getUnLinkedFacilityList().isEmpty();
            }
        });
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertOneRequestQueue();
    }

    @Test
    public void storageAndLocationPermissionPrompts() throws Exception {
        signInAsha();
        // first time: the dashboard asks for storage
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(storage.requestedPermissions));
        activity.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());

        // then the location settings check passes and the activity asks for the location
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                        .contains(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // refused once, not to be asked again: the rationale's OK opens the app's settings page
        reopenDashboard();
        TextView snackbarText = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.perm_rationale_write_storage_for_dont_show_again), snackbarText.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void drawerItemThenUpReturnsToTheDashboard() throws Exception {
        signInAsha();
        openDrawerItem(R.id.nav_privacy_policy);
        waitForScreen(PrivacyPolicyFragment.class);
        assertEquals(activity.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle());
        assertEquals(AppDefines.privacy_policy_link, loadedUrl());
        waitForEntry(AppDefines.USER_ACTIVITY_PRIVACY_POLICY);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getChildAt(toolbarNavigationIndex(toolbar)).performClick();
        waitForScreen(DashboardFragment.class);
        assertEquals("Asha Verma", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void helpPageLoadsWithTheSessionHeaders() throws Exception {
        signInAsha();
        openDrawerItem(R.id.help);
        waitForScreen(HelpFragment.class);
        String url = loadedUrl();
        assertEquals(server.getBaseUrl() + "ws/feature/help/help/html/ANDROID/1", url);
        Map<String, String> headers = shadowOf(webView()).getLastAdditionalHttpHeaders();
        assertEquals(ASHA, headers.get("loginID"));
        assertEquals(server.getStore().userKey(ASHA), headers.get("userKey"));
        waitForEntry(AppDefines.USER_ACTIVITY_ACCESSESED_HELP);

        // the stand-in answers that URL with those headers
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        InputStream in = connection.getInputStream();
        String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains(server.getStore().help.title));
    }

    private void back() throws Exception {
        activity.onBackPressed();
        waitForScreen(DashboardFragment.class);
    }

    /**
     * Opens a page from the dashboard and comes back: the dashboard's view is made again.
     */
    private void reopenDashboard() throws Exception {
        activity.findViewById(R.id.help).performClick();
        waitForScreen(HelpFragment.class);
        back();
    }

    private WebView webView() {
        return (WebView) activity.findViewById(R.id.document_webview);
    }

    private String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private int toolbarNavigationIndex(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return i;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private AlertDialog waitForLinkPrompt() throws Exception {
        final String text = activity.getString(R.string.link_facility_message);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
                    return false;
                }
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                return text.equals(message.getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForEntry(final String activityType) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getStore().activityTypes(ASHA).contains(activityType);
            }
        });
    }
}
