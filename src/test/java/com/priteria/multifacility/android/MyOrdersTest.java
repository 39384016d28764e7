/*
 * Robolectric tests drive the My orders list, its search, and the order details and cancel screens
 * as the signed-in user. They check the rows shown and the orders held by the fake server's store.
 * Each test signs in through the base class and may seed or change store data. It then opens
 * screens and waits on condition helpers until the UI matches. openMyOrders and openOrder are the
 * shared steps: openOrder reuses the list when it is already on screen, and it returns only once
 * the details' progress bar is gone.
 */
package com.priteria.multifacility.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.priteria.multifacility.android.modules.myOrders.fragments.MyOrderFragment;
import com.priteria.multifacility.android.modules.myOrders.fragments.OrderDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mxserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends AppRun {

    @Test
    public void listLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
        signInAsha();
        // ten more orders after the two seeded ones: twelve, two pages; the newest is at a
        // facility without a logo
        synchronized (server.getStore()) {
            // Adds orders 2001 to 2010, which with the two seeded orders makes twelve, so the
            // first load of ten rows stops short of the seeded ones.
            for (int i = 1; i <= 10; i++) {
                Store.Order order = new Store.Order();
                order.txnHeaderID = 2000 + i;
                order.loginID = "asha.verma@example.com";
                order.mrn = "LV-10021";
                order.txnDate = String.format("%02d-04-2025 09:00:00", i);
                order.status = "COMPLETED";
                // Only the tenth added order, DO2010, goes to the second facility; it is the order
                // asserted in row 0 below.
                order.facilityGUID = i == 10 ? "FAC-BLR-002" : "FAC-BLR-001";
                order.serialNumberToken = "DO" + order.txnHeaderID;
                order.paymentMode = "PAYTM";
                server.getStore().orders.add(order);
            }
        }
        // Waits for ten rows only, because the seeded orders arrive with the second page.
        RecyclerView list = openMyOrders(10);
        assertEquals("Order # DO2010", text(list, 0, R.id.orderNoTextView));
        assertEquals("Greenfield Hospital", text(list, 0, R.id.orderNameTextView));
        // A facility with no logo gets a generated TextDrawable placeholder instead of a loaded
        // image.
        assertTrue(((ImageView) row(list, 0).findViewById(R.id.facilityLogo)).getDrawable() instanceof TextDrawable);

        // Scrolling to the last row of the first page is what makes the list ask for the next
        // page, and waitForRows then holds until all twelve rows are there.
        list.scrollToPosition(9);
        waitForRows(list, 12);
        // Row 11 has to be scrolled into view and laid out before row() can hand back its view.
        list.scrollToPosition(11);
        idle();
        assertEquals("Order # DO1001", text(list, 11, R.id.orderNoTextView));
        assertEquals("COLLECTION PENDING", text(list, 11, R.id.orderStatusTextView));
        // The status text is coloured by status, and a pending collection uses the
        // status_collection_pending colour.
        assertEquals(ContextCompat.getColor(activity, R.color.status_collection_pending),
                ((TextView) row(list, 11).findViewById(R.id.orderStatusTextView)).getCurrentTextColor());
        assertEquals("Lakeview Diagnostics", text(list, 11, R.id.orderNameTextView));
        assertEquals("02 Jun", text(list, 11, R.id.orderDateTextView));
        final ImageView logo = (ImageView) row(list, 11).findViewById(R.id.facilityLogo);
        // The logo image is fetched asynchronously, so the test waits for the placeholder to be
        // replaced by a bitmap instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void searchByOrderIdThenCloseTheSearch() throws Exception {
        signInAsha();
        RecyclerView list = openMyOrders(2);
        // With the default field, order id, the query matches just one of the two seeded orders.
        search("DO1002");
        waitForRows(list, 1);
        assertEquals("Order # DO1002", text(list, 0, R.id.orderNoTextView));
        assertEquals("COMPLETED", text(list, 0, R.id.orderStatusTextView));

        // the close button first clears the text, then closes the search: all orders again
        searchView().findViewById(R.id.search_close_btn).performClick();
        // The first click only empties the query, so a second click is needed to close the search
        // and bring back both rows.
        searchView().findViewById(R.id.search_close_btn).performClick();
        waitForRows(list, 2);
    }

    @Test
    public void searchOnTheFieldPickedInTheDialog() throws Exception {
        signInAsha();
        RecyclerView list = openMyOrders(2);
        // Calls the same menu callback the toolbar's filter item would, which opens the dialog for
        // choosing the search field.
        screen().onOptionsItemSelected(menuItem(R.id.filter_outline));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Order id is the field chosen before the user changes anything.
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.radio_order_id)).isChecked());
        dialog.findViewById(R.id.radio_facility_name).performClick();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a facility where she has no orders: the message panel instead of the list
        search("greenfield");
        // The empty result is shown asynchronously through the retry panel, so the test waits for
        // that panel to become visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.linearlayout_retry).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No data found.", ((TextView) activity.findViewById(R.id.txt_message)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // Lower-case queries still match the facility names, and both seeded orders are at
        // Lakeview, so both rows come back.
        search("lakeview");
        waitForRows(list, 2);
    }

    @Test
    public void detailsOfAnOrder() throws Exception {
        signInAsha();
        // Row 1 is DO1001, the cash order that is still pending collection.
        openOrder(1);
        assertEquals("ORDER # DO1001", text(R.id.order_details_order_no_TV));
        assertEquals("(COLLECTION PENDING)", text(R.id.order_details_status_TV));
        assertEquals("Lakeview Diagnostics", text(R.id.order_details_hospital_name_TV));
        assertEquals("221, Lakeview Plaza 100 Feet Road, Indiranagar Bengaluru Karnataka", text(R.id.order_details_hospital_address));
        assertEquals("080-41000001", text(R.id.order_details_hospital_contactNo));
        assertEquals("CASH", text(R.id.order_details_payment_type));
        assertEquals("1250", text(R.id.order_details_total_amount_TV));
        assertEquals("02-06-2025 10:15:00", text(R.id.order_details_order_date));
        assertEquals("on 2025-06-03 08:30:00", text(R.id.order_details_order_pick_up_date_time));
        assertEquals("14 2nd Cross HAL 2nd Stage  Indiranagar Near Metro Station Karnataka Bengaluru - 560038",
                text(R.id.order_details_order_pick_up_location));
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.order_details_items_list_RV);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Lipid Profile", text(items, 1, R.id.order_details_list_item_name_TV));
        assertEquals("800", text(items, 1, R.id.order_details_list_item_amount_TV));
    }

    @Test
    public void cancelACashOrderPendingCollection() throws Exception {
        signInAsha();
        openOrder(1);
        // Cancel goes through the options-menu callback directly rather than a toolbar click.
        screen().onOptionsItemSelected(menuItem(R.id.action_cancel_diagnostic_order));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(CANCELED)".equals(text(R.id.order_details_status_TV));
            }
        });
        // The cancel reaches the server, not just the screen.
        assertEquals("CANCELED", server.getStore().order(1001).status);
        // Letting pending work run first means the menu has been rebuilt, and after the cancel it
        // no longer offers the cancel item.
        idle();
        assertNull(menuItem(R.id.action_cancel_diagnostic_order));

        activity.onBackPressed();
        waitForScreen(MyOrderFragment.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_order_list_recycler_view);
        waitForRows(list, 2);
        // After going back, row 1 of the list shows the new status in the cancelled colour.
        assertEquals("CANCELED", text(list, 1, R.id.orderStatusTextView));
        assertEquals(ContextCompat.getColor(activity, R.color.status_cancelled),
                ((TextView) row(list, 1).findViewById(R.id.orderStatusTextView)).getCurrentTextColor());
        assertOneRequestQueue();
    }

    @Test
    public void cancelOnlyWhereTheServerAllowsIt() throws Exception {
        signInAsha();
        // a paid order is not offered for cancelling
        openOrder(0);
        assertEquals("(COMPLETED)", text(R.id.order_details_status_TV));
        assertNull(menuItem(R.id.action_cancel_diagnostic_order));

        // the cash order is collected while its screen is open: the server refuses the cancel
        activity.onBackPressed();
        waitForScreen(MyOrderFragment.class);
        openOrder(1);
        // The status changes in the store only, so the open screen still shows the earlier status
        // and still offers cancel.
        synchronized (server.getStore()) {
            server.getStore().order(1001).status = "COLLECTED";
        }
        screen().onOptionsItemSelected(menuItem(R.id.action_cancel_diagnostic_order));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "ORDER CAN NOT BE CANCELED".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused cancel leaves both the screen and the stored status as they were.
        assertEquals("(COLLECTION PENDING)", text(R.id.order_details_status_TV));
        assertEquals("COLLECTED", server.getStore().order(1001).status);
    }

    /**
     * Opens My orders from the drawer and returns the list once it holds the given number of rows.
     */
    private RecyclerView openMyOrders(int rows) throws Exception {
        openDrawerItem(R.id.nav_MyOrder);
        waitForScreen(MyOrderFragment.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_order_list_recycler_view);
        waitForRows(list, rows);
        return list;
    }

    /** Opens the order in that row of My orders (opened first if need be) and waits for its details. */
    private void openOrder(int position) throws Exception {
        // Skips the drawer when the list is already on screen, as happens after returning from a
        // details screen.
        if (!(screen() instanceof MyOrderFragment)) {
            openMyOrders(2);
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_order_list_recycler_view);
        // Even then it waits for both seeded rows, so the click below lands on a bound row.
        waitForRows(list, 2);
        row(list, position).performClick();
        waitForScreen(OrderDetailsFragment.class);
        // The details load after the screen appears, and the progress bar going away marks that
        // the fields are filled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        // Lets pending work run before callers read the fields or the toolbar's menu items.
        idle();
    }

    private SearchView searchView() {
        // The toolbar's search item holds a SearchView as its action view, and the close button is
        // looked up inside it.
        return (SearchView) menuItem(R.id.search_icon).getActionView();
    }

}
