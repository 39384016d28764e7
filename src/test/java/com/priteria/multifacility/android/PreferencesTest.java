/*
 * Robolectric tests that drive the preferences screens through the real activity against the
 * server held by AppRun, then check both what the views show and what that server's Store
 * recorded. Small helpers navigate from the drawer to Preferences, the linked list, the search
 * screen and the link-by-MRN screen, wait for the OTP dialog, and read RecyclerView rows. Tests
 * change the Store under its lock before the app asks for data. Reflection reaches into
 * BaseModel's view list and GeoLocation's geocoder, so tests can check that a screen unregisters
 * and can feed a fixed address.
 */
package com.priteria.multifacility.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.RemoteModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.AutoUnLinkedHospitalFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkLoginIdWithMRNFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkPreferredHospitalFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkedFacilityListFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferencesFragment;
import com.priteria.multifacility.android.utils.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import mxserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppRun {

    /**
     * The Store record whose links and preferred facility the tests read and change, found by its
     * email on every call, so each read sees the Store's current state.
     */
    private Store.User asha() {
        return server.getStore().user("asha.verma@example.com");
    }

    /** The card or row (the list's child) that shows the text. */
    private View row(String text) throws Exception {
        View view = waitForText(text, false);
        // Climbs from the view showing the text up to the RecyclerView's direct child, so clicks
        // and findViewById act on the whole row; the text must sit inside a RecyclerView for the
        // loop to end.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The time the app's double-tap guards want between an answer and the next tap. */
    private void pause() {
        // Moves only the main looper's clock on by 1600 ms and runs what falls due, with no real
        // waiting; calling it before a tap that follows an answer keeps the tap from being dropped
        // as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private void openLinkedFacilities() throws Exception {
        // Each waitForScreen makes sure the next click lands on the screen that is actually
        // showing, not on one still being replaced.
        openDrawerItem(R.id.nav_Preferences);
        waitForScreen(PreferencesFragment.class);
        activity.findViewById(R.id.linked_facilities).performClick();
        waitForScreen(LinkedFacilityListFragment.class);
    }

    private Dialog waitForOtpDialog() throws Exception {
        // Polls until the newest dialog is showing and holds the OTP field, which tells the OTP
        // dialog apart from an earlier alert; the same dialog is then returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.otp_edit_text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.otp_edit_text)).setText(otp);
        // Callers pause first, because the verify tap usually follows a server answer and would
        // otherwise be ignored by the double-tap guard.
        dialog.findViewById(R.id.otpVerifyBt).performClick();
    }

    /** The names on the search screen's cards, in order. */
    private List<String> cards() {
        // Reads only the children the RecyclerView has laid out, so the list is in screen order,
        // and a card scrolled off screen would be missing.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hospital_list_recycler_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.hospitalNameTextView)).getText().toString());
        }
        return names;
    }

    private void openSearch() throws Exception {
        openLinkedFacilities();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Fires the toolbar's add action directly by its id, the way tapping its icon would.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_hospital, 0);
        waitForScreen(PreferenceSelectFacilityFragment.class);
    }

    private void searchBengaluru() throws Exception {
        openSearch();
        // State must be picked before city: the city picker's choices are only checked after a
        // state is set.
        field(R.id.state_FLET).performClick();
        waitForText("Karnataka", true).performClick();
        field(R.id.city_FLET).performClick();
        waitForText("Bengaluru", true).performClick();
        // Waiting for a card of that city means callers start with the search results loaded.
        waitForText("Greenfield Hospital", false);
    }

    private RemoteModel remoteModel() {
        // The app singleton's shared RemoteModel, whose per-request models the leave-screen tests
        // inspect.
        return AppController.getInstance().getModelFacade().getRemoteModel();
    }

    /** Whether the model would still tell the view of its next answer. */
    private boolean registered(BaseModel model, Object view) throws Exception {
        // BaseModel's views list is private, so reflection reads it; a fragment still in it after
        // leaving would be told of the answer that comes in later.
        Field views = BaseModel.class.getDeclaredField("views");
        views.setAccessible(true);
        return ((List<?>) views.get(model)).contains(view);
    }

    /** Goes back from the current screen at once, before any answer the screen waits for comes in. */
    private Fragment leaveScreen() {
        Fragment left = screen();
        // onBackPressed only schedules the fragment change; running pending transactions makes it
        // take effect now, before the looper can deliver the awaited answer.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Proves the screen really left, so the registration check that follows tests a detached
        // fragment.
        assertFalse(left.isAdded());
        return left;
    }

    /** Links Greenfield (a facility with no logo) to Asha beside Lakeview. */
    private void linkGreenfield() {
        // The lock keeps the server from reading the links list while it changes.
        synchronized (server.getStore()) {
            Store.Link link = new Store.Link();
            link.userFacilityLinkID = 2;
            link.facilityGUID = "FAC-BLR-002";
            link.mrn = "GF-55310";
            link.mobileNumber = "9876500001";
            link.status = "VERIFIED";
            asha().links.add(link);
        }
    }

    /**
     * A row holder is bound to a facility with a logo and, before that logo has come, bound again
     * to a facility with a letter badge, as a fast scroll does; the badge must stay.
     */
    private void assertReboundRowKeepsItsBadge(RecyclerView list, String logoName, String badgeName) throws Exception {
        // Positions come from rows already on screen; a fresh holder is then made outside the list
        // so the test controls both binds itself.
        int logoPosition = list.getChildAdapterPosition(row(logoName));
        int badgePosition = list.getChildAdapterPosition(row(badgeName));
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(logoPosition));
        adapter.bindViewHolder(holder, logoPosition);
        // Binding to the logo facility starts its logo load; rebinding at once to the badge
        // facility mimics a recycled holder during a fast scroll.
        adapter.bindViewHolder(holder, badgePosition);
        ImageView logo = (ImageView) holder.itemView.findViewById(R.id.hospital_logo);
        Drawable badge = logo.getDrawable();
        // Right after the rebind the image must already be the letter badge, not a bitmap.
        assertFalse(badge instanceof BitmapDrawable);
        // time for the first logo's answer to come in
        long end = System.currentTimeMillis() + 2000;
        // Real time is used because the logo may load off the main thread; for two seconds the
        // looper is drained every 20 ms, so a late logo answer would be delivered.
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // assertSame rather than a type check: any new drawable set by the late answer, even
        // another badge, fails the test.
        assertSame(badge, logo.getDrawable());
    }

    @Test
    public void preferencesLeadToLinkedAndPreferredFacilities() throws Exception {
        signInAsha();
        openLinkedFacilities();
        assertEquals("Linked facilities", activity.getSupportActionBar().getTitle());
        openDrawerItem(R.id.nav_Preferences);
        waitForScreen(PreferencesFragment.class);
        activity.findViewById(R.id.preferred_facility).performClick();
        waitForScreen(LinkPreferredHospitalFragment.class);
        assertEquals("Preferred facility", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void linkedFacilitiesComeFromTheStandIn() throws Exception {
        signInAsha();
        openLinkedFacilities();
        final View row = row("Lakeview Diagnostics");
        // The row wraps the MRN in the "MRN- [ … ]" text and shows the mobile number as the Store
        // holds it.
        assertEquals("MRN- [ LV-10021 ]", ((TextView) row.findViewById(R.id.hospitalMRNNoTypeTextView)).getText().toString());
        assertEquals("9876500001", ((TextView) row.findViewById(R.id.mobileNoTextView)).getText().toString());
        // the logo comes from the stand-in
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The logo counts as loaded only once a BitmapDrawable holds a bitmap, since the
                // letter badge is a different kind of drawable.
                Drawable logo = ((ImageView) row.findViewById(R.id.hospital_logo)).getDrawable();
                return logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap() != null;
            }
        });

        // a row opens the MRN update of its facility
        row.performClick();
        // Tapping a linked row opens the link screen, headed with the facility name and filled
        // with that link's MRN and mobile.
        waitForScreen(LinkLoginIdWithMRNFragment.class);
        assertEquals(activity.getString(R.string.linkLoginIdActivity, "Lakeview Diagnostics"),
                ((TextView) activity.findViewById(R.id.linkLoginINMRNHeader)).getText().toString());
        assertEquals("LV-10021", field(R.id.hospital_MRN_LIWMET).getText().toString());
        assertEquals("9876500001", field(R.id.hospital_MOBILE_LIWMET).getText().toString());
        pause();
        // Linking an MRN that is already linked is refused with the already-enrolled toast.
        activity.findViewById(R.id.link_LIWMET).performClick();
        waitForToast(activity.getString(R.string.hospital_already_enrolled));
    }

    @Test
    public void anEmptyLinkedListShowsItsPanelAndRetryReloads() throws Exception {
        signInAsha();
        // The links are copied before clearing, so the same records can be put back for the retry;
        // both changes hold the Store's lock.
        final List<Store.Link> links = new ArrayList<Store.Link>(asha().links);
        synchronized (server.getStore()) {
            asha().links.clear();
        }
        openLinkedFacilities();
        // An empty answer shows the retry panel with the no-data message instead of an empty list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.linearlayout_retry).isShown();
            }
        });
        assertEquals(activity.getString(R.string.msg_no_data_found),
                ((TextView) activity.findViewById(R.id.txt_message)).getText().toString());
        synchronized (server.getStore()) {
            asha().links.addAll(links);
        }
        // Retry asks again; the row showing and the panel going GONE prove the second answer
        // replaced the panel.
        activity.findViewById(R.id.btn_retry).performClick();
        row("Lakeview Diagnostics");
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_retry).getVisibility());
    }

    @Test
    public void searchByStateAndCityListsTheCityFacilities() throws Exception {
        signInAsha();
        searchBengaluru();
        assertEquals("Karnataka", field(R.id.state_FLET).getText().toString());
        assertEquals("Bengaluru", field(R.id.city_FLET).getText().toString());
        // Cards are in the order the server lists the city's facilities; the same rebind badge
        // check then runs on the search adapter.
        assertEquals(Arrays.asList("Lakeview Diagnostics", "Greenfield Hospital"), cards());
        assertReboundRowKeepsItsBadge((RecyclerView) activity.findViewById(R.id.hospital_list_recycler_view),
                "Lakeview Diagnostics", "Greenfield Hospital");
    }

    @Test
    public void searchNearMeListsTheNearestFirst() throws Exception {
        signInAsha();
        // The granted permission and an enabled GPS provider with a last known location let the
        // app read a position without a real fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5362);
        here.setLongitude(73.9130);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.getDefault());
        address.setAdminArea("Maharashtra");
        address.setLocality("Pune");
        address.setLatitude(here.getLatitude());
        address.setLongitude(here.getLongitude());
        // GeoLocation's singleton keeps its own Geocoder in a private field; shadowing that
        // instance makes reverse geocoding return this address, whose state and city the screen
        // then fills in.
        Field geocoder = GeoLocation.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(GeoLocation.getInstance())).setFromLocation(Arrays.asList(address));

        openSearch();
        activity.findViewById(R.id.current_location_img).performClick();
        View riverside = row("Riverside Hospital");
        // The nearest facility shows its distance as "2 km" and comes first, ahead of the farther
        // one.
        assertEquals("2 km", ((TextView) riverside.findViewById(R.id.distance_facility_tv)).getText().toString());
        assertEquals("Riverside Hospital", cards().get(0));
        assertEquals("Harbour Health", cards().get(1));
        assertEquals("Maharashtra", field(R.id.state_FLET).getText().toString());
        assertEquals("Pune", field(R.id.city_FLET).getText().toString());
    }

    @Test
    public void anMrnIsLinkedWithTheOtpFromTheStandIn() throws Exception {
        signInAsha();
        searchBengaluru();
        row("Greenfield Hospital").performClick();
        waitForScreen(LinkLoginIdWithMRNFragment.class);
        assertEquals("9876500001", field(R.id.hospital_MOBILE_LIWMET).getText().toString());

        pause();
        // A wrong MRN is refused before any OTP is sent.
        field(R.id.hospital_MRN_LIWMET).setText("GF-99999");
        activity.findViewById(R.id.link_LIWMET).performClick();
        waitForToast(activity.getString(R.string.invalid_mrn));

        pause();
        field(R.id.hospital_MRN_LIWMET).setText("GF-55310");
        // The right MRN with a different mobile number is refused as not matching the registered
        // number.
        field(R.id.hospital_MOBILE_LIWMET).setText("9876500009");
        activity.findViewById(R.id.link_LIWMET).performClick();
        waitForToast(activity.getString(R.string.registered_mobileno_not_matching));

        pause();
        field(R.id.hospital_MOBILE_LIWMET).setText("9876500001");
        activity.findViewById(R.id.link_LIWMET).performClick();
        // Only a matching MRN and mobile send an OTP; the code is then read from the Store, which
        // records the last one sent for that number.
        Dialog otpDialog = waitForOtpDialog();
        assertEquals("9876500001", ((TextView) otpDialog.findViewById(R.id.OTPMobileNumber)).getText().toString());
        String otp = server.getStore().lastOtp("9876500001");
        assertNotNull(otp);

        pause();
        // Sends whichever of the two fixed strings differs from the real code, so this entry is
        // always wrong; a failed OTP must add no link.
        enterOtp(otpDialog, otp.equals("000000") ? "111111" : "000000");
        waitForToast("INVALID OTP ");
        assertEquals(1, asha().links.size());

        pause();
        // The right code links the facility and returns to the linked list; the new link holds the
        // MRN that was typed.
        enterOtp(otpDialog, otp);
        waitForScreen(LinkedFacilityListFragment.class);
        // The linked list names the facility differently from the search card, so the row is
        // looked up by its linked-list name.
        row("Greenfield Multispeciality Hospital");
        assertEquals(2, asha().links.size());
        assertEquals("GF-55310", asha().links.get(1).mrn);
        assertOneRequestQueue();
    }

    /** Takes the dashboard's offer to link the facilities that hold Asha's mobile number. */
    private void openUnlinkedFacilities() throws Exception {
        // The offer comes as an AlertDialog after sign-in; its positive button opens the
        // unlinked-facilities screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(AutoUnLinkedHospitalFragment.class);
    }

    @Test
    public void twoUnlinkedFacilitiesAreLinkedWithOneOtp() throws Exception {
        signInAsha();
        openUnlinkedFacilities();
        assertReboundRowKeepsItsBadge((RecyclerView) activity.findViewById(R.id.unLinked_facility_list_recycler_view),
                "Chamundi Labs", "Greenfield Hospital");
        // Linking with nothing ticked only shows a toast, read at once because no server call is
        // awaited.
        activity.findViewById(R.id.btn_link).performClick();
        assertEquals(activity.getString(R.string.select_facility), ShadowToast.getTextOfLatestToast());

        ((CheckBox) row("Greenfield Hospital").findViewById(R.id.preferred_hospital_rd)).performClick();
        ((CheckBox) row("Chamundi Labs").findViewById(R.id.preferred_hospital_rd)).performClick();
        pause();
        activity.findViewById(R.id.btn_link).performClick();
        Dialog otpDialog = waitForOtpDialog();
        String otp = server.getStore().lastOtp("9876500001");
        pause();
        enterOtp(otpDialog, otp.equals("000000") ? "111111" : "000000");
        waitForToast("INVALID OTP");
        // A wrong code keeps the OTP dialog open, so the next entry can be typed into the same
        // dialog.
        assertTrue(otpDialog.isShowing());
        assertEquals(1, asha().links.size());

        pause();
        enterOtp(otpDialog, otp);
        waitForScreen(DashboardFragment.class);
        // Both ticked facilities are linked by the one right code, next to the existing link, and
        // the Store's SMS log shows a single OTP was sent.
        assertEquals(3, asha().links.size());
        assertEquals(1, server.getStore().smsLog.size());
        assertOneRequestQueue();
    }

    @Test
    public void leavingTheUnlinkedScreenWithAnOtpRequestPendingLeavesNoViewOnTheModel() throws Exception {
        signInAsha();
        openUnlinkedFacilities();
        ((CheckBox) row("Greenfield Hospital").findViewById(R.id.preferred_hospital_rd)).performClick();
        pause();
        // Link is tapped and the screen left straight away, while the OTP request is still
        // pending.
        activity.findViewById(R.id.btn_link).performClick();
        // The left fragment must already be gone from the auto-link model's views.
        assertFalse(registered(remoteModel().getAutoLinkLoginIDFacilityModel(), leaveScreen()));
    }

    @Test
    public void leavingTheSearchOrLinkScreenWithARequestPendingLeavesNoViewOnTheModel() throws Exception {
        signInAsha();
        searchBengaluru();
        field(R.id.city_FLET).performClick();
        waitForText("Bengaluru", true).performClick();
        // the city's facilities are asked for again, and the user goes back before they come
        assertFalse(registered(remoteModel().getFacilityLocationModel(), leaveScreen()));
        // Going back from the search screen lands on the linked list.
        waitForScreen(LinkedFacilityListFragment.class);

        row("Lakeview Diagnostics").performClick();
        waitForScreen(LinkLoginIdWithMRNFragment.class);
        pause();
        // The same check for the link request: tap link, leave at once, then look at the link
        // model's views.
        activity.findViewById(R.id.link_LIWMET).performClick();
        assertFalse(registered(remoteModel().getLinkLoginIDFacilityModel(), leaveScreen()));
    }

    @Test
    public void reboundLinkedRowsKeepTheirLetterBadge() throws Exception {
        signInAsha();
        // Adds a facility with no logo, so both the linked list and the preferred list hold a logo
        // row and a badge row for the rebind check.
        linkGreenfield();
        openLinkedFacilities();
        assertReboundRowKeepsItsBadge((RecyclerView) activity.findViewById(R.id.facility_list_recycler_view),
                "Lakeview Diagnostics", "Greenfield Multispeciality Hospital");

        openDrawerItem(R.id.nav_Preferences);
        waitForScreen(PreferencesFragment.class);
        activity.findViewById(R.id.preferred_facility).performClick();
        waitForScreen(LinkPreferredHospitalFragment.class);
        assertReboundRowKeepsItsBadge((RecyclerView) activity.findViewById(R.id.facility_list_recycler_view),
                "Lakeview Diagnostics", "Greenfield Multispeciality Hospital");
    }

    @Test
    public void aFacilityIsMadePreferredOnTheStandIn() throws Exception {
        signInAsha();
        // A second link is added under the Store's lock, so the preferred list offers two
        // facilities to choose between.
        synchronized (server.getStore()) {
            Store.Link link = new Store.Link();
            link.userFacilityLinkID = 2;
            link.facilityGUID = "FAC-MYS-001";
            link.mrn = "CC-7781";
            link.mobileNumber = "9876500001";
            link.status = "VERIFIED";
            asha().links.add(link);
        }
        openDrawerItem(R.id.nav_Preferences);
        waitForScreen(PreferencesFragment.class);
        activity.findViewById(R.id.preferred_facility).performClick();
        waitForScreen(LinkPreferredHospitalFragment.class);
        CheckBox lakeview = (CheckBox) row("Lakeview Diagnostics").findViewById(R.id.preferred_hospital_rd);
        // The first link starts out as the preferred one.
        assertTrue(lakeview.isChecked());
        ((CheckBox) row("Chamundi Clinic and Labs").findViewById(R.id.preferred_hospital_rd)).performClick();
        // kept at once, before the server's answer
        assertEquals("FAC-MYS-001", localModel().getPreferredFacilityId());
        // Then waits for the server's answer to set the preferred name; after it, the local ID,
        // the Store's preferred GUID and the checkboxes all agree, with only the new choice
        // checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Chamundi Clinic and Labs".equals(AppController.getInstance().getModelFacade().getLocalModel().getPreferredHospitalName());
            }
        });
        assertEquals("FAC-MYS-001", localModel().getPreferredFacilityId());
        assertEquals("FAC-MYS-001", asha().preferredFacilityGUID);
        assertEquals("Chamundi Clinic and Labs", AppController.getInstance().getModelFacade().getLocalModel().getPreferredHospitalName());
        assertTrue(((CheckBox) row("Chamundi Clinic and Labs").findViewById(R.id.preferred_hospital_rd)).isChecked());
        assertFalse(((CheckBox) row("Lakeview Diagnostics").findViewById(R.id.preferred_hospital_rd)).isChecked());
    }
}
