/*
 * Base class for Robolectric tests: before each test the shared MxServer is reset, after each test
 * the AppController, UIController and GeoLocation singletons are cleared, and in between the
 * helpers launch MainActivity, sign in through the account chooser, use the drawer and the
 * toolbar, and find views. Server answers come back on other threads, so checks go through
 * waitFor(), which idles the main looper until a condition holds; the screen, row, text and toast
 * waits are all built on it.
 */
package com.priteria.multifacility.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.priteria.multifacility.android.activity.MainActivity;
import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.utils.GeoLocation;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mxserver.MxServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the launcher does, against the mxServer stand-in, and waits on the main looper
 * for the server's answers.
 */
public abstract class AppRun {

    protected MxServer server;
    protected MainActivity activity;
    /**
     * NetworkDispatcher threads already alive when the test starts, so assertOneRequestQueue
     * counts only the ones started during the test.
     */
    private int dispatchersBefore;

    @Before
    public void startServer() {
        server = MxServer.shared();
        // MxServer.shared() returns the one instance used across tests, and it is reset before
        // each test.
        server.reset();
        dispatchersBefore = networkDispatchers();
    }

    private static int networkDispatchers() {
        int count = 0;
        // Counts every live thread that is a Volley NetworkDispatcher, including threads left from
        // earlier tests, which is why a baseline is taken.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    /**
     * The requests of this test went through one Volley queue, which starts four network threads.
     */
    protected void assertOneRequestQueue() {
        // Example: 8 new dispatcher threads fail with "request queues started: 2.0"; 4 or fewer
        // pass.
        assertTrue("request queues started: " + (networkDispatchers() - dispatchersBefore) / 4.0,
                networkDispatchers() - dispatchersBefore <= 4);
    }

    /**
     * The app keeps its controllers in static singletons; each test starts with new ones, as a
     * new process would.
     */
    @After
    public void forgetSingletons() throws Exception {
        // Each class keeps a static field named instance, cleared here by reflection; without
        // this, the next test's launch would get the old controllers along with the models they
        // hold.
        for (Class<?> type : new Class<?>[]{AppController.class, UIController.class, GeoLocation.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected MainActivity launch() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so it
        // is resumed when returned.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the looper, checks the condition, fails once ten seconds are over, and
        // otherwise sleeps 20 ms so background threads can deliver their answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected Fragment screen() {
        // The current screen is the fragment in the flContent container, or null before any
        // fragment has been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    protected void waitForScreen(final Class<? extends Fragment> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(screen());
            }
        });
    }

    /**
     * Picks the account in the account chooser that the sign-in button opened.
     */
    protected void pickAccount(String email) {
        // Takes the activity started for a result by the sign-in click off the shadow's queue and
        // answers it with RESULT_OK and the account name.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    /**
     * Starts the app and signs in with the account; returns on the screen the app then shows.
     */
    protected void signIn(String email, Class<? extends Fragment> landing) throws Exception {
        // The order matters: the sign-in screen must be showing before the button is clicked, and
        // the chooser's result must be delivered before the wait for the landing screen.
        launch();
        waitForScreen(GoogleSignInFragment.class);
        activity.findViewById(R.id.sign_in_button).performClick();
        pickAccount(email);
        waitForScreen(landing);
    }

    /**
     * The seeded user, who has a profile, a linked facility and records.
     */
    protected void signInAsha() throws Exception {
        signIn("asha.verma@example.com", DashboardFragment.class);
    }

    protected void openDrawerItem(int itemId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the menu usable at once.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        // the app's animated close does not end under Robolectric
        drawer.closeDrawer(GravityCompat.START, false);
        // Idling lets any work that the item's selection queued on the main looper run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected LocalModel localModel() {
        return AppController.getInstance().getModelFacade().getLocalModel();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    protected MenuItem menuItem(int id) {
        // Items come from the toolbar's menu, so the current screen must have inflated its options
        // menu, as ClinicalListFragment does with search and filter.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Types the text into the toolbar's search field and submits it.
     */
    protected void search(String text) {
        SearchView searchView = (SearchView) menuItem(R.id.search_icon).getActionView();
        // The field is expanded first; setQuery with submit true then fires onQueryTextSubmit as a
        // user's submit would.
        searchView.setIconified(false);
        searchView.setQuery(text, true);
    }

    protected void waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the row count and the visibility must match: ClinicalListFragment hides the
                // list while it reloads, so the count alone could match rows from before the
                // reload.
                return list.getAdapter().getItemCount() == rows && list.getVisibility() == View.VISIBLE;
            }
        });
        // A last idle lets the RecyclerView lay out the rows, so row() can find their view
        // holders.
        idle();
    }

    protected View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, such as one
        // scrolled off the screen.
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    protected String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * The view under this one that shows the text (not an input field), or null.
     */
    protected static View find(View view, String text) {
        // EditText extends TextView, so it is excluded explicitly; otherwise typed text would
        // count as a match.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth first, children in index order; the first match wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a view of the screen or of the latest dialog that shows the text.
     */
    protected View waitForText(final String text, final boolean inDialog) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The root is fetched again on every pass, so a dialog or screen that appears
                // during the wait is searched too.
                View root = inDialog ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                        : activity.findViewById(R.id.flContent);
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared; a matching toast followed by a different one
                // does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toasts afterwards stops this toast from satisfying the next waitForToast.
        ShadowToast.reset();
    }
}
