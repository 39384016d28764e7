/*
 * Robolectric tests walk the diagnostic order flow and then check what the fake server's store
 * holds. The flow runs through the facility list, the tests, optional MRN linking by OTP, the
 * pick-up place, the date and time, the payment mode, and the order-raised dialog. Every test
 * starts with openFacilities, which gives the two Bengaluru facilities a minimum pick-up lead
 * before signing in, so the earliest pick-up time is fixed relative to the clock. Geocoding goes
 * through the PlaceGeocoder shadow, whose static fields geocodeTo sets before each pick-up check.
 * The step methods assert the screens on the way, and the helpers wait on views, dialogs and
 * toasts that appear asynchronously.
 */
package com.priteria.multifacility.android;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DIagnosticOrderLinkLoginIdWithMRNFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.EditPickUpLocationFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.OrderInvestigationsFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SamplePickUpDateTimeFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SamplePickUpLocationFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SelectPaymentModeFragment;
import com.priteria.multifacility.android.modules.myOrders.fragments.MyOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import mxserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderCreateTest.PlaceGeocoder.class)
public class OrderCreateTest extends AppRun {

    /**
     * The login id under which the store keeps Asha's user record, links and orders.
     */
    private static final String ASHA = "asha.verma@example.com";

    @Test
    public void cashOrderIsRaisedAndStored() throws Exception {
        openLakeviewTests();
        // Searching narrows the tests to one, and the empty query on the next line restores all
        // five.
        searchTests("lipid", 1);
        assertEquals("Lipid Profile", ((TextView) row(R.id.my_order_investigation_recycler_view, 0)
                .findViewById(R.id.orderItemNameLi)).getText().toString());
        searchTests("", 5);
        // The two picked tests are the stored Complete Blood Count, 350, and Lipid Profile, 800,
        // which make the 1150 sub-total; adding the 100 collection charge gives 1250.
        pickTestsAndCheckout(0, 1);
        confirmProfilePlace();
        // The time is read before the date is changed, so it holds the default earliest time,
        // which is later compared with the stored pick-up time.
        String time = text(R.id.pickUpTimeET);
        String tomorrow = pickTomorrow();
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        waitForScreen(SelectPaymentModeFragment.class);
        assertEquals("1150", text(R.id.payment_sub_total));
        assertEquals("100", text(R.id.collection_charges_tv));
        assertEquals("1250", text(R.id.payment_total_amount));

        activity.findViewById(R.id.paymentPayBtLy).performClick();
        // Order numbers continue after the two seeded orders, so the new order is 1003.
        Dialog raised = waitForDialog(R.id.order_id_value_tv);
        assertEquals("Pathology test order #1003 has been raised",
                ((TextView) raised.findViewById(R.id.order_id_value_tv)).getText().toString());
        raised.findViewById(R.id.paymentOkBt).performClick();
        waitForScreen(MyOrderFragment.class);

        Store.Order order = server.getStore().order(1003);
        assertEquals("COLLECTION_PENDING", order.status);
        assertEquals("CASH", order.paymentMode);
        assertEquals("FAC-BLR-001", order.facilityGUID);
        assertEquals("LV-10021", order.mrn);
        assertEquals(1250, order.totalAmount.intValue());
        List<String> lines = new ArrayList<String>();
        for (Store.LineItem item : order.lineItems) {
            lines.add(item.lineItemName + " " + item.lineItemAmount);
        }
        // Line items are sorted first, because the order in which they are stored is not what is
        // being checked.
        Collections.sort(lines);
        assertEquals("[COLLECTION CHARGES 100, Complete Blood Count 350, Lipid Profile 800]", lines.toString());
        assertEquals("14 2nd Cross HAL 2nd Stage, Indiranagar, Bengaluru, 560038", order.pickup.address + ", "
                + order.pickup.area + ", " + order.pickup.city + ", " + order.pickup.pincode);
        // The screen shows the date as dd-MM-yyyy and the time as hh:mm a, while the store keeps
        // yyyy-MM-dd HH:mm:ss. Parsing both into Dates compares the moment itself rather than the
        // text.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).parse(tomorrow + " " + time),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.pickup.preferredPickupTime));
        assertOneRequestQueue();
    }

    @Test
    public void aPlaceWithNoStateEndsTheNearMeLookupWithAMessage() throws Exception {
        openFacilities();
        // The permission is granted before the click, so the near-me lookup runs without asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9719);
        here.setLongitude(77.6412);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // the place is found, but with no state (administrative area)
        Address place = new Address(Locale.getDefault());
        place.setLatitude(12.9719);
        place.setLongitude(77.6412);
        place.setLocality("Bengaluru");
        PlaceGeocoder.places = Collections.singletonList(place);

        activity.findViewById(R.id.diagnostic_order_current_location_img).performClick();
        waitForToast("Your current location is not available. Please try again.");
        // A failed lookup also closes its progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unlinkedFacilityIsLinkedByOtpThenOrdered() throws Exception {
        openFacilities();
        activity.findViewById(R.id.state_FLET).performClick();
        pickFromListDialog("Karnataka");
        activity.findViewById(R.id.city_FLET).performClick();
        pickFromListDialog("Bengaluru");
        // Row 1 is Greenfield, a facility Asha has no link with yet.
        View greenfield = row(R.id.hospital_list_recycler_view, 1);
        assertEquals("Greenfield Hospital", ((TextView) greenfield.findViewById(R.id.hospitalNameTextView)).getText().toString());
        greenfield.performClick();
        waitForScreen(OrderInvestigationsFragment.class);
        // Checking out at an unlinked facility leads to the link screen instead of the pick-up
        // place, with her mobile number already filled in.
        pickTestsAndCheckout(1);
        waitForScreen(DIagnosticOrderLinkLoginIdWithMRNFragment.class);
        assertEquals("9876500001", text(R.id.hospital_MOBILE_LIWMET));

        EditText mrn = (EditText) activity.findViewById(R.id.hospital_MRN_LIWMET);
        mrn.setText("GF-99999");
        // the user types in the field: it has the focus, which Robolectric leaves to the test to set
        shadowOf(activity).setCurrentFocus(mrn);
        activity.findViewById(R.id.linkMRNBt).performClick();
        // An MRN the store does not know is refused before any OTP is sent.
        waitForToast("The MRN is not valid.");

        mrn.setText("GF-55310");
        activity.findViewById(R.id.linkMRNBt).performClick();
        Dialog otpDialog = waitForDialog(R.id.otp_edit_text);
        ((EditText) otpDialog.findViewById(R.id.otp_edit_text)).setText("000000".equals(lastOtp()) ? "111111" : "000000");
        otpDialog.findViewById(R.id.otpVerifyBt).performClick();
        waitForToast("INVALID OTP ");
        // A wrong OTP saves no link in the store.
        assertNull(linkAt("FAC-BLR-002"));

        ((EditText) otpDialog.findViewById(R.id.otp_edit_text)).setText(lastOtp());
        otpDialog.findViewById(R.id.otpVerifyBt).performClick();
        waitForScreen(SamplePickUpLocationFragment.class);
        Store.Link link = linkAt("FAC-BLR-002");
        assertEquals("GF-55310 9876500001 VERIFIED", link.mrn + " " + link.mobileNumber + " " + link.status);

        // no pick-up range: the profile's city and state are the facility's
        waitForProfile();
        activity.findViewById(R.id.next_bt).performClick();
        waitForDisclaimer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(SamplePickUpDateTimeFragment.class);
        pickTomorrow();
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        waitForScreen(SelectPaymentModeFragment.class);
        // cash is the facility's only payment mode
        assertFalse(activity.findViewById(R.id.rbPaytm).isShown());
        activity.findViewById(R.id.paymentPayBtLy).performClick();
        waitForDialog(R.id.order_id_value_tv);
        // The new order is again 1003, because the store started this test with two orders, and it
        // carries the MRN just linked.
        Store.Order order = server.getStore().order(1003);
        assertEquals("FAC-BLR-002 GF-55310 CASH COLLECTION_PENDING", order.facilityGUID + " " + order.mrn + " "
                + order.paymentMode + " " + order.status);
        assertOneRequestQueue();
    }

    @Test
    public void pickUpPlaceOutsideTheRangeIsRefused() throws Exception {
        openLakeviewTests();
        pickTestsAndCheckout(0);
        waitForProfile();
        // Mysuru, about 130 km from the facility's 10 km range
        geocodeTo(12.2958, 76.6394);
        // Mysuru is about 130 km away, far outside the 10 km range, so Next is refused and the
        // screen stays put.
        activity.findViewById(R.id.next_bt).performClick();
        waitForToast("The pick-up location is outside the facility's pick-up range of 10 km.");
        // With no places returned, the address cannot be located, which gives a different message
        // from the out-of-range one.
        geocodeTo();
        activity.findViewById(R.id.next_bt).performClick();
        waitForToast("The pick-up location could not be found on the map. Please check the address.");
        assertTrue(screen() instanceof SamplePickUpLocationFragment);

        openEditPickUpWithTheProfileAddress();
        ((EditText) activity.findViewById(R.id.pickUp_location_address)).setText("");
        activity.findViewById(R.id.saveBtEditPickUpLoBu).performClick();
        waitForToast("Please enter a pick-up location.");
        assertNotNull(((EditText) activity.findViewById(R.id.pickUp_location_address)).getError());

        ((EditText) activity.findViewById(R.id.pickUp_location_address)).setText("7 Church Street");
        ((EditText) activity.findViewById(R.id.pickUp_location_Area)).setText("Shanthala Nagar");
        ((EditText) activity.findViewById(R.id.pickUp_location_landmark)).setText("Near Museum Road");
        ((EditText) activity.findViewById(R.id.pickUp_location_pincode)).setText("560001");
        // This place is about 4 km from the facility, inside the range, so saving goes on to the
        // disclaimer.
        geocodeTo(12.9752, 77.6050);
        activity.findViewById(R.id.saveBtEditPickUpLoBu).performClick();
        AlertDialog disclaimer = waitForDisclaimer();
        assertTrue(((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString()
                .startsWith("The distance from Lakeview Diagnostics to your pick-up location is about 4km. "));
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(SamplePickUpDateTimeFragment.class);
        // The local model keeps what was typed in the edit form as the order's pick-up place.
        assertEquals("7 Church Street Shanthala Nagar 560001", localModel().getPickUpAddress() + " "
                + localModel().getPickUpArea() + " " + localModel().getPickUpPinCode());
    }

    @Test
    public void timePickerKeepsTheEarliestTimeAndNextChecksTheCollectionHours() throws Exception {
        openLakeviewTests();
        pickTestsAndCheckout(0);
        confirmProfilePlace();
        String earliest = text(R.id.pickUpTimeET);

        // on the date the screen opens with, today, the earliest time bounds the picker
        activity.findViewById(R.id.pickUpTimeIV).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:00 is earlier than the earliest allowed time, so the choice is dropped and the field
        // keeps the earliest time.
        picker.updateTime(8, 0);
        clickPositive(picker);
        assertEquals(earliest, text(R.id.pickUpTimeET));

        pickTomorrow();
        activity.findViewById(R.id.pickUpTimeIV).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // On tomorrow's date the earliest time no longer bounds the picker. So 8 PM is accepted
        // into the field, but Next then refuses it as outside the collection hours.
        picker.updateTime(20, 0);
        clickPositive(picker);
        assertEquals("08:00 PM", text(R.id.pickUpTimeET));
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        assertEquals("Pick up time is not within facility pickup time range", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof SamplePickUpDateTimeFragment);

        // The time text field opens the same picker as the clock icon.
        activity.findViewById(R.id.pickUpTimeET).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(11, 30);
        clickPositive(picker);
        assertEquals("11:30 AM", text(R.id.pickUpTimeET));
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        waitForScreen(SelectPaymentModeFragment.class);
        assertTrue(localModel().getPreferredPickupTime().endsWith(" 11:30:00"));
    }

    @Test
    public void aPickUpTomorrowInTheHoursIsTakenWhenTodaysEarliestIsPastClosing() throws Exception {
        // Lakeview closes at 7 PM; its lead puts today's earliest pick-up at 8 PM or later
        Calendar eightToday = Calendar.getInstance();
        eightToday.set(Calendar.HOUR_OF_DAY, 20);
        eightToday.set(Calendar.MINUTE, 0);
        // Whole minutes from now until 20:00 today, clamped at 0. For example, at 14:30 this is
        // 330; after 20:00 the difference is negative and becomes 0.
        openFacilities(Math.max(0, (int) ((eightToday.getTimeInMillis() - System.currentTimeMillis()) / 60000)));
        openLakeview();
        pickTestsAndCheckout(0);
        confirmProfilePlace();
        // With today's earliest time past closing, the date is moved to tomorrow, where 10:00 lies
        // inside the hours.
        String tomorrow = pickTomorrow();
        activity.findViewById(R.id.pickUpTimeIV).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(10, 0);
        clickPositive(picker);
        assertEquals("10:00 AM", text(R.id.pickUpTimeET));
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        waitForScreen(SelectPaymentModeFragment.class);
        // Converts the date from the screen's dd-MM-yyyy to the model's yyyy-MM-dd before
        // comparing.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd-MM-yyyy").parse(tomorrow)) + " 10:00:00",
                localModel().getPreferredPickupTime());
    }

    @Test
    public void nextWithNoPickUpAddressAsksForOneAndClosesTheProgress() throws Exception {
        openLakeviewTests();
        // the profile cannot be fetched, so the address keeps its not-available text
        server.getStore().user(ASHA).profile = null;
        pickTestsAndCheckout(0);
        waitForScreen(SamplePickUpLocationFragment.class);
        // The failed profile fetch shows the retry panel, which marks the end of the loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.linearlayout_retry).isShown();
            }
        });
        assertEquals("Not available", text(R.id.pick_up_location_address_tv));
        activity.findViewById(R.id.next_bt).performClick();
        waitForToast("Please enter a pick-up location.");
        // The latest dialog is still the progress dialog that Next opened, and it has been closed
        // rather than left showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFacilityThatCannotBeFoundOnTheMapIsNotCalledOutOfRange() throws Exception {
        // no stored coordinates, so the facility's address is looked up, and the map has no answer
        server.getStore().facility("FAC-BLR-001").locationLatitude = 0;
        server.getStore().facility("FAC-BLR-001").locationLongitude = 0;
        openLakeviewTests();
        pickTestsAndCheckout(0);
        waitForProfile();
        // The pick-up place geocodes, so only the facility's own lookup can fail.
        geocodeTo(12.9719, 77.6412);
        // This has to come after geocodeTo, which clears unknown; the facility's address then
        // geocodes to no places.
        PlaceGeocoder.unknown = localModel().getSelectedFacilityAddress();
        activity.findViewById(R.id.next_bt).performClick();
        // A facility missing from the map gives the not-found message, not an out-of-range
        // refusal.
        waitForToast("The pick-up location could not be found on the map. Please check the address.");

        openEditPickUpWithTheProfileAddress();
        // Saving from the edit form runs the same check, and the form stays open.
        activity.findViewById(R.id.saveBtEditPickUpLoBu).performClick();
        waitForToast("The pick-up location could not be found on the map. Please check the address.");
        assertTrue(screen() instanceof EditPickUpLocationFragment);
    }

    @Test
    public void unpaidPaytmOrderEndsAutoCanceled() throws Exception {
        openLakeviewTests();
        pickTestsAndCheckout(2);
        confirmProfilePlace();
        pickTomorrow();
        activity.findViewById(R.id.pick_up_next_bt).performClick();
        waitForScreen(SelectPaymentModeFragment.class);
        // Choosing Paytm changes the pay button's label.
        activity.findViewById(R.id.rbPaytm).performClick();
        assertEquals("Pay now", text(R.id.paymentPayBtTxt));

        activity.findViewById(R.id.paymentPayBtLy).performClick();
        // Paying ends with a failed-transaction toast.
        waitForToast("Payment Transaction Failed ");
        // The progress dialog the payment screen opened is the one the test then waits on to
        // close.
        final Dialog progress = ((SelectPaymentModeFragment) screen()).getmProgressDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // the order was sent again as canceled, and no "order raised" dialog came up
        assertEquals(progress, ShadowDialog.getLatestDialog());
        Store.Order order = server.getStore().order(1003);
        assertEquals("PAYTM AUTO_CANCELED 650", order.paymentMode + " " + order.status + " " + order.totalAmount);
        // The failed transaction's status is stored in the order's payment record.
        assertEquals("TXN_FAILURE", order.payment.get("status").getAsString());
        // Two seeded orders plus this one: sending it again as canceled updated order 1003 instead
        // of adding a fourth order.
        assertEquals(3, server.getStore().orders(ASHA).size());
    }

    @Test
    public void grantingTheLocationPermissionForNearMeDoesNotHoldTheScreen() throws Exception {
        openFacilities();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without the permission, the click asks for fine location only.
        activity.findViewById(R.id.diagnostic_order_current_location_img).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long start = System.currentTimeMillis();
        // the fragment that asked gets the result under its own request code
        screen().onRequestPermissionsResult(request.requestCode & 0xffff, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Handling the granted result must return within a second instead of holding the calling
        // thread.
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    // ---------------------------------------------------------------- steps

    /** The pencil on the pick-up screen, then the edit form filled with Asha's address. */
    private void openEditPickUpWithTheProfileAddress() throws Exception {
        activity.findViewById(R.id.edit_pickup_iv).performClick();
        waitForScreen(EditPickUpLocationFragment.class);
        // The form fills from the profile asynchronously, so the test waits until the address
        // field holds the profile's street.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.pickUp_location_address).equals("14 2nd Cross HAL 2nd Stage");
            }
        });
    }

    /**
     * Signs Asha in and opens the order's facility screen. The earliest pick-up at the Bengaluru
     * facilities is set to tomorrow at about 10:00, so the date and time steps do not depend on the
     * time of day the test runs at.
     */
    private void openFacilities() throws Exception {
        Calendar tenTomorrow = Calendar.getInstance();
        tenTomorrow.add(Calendar.DATE, 1);
        tenTomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tenTomorrow.set(Calendar.MINUTE, 0);
        // Whole minutes until 10:00 tomorrow, truncated. For example, at 15:00 today that is 19
        // hours, or 1140 minutes.
        openFacilities((int) ((tenTomorrow.getTimeInMillis() - System.currentTimeMillis()) / 60000));
    }

    /** Gives the Bengaluru facilities this lead in minutes, then opens the order's facility screen. */
    private void openFacilities(int minimumPickupTime) throws Exception {
        // The lead is written to the store before signing in, so later fetches of these facilities
        // carry it.
        for (String facilityGUID : new String[]{"FAC-BLR-001", "FAC-BLR-002"}) {
            server.getStore().facility(facilityGUID).minimumPickupTime = minimumPickupTime;
        }
        signInAsha();
        openDrawerItem(R.id.nav_CreateDiagnosticsOrder);
        waitForScreen(DiagnosticOrderSelectFacilityFragment.class);
    }

    private void openLakeviewTests() throws Exception {
        openFacilities();
        openLakeview();
    }

    /** Opens the tests of the preferred facility that the facility screen shows. */
    private void openLakeview() throws Exception {
        // Lakeview, the preferred facility, is expected in row 0.
        View lakeview = row(R.id.hospital_list_recycler_view, 0);
        assertEquals("Lakeview Diagnostics", ((TextView) lakeview.findViewById(R.id.hospitalNameTextView)).getText().toString());
        lakeview.performClick();
        waitForScreen(OrderInvestigationsFragment.class);
    }

    /** Types the text in the tests screen's search field; waits for the list to show that many. */
    private void searchTests(String text, final int count) throws Exception {
        // Waiting for row 0 first makes sure the list has loaded before the query filters it.
        row(R.id.my_order_investigation_recycler_view, 0);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_icon).getActionView()).setQuery(text, false);
        final RecyclerView tests = (RecyclerView) activity.findViewById(R.id.my_order_investigation_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tests.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * Clicks each row to add that test, then checks out with all of them.
     */
    private void pickTestsAndCheckout(int... positions) throws Exception {
        for (int position : positions) {
            row(R.id.my_order_investigation_recycler_view, position).performClick();
        }
        activity.findViewById(R.id.checkoutButtonOIBt).performClick();
    }

    private void waitForProfile() throws Exception {
        waitForScreen(SamplePickUpLocationFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile loads after the screen appears, and her name showing marks that the
                // address is in place too.
                return text(R.id.pick_up_location_name_tv).equals("Asha Verma");
            }
        });
    }

    /** Takes the profile's address, about 700 m from the facility, as the pick-up place. */
    private void confirmProfilePlace() throws Exception {
        waitForProfile();
        // This place is about 720 m from Lakeview, the distance the disclaimer below states.
        geocodeTo(12.9719, 77.6412);
        activity.findViewById(R.id.next_bt).performClick();
        AlertDialog disclaimer = waitForDisclaimer();
        assertEquals("The distance from Lakeview Diagnostics to your pick-up location is about 720m. "
                        + "Lakeview Diagnostics will collect the sample at this location. Do you want to continue?",
                ((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(SamplePickUpDateTimeFragment.class);
    }

    /** Picks tomorrow in the date picker; returns it as the screen shows it. */
    private String pickTomorrow() {
        activity.findViewById(R.id.pickUpDateIV).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        clickPositive(picker);
        // The date is expected on screen as dd-MM-yyyy and is returned in that form.
        String shown = new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime());
        assertEquals(shown, text(R.id.pickUpDateET));
        return shown;
    }

    // ---------------------------------------------------------------- helpers

    private String lastOtp() {
        // The store keeps the issued OTPs by mobile number, and this is the number the link screen
        // shows.
        return server.getStore().lastOtp("9876500001");
    }

    /**
     * Returns Asha's link with that facility, or null when she has none.
     */
    private Store.Link linkAt(String facilityGUID) {
        for (Store.Link link : server.getStore().user(ASHA).links) {
            if (link.facilityGUID.equals(facilityGUID)) {
                return link;
            }
        }
        return null;
    }

    /** The item view at the position of the list, once the list shows it. */
    private View row(final int listId, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewHolderForAdapterPosition returns null until the row is bound and laid
                // out, so the test polls for it rather than asserting at once.
                return list.isShown() && list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item with this text in the state or city list dialog. */
    private void pickFromListDialog(final String item) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog's items load asynchronously, so the test waits until the wanted one
                // is bound.
                return itemIn(ShadowDialog.getLatestDialog().findViewById(R.id.spinner_recyclerView), item) != null;
            }
        });
        itemIn(ShadowDialog.getLatestDialog().findViewById(R.id.spinner_recyclerView), item).performClick();
        // Runs the main looper's queued work so the pick takes effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View itemIn(View list, String item) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any text containing the item, ignoring case, so the loop keeps
        // only an exact match; every match is cast to TextView.
        list.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(item)) {
                return view;
            }
        }
        return null;
    }

    private Dialog waitForDialog(final int viewId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The view id tells the wanted dialog apart from a progress dialog that may have
                // come up just before it.
                return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private AlertDialog waitForDisclaimer() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The disclaimer is a support AlertDialog, so the framework picker dialogs do not
                // satisfy this check.
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void clickPositive(android.app.AlertDialog dialog) {
        // The date and time pickers are framework AlertDialogs, and idling the main looper lets
        // the click's listener fill the field before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the geocoder answer every address with this place, or with none. */
    private void geocodeTo(double... latitudeLongitude) {
        List<Address> places = new ArrayList<Address>();
        // Two numbers make one place; any other count, usually none, leaves the list empty, which
        // the flow treats as an address not found.
        if (latitudeLongitude.length == 2) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitudeLongitude[0]);
            address.setLongitude(latitudeLongitude[1]);
            places.add(address);
        }
        PlaceGeocoder.places = places;
        // Clearing unknown stops a name set by an earlier step from failing later lookups.
        PlaceGeocoder.unknown = null;
    }

    /**
     * On SDK 35, Geocoder.getFromLocationName(String, int) goes through the bounded listener form,
     * which Robolectric's ShadowGeocoder leaves to a location service that never answers; this
     * shadow answers it with the places the test sets.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static List<Address> places = Collections.emptyList();
        /** A name that the map does not know. */
        static String unknown;

        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                           double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // Answers at once on the calling thread. Only a name equal to unknown gets no places,
            // which lets the facility's lookup fail while the pick-up place still resolves.
            listener.onGeocode(name.equals(unknown) ? Collections.<Address>emptyList() : places);
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            // The reverse lookup ignores the coordinates and returns whatever places the test set,
            // as the near-me test relies on.
            listener.onGeocode(places);
        }
    }
}
