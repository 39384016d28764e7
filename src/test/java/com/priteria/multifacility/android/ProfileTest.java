/*
 * Robolectric tests for viewing and editing the user profile through the real activity, checking
 * screens against the profile held in the server's Store and reading that Store back after each
 * save. Helpers open My profile, its edit form and the form's contact page, each waiting until its
 * layout is shown, because the data comes in after the screen. Validation tests type bad values,
 * then assert the field's error text, that the form stays open and that the Store is unchanged.
 * The new-account tests walk the first sign-in through the date picker and the confirm dialog.
 */
package com.priteria.multifacility.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;

import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.MyProfileFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import mxserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppRun {

    private Store.Profile ashaProfile() {
        // Read from the Store on every call, so assertions see what the last save wrote.
        return server.getStore().user("asha.verma@example.com").profile;
    }

    private void waitForVisible(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                // A null view counts as not ready, so the wait also covers a layout not yet
                // inflated; isShown also needs every parent visible.
                return view != null && view.isShown();
            }
        });
    }

    /** Opens My profile from the drawer and waits for the profile from the stand-in. */
    private void openMyProfile() throws Exception {
        openDrawerItem(R.id.nav_MyProfile);
        waitForScreen(MyProfileFragment.class);
        // The screen shows before its data, and the profile layout becoming visible marks the
        // profile as loaded.
        waitForVisible(R.id.profile_layout);
    }

    /** My profile's edit menu item, then the form filled from the stand-in. */
    private void openUpdateProfile() throws Exception {
        openMyProfile();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item has that id, so the test fails early
        // if the edit item was never added.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit_profile, 0));
        waitForScreen(ProfileUpdateFragment.class);
        waitForVisible(R.id.update_profile_scrollview);
    }

    /** More: the stand-in counts the MRNs of the mobile number, and the contact page opens. */
    private void openContactPage() throws Exception {
        activity.findViewById(R.id.myProfileMoreBt).performClick();
        // More first waits for the MRN count, so the contact layout shows only after that answer.
        waitForVisible(R.id.myProfileContactInfoLy);
    }

    /** Clicks the row of the latest dialog's list that shows the text. */
    private void pickInDialog(final String item) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the latest dialog's whole window for the text, and waits first, since
                // the list may fill after the dialog opens.
                return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null;
            }
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        // Waiting for the dialog to close makes sure the pick has been applied before the caller
        // reads the field.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void myProfileShowsTheProfileFromTheStandIn() throws Exception {
        signInAsha();
        openMyProfile();
        assertEquals("My profile", activity.getSupportActionBar().getTitle());
        assertEquals("Asha Verma", text(R.id.my_profile_name_tv));
        assertEquals("Female", text(R.id.my_profile_gender_tv));
        assertEquals("9876500001", text(R.id.my_profile_mobile_tv));
        assertEquals("asha.verma@example.com", text(R.id.my_profile_email_tv));
        assertEquals("14 2nd Cross HAL 2nd Stage Indiranagar Near Metro Station Bengaluru Karnataka 560038",
                text(R.id.my_profile_address_tv));
        // Age depends on today's date, so only the " yrs" suffix is checked.
        assertTrue(text(R.id.my_profile_age_tv).endsWith(" yrs"));
        // the next of kin that the stand-in holds
        assertTrue(activity.findViewById(R.id.my_profile_next_of_kin).isShown());
        assertEquals("Rohan Verma", text(R.id.my_profile_kin_name));
        assertEquals("9876500002", text(R.id.my_profile_kin_mobile));
    }

    @Test
    public void aProfileWithNoMobileNumberStillShows() throws Exception {
        signInAsha();
        synchronized (server.getStore()) {
            // A null mobile number in the Store must show as an empty field, not stop the profile
            // from showing.
            ashaProfile().mobileNumber = null;
        }
        openMyProfile();
        assertEquals("Asha Verma", text(R.id.my_profile_name_tv));
        assertEquals("", text(R.id.my_profile_mobile_tv));
        // idle lets the options menu be built before the edit item is looked up.
        idle();
        assertTrue(menuItem(R.id.action_edit_profile) != null);
    }

    @Test
    public void anUpdateIsSavedAndReadBack() throws Exception {
        signInAsha();
        openUpdateProfile();
        assertEquals("Asha Verma", field(R.id.full_name_UPFET).getText().toString());
        assertEquals("1988-04-12", field(R.id.date_of_birth_UPFET).getText().toString());
        field(R.id.full_name_UPFET).setText("Asha R Verma");
        field(R.id.alt_mobile_no_UPFET).setText("9876500002");
        openContactPage();
        field(R.id.address_UPFET).setText("22 5th Main");
        activity.findViewById(R.id.myProfileSaveBt).performClick();
        waitForScreen(DashboardFragment.class);

        Store.Profile saved = ashaProfile();
        assertEquals("Asha R Verma", saved.fullName);
        // The alternate number is typed as text and saved as a Long.
        assertEquals(Long.valueOf(9876500002L), saved.altMobileNumber);
        assertEquals("22 5th Main", saved.address);
        // Fields left untouched keep the values the Store already held.
        assertEquals("1988-04-12", saved.dateOfBirth);
        assertEquals("Karnataka", saved.state);

        openMyProfile();
        assertEquals("Asha R Verma", text(R.id.my_profile_name_tv));
        // With both numbers set, they show joined by a bar with two spaces on each side.
        assertEquals("9876500001  |  9876500002", text(R.id.my_profile_mobile_tv));
        assertOneRequestQueue();
    }

    @Test
    public void numbersWithSpacesAreRefusedInsteadOfSaved() throws Exception {
        signInAsha();
        openUpdateProfile();
        // the save reads both numbers as digits: a number typed with a space is refused on the form
        field(R.id.mobile_no_UPFET).setText("98765 00001");
        // Done checks the main mobile field and puts the mobile error on it.
        activity.findViewById(R.id.myProfileDoneBt).performClick();
        assertEquals(activity.getString(R.string.error_mobile), field(R.id.mobile_no_UPFET).getError().toString());

        field(R.id.mobile_no_UPFET).setText("9876500001");
        field(R.id.alt_mobile_no_UPFET).setText("98765 00002");
        // More checks the alternate number and uses the 10-digit message for it.
        activity.findViewById(R.id.myProfileMoreBt).performClick();
        assertEquals(activity.getString(R.string.error_10_digit_mobile), field(R.id.alt_mobile_no_UPFET).getError().toString());
        idle();
        assertTrue(screen() instanceof ProfileUpdateFragment);
        // The alternate number stays 0 in the Store, showing the refused form saved nothing.
        assertEquals(Long.valueOf(0L), ashaProfile().altMobileNumber);
    }

    @Test
    public void contactChecksStopTheSave() throws Exception {
        signInAsha();
        openUpdateProfile();
        openContactPage();
        // an empty landmark is allowed, and the checks go on to the pincode
        field(R.id.landmark_UPFET).setText("");
        field(R.id.pincode_UPFET).setText("");
        activity.findViewById(R.id.myProfileSaveBt).performClick();
        // The empty pincode stops the save with the pincode error.
        assertEquals(activity.getString(R.string.error_pincode), field(R.id.pincode_UPFET).getError().toString());

        field(R.id.pincode_UPFET).setText("560038");
        field(R.id.area_UPFET).setText("Indira#nagar");
        activity.findViewById(R.id.myProfileSaveBt).performClick();
        // A '#' in the area is refused as a special character.
        assertEquals(activity.getString(R.string.error_no_special), field(R.id.area_UPFET).getError().toString());
        // Drains the looper, so any screen change a refused save had queued would have happened
        // before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ProfileUpdateFragment);
        // The landmark still holds its stored value, so the emptied landmark was never saved.
        assertEquals("Near Metro Station", ashaProfile().landmark);
    }

    @Test
    public void stateAndCityPickersFillTheirFields() throws Exception {
        signInAsha();
        openUpdateProfile();
        openContactPage();
        field(R.id.state_UPFET).performClick();
        pickInDialog("Kerala");
        assertEquals("Kerala", field(R.id.state_UPFET).getText().toString());
        // Picking a state empties the city field, so a city must be picked again for the new
        // state.
        assertEquals("", field(R.id.city_UPFET).getText().toString());
        field(R.id.city_UPFET).performClick();
        pickInDialog("Kochi");
        assertEquals("Kochi", field(R.id.city_UPFET).getText().toString());
    }

    @Test
    public void skipOnANewAccountsUntouchedProfileReachesTheDashboard() throws Exception {
        // A new account lands on the update form straight after sign-in.
        signIn("new.user@example.com", ProfileUpdateFragment.class);
        waitForVisible(R.id.update_profile_scrollview);
        activity.findViewById(R.id.skip_button_PUFB).performClick();
        waitForScreen(DashboardFragment.class);
        // Skip still saves a profile for the account, with mobile number 0.
        assertEquals(Long.valueOf(0L), server.getStore().user("new.user@example.com").profile.mobileNumber);
    }

    @Test
    public void firstSignInAsksForTheProfileThenTheDashboard() throws Exception {
        signIn("new.user@example.com", ProfileUpdateFragment.class);
        waitForVisible(R.id.update_profile_scrollview);

        // with no birth date yet, the picker opens thirty years back, in this month
        field(R.id.date_of_birth_UPFET).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so MONTH is compared as is with the picker's month.
        assertEquals(now.get(Calendar.YEAR) - 30, picker.getYear());
        assertEquals(now.get(Calendar.MONTH), picker.getMonth());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).onClick(null, DialogInterface.BUTTON_POSITIVE);

        field(R.id.full_name_UPFET).setText("Neel Shah");
        // A 5-digit number fails the 10-digit check before any request is made.
        field(R.id.mobile_no_UPFET).setText("98765");
        activity.findViewById(R.id.myProfileDoneBt).performClick();
        assertEquals(activity.getString(R.string.error_10_digit_mobile), field(R.id.mobile_no_UPFET).getError().toString());

        // no facility holds an MRN for this number: the app asks to confirm it, and No saves
        field(R.id.mobile_no_UPFET).setText("9000000001");
        activity.findViewById(R.id.myProfileDoneBt).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        // Nothing is saved while the confirm dialog is open; the profile is still null.
        assertNull(server.getStore().user("new.user@example.com").profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForScreen(DashboardFragment.class);
        Store.Profile saved = server.getStore().user("new.user@example.com").profile;
        assertEquals("Neel Shah", saved.fullName);
        assertEquals(Long.valueOf(9000000001L), saved.mobileNumber);
        // The saved date is yyyy-MM-dd, and Calendar's 0-based month needs +1: a default pick on
        // day 5 of the fourth month, thirty years back from a 2030 clock, is saved as
        // "2000-04-05".
        assertEquals(String.format("%04d-%02d-%02d", now.get(Calendar.YEAR) - 30, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), saved.dateOfBirth);
    }
}
