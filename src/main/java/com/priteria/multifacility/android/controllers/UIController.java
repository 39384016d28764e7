/*
 * Drives the main activity's screen through one shared instance: it starts activities, swaps
 * fragments in the flContent container, shows or hides the action bar and drawer, shows toasts,
 * hides the keyboard and dismisses the snackbar. A controller-side fragment stack is kept
 * alongside the fragment manager's back stack. Push grows both, replace swaps the top entry, and
 * pop and the two empty methods shrink them. The depth then decides whether the up arrow or the
 * drawer indicator is shown. Every method reaches the activity through AppController, so the main
 * activity must be set there before any UI call.
 */
package com.priteria.multifacility.android.controllers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.BaseFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

public class UIController {

    /**
     * Created lazily on the first getInstance call and shared by all callers afterwards.
     */
    private static UIController instance = null;
    /**
     * Holds the fragments this controller has shown, bottom first; it is meant to line up with the
     * fragment manager's back stack, one entry per committed transaction.
     */
    Stack<Fragment> fragmentStack = new Stack<Fragment>();

    private UIController() {
    }

    public static UIController getInstance() {

        // The lock is taken only while the instance is still null, so later calls skip
        // synchronization.
        if (instance == null) {
            synchronized (UIController.class) {
                // double check
                if (instance == null)
                    instance = new UIController();
            }
        }
        return instance;
    }

    /**
     * Uses the application context rather than an activity, which is why the intent needs
     * FLAG_ACTIVITY_NEW_TASK; eventId is always sent, while eventObject is attached only when it
     * is Serializable and is otherwise dropped without notice.
     */
    public void launchActivity(Class className, int eventId, Object eventObject) {
        // Start next Activity
        Intent intent = new Intent(AppController.getInstance()
                .getApplicationContext(), className);
        intent.putExtra("eventId", eventId);
        if (eventObject != null && eventObject instanceof Serializable) {
            intent.putExtra("eventObject", (Serializable) eventObject);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.getInstance().getApplicationContext()
                .startActivity(intent);
    }

    /**
     * Shows a new instance of the class on top. The back-stack entry is named from the stack size
     * before the push, so pushing onto a one-entry stack commits "fragment1" and leaves a depth of
     * 2.
     */
    public void pushFragment(Class fragmentClass) {
        Fragment fragment = null;
        hideKeyboard();

        try {
            // newInstance needs a public no-argument constructor; if it fails, the exception is
            // only printed and fragment stays null.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (fragmentClass != null) {
            FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.flContent, fragment).addToBackStack("fragment" + fragmentStack.size()).commit();
        }
        fragmentStack.push(fragment);

        // With more than one fragment the drawer hamburger is swapped for the up arrow, since back
        // navigation is now possible.
        if (fragmentStack.size()>1){
            AppController.getInstance().getMainActivity().getToggle().setDrawerIndicatorEnabled(false);
            AppController.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Debug output listing both the controller stack and the fragment manager's fragments so
        // the two can be compared.
        for (int i = 0; i < fragmentStack.size(); i++) {
            System.out.println(">>>> stack " + i + ". " + fragmentStack.get(i));
        }
        List<Fragment> fragments = AppController.getInstance().getMainActivity().getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                System.out.println(">>>> fragment " + i + ". " + fragments.get(i));
            }
        }

        // Makes the activity rebuild its options menu so it matches the new top fragment.
        AppController.getInstance().getMainActivity().invalidateOptionsMenu();
    }

    /**
     * Removes the top fragment from both stacks. On an empty stack nothing is removed, but the
     * debug output and the menu refresh still run.
     */
    public void popFragment() {

        hideKeyboard();

        if (fragmentStack.size() > 0) {
            Fragment fragment = fragmentStack.pop();
            FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
            // popBackStack is asynchronous; the explicit remove transaction after it also takes
            // the fragment out of the container.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        // Back at the root fragment, the up arrow is turned off and the drawer indicator comes
        // back, undoing what pushFragment set at depth 2.
        if (fragmentStack.size() == 1){
            AppController.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            AppController.getInstance().getMainActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            AppController.getInstance().getMainActivity().getToggle().setDrawerIndicatorEnabled(true);
        }



        for (int i = 0; i < fragmentStack.size(); i++) {
            System.out.println(">>>> stack " + i + ". " + fragmentStack.get(i));
        }

        List<Fragment> fragments = AppController.getInstance().getMainActivity().getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                System.out.println(">>>> fragment " + i + ". " + fragments.get(i));
            }
        }

        AppController.getInstance().getMainActivity().invalidateOptionsMenu();
    }

    /**
     * Swaps the top fragment for a new instance without changing the depth. An empty stack instead
     * gets its first fragment added, named "fragment1" because the push happens first.
     */
    public void replaceFragment(Class fragmentClass) {
        hideKeyboard();

        try {
            Fragment fragment;
            fragment = (Fragment) fragmentClass.newInstance();

            if (fragmentStack.size() == 0) {
                fragmentStack.push(fragment);
                if (fragmentClass != null) {
                    FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().add(R.id.flContent, fragment).addToBackStack("fragment" + fragmentStack.size()).commit();
                }
            } else {
                if (fragmentClass != null) {
                    FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
                    // Drops the current top back-stack entry before committing the replacement, so
                    // the back-stack count stays equal to the stack size.
                    AppController.getInstance().getMainActivity().getSupportFragmentManager().popBackStack();
                    fragmentManager.beginTransaction().replace(R.id.flContent, fragment).addToBackStack("fragment" + fragmentStack.size()).commit();
                }
                // Overwrites the top slot instead of pushing, keeping the depth unchanged.
                fragmentStack.set(fragmentStack.size() - 1, fragment);
            }

            if (fragmentStack.size()>1){
                AppController.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            for (int i = 0; i < fragmentStack.size(); i++) {
                System.out.println(">>>> stack " + i + ". " + fragmentStack.get(i));
            }
            List<Fragment> fragments = AppController.getInstance().getMainActivity().getSupportFragmentManager().getFragments();
            if(fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    System.out.println(">>>> fragment " + i + ". " + fragments.get(i));
                }
            }
            AppController.getInstance().getMainActivity().invalidateOptionsMenu();

        } catch (IllegalStateException e) {
            AppController.getInstance().getMainActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide top Title Bar
     */
    public void hideTitleBar() {
        // The action bar can be absent depending on the activity theme, hence the null check.
        if (AppController.getInstance().getMainActivity()
                .getSupportActionBar() != null) {
            AppController.getInstance().getMainActivity()
                    .getSupportActionBar().hide();
        }
    }

    /**
     * Display top Title Bar
     */
    public void displayTitleBar() {
        if (AppController.getInstance().getMainActivity()
                .getSupportActionBar() != null) {
            AppController.getInstance().getMainActivity()
                    .getSupportActionBar().show();
        }
    }

    /**
     * Hide left Navigation Bar
     */
    public void hideLeftNavigationBar() {
        // Locking closed keeps the drawer from opening by swipe; the drawer view itself stays in
        // the layout.
        AppController.getInstance().getMainActivity()
                .getDrawer()
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Display left Navigation Bar
     */
    public void displayLeftNavigationBar() {
        AppController.getInstance().getMainActivity()
                .getDrawer()
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Display Toast with message
     *
     * @param msg will be displayed in Toast
     */
    public void displayMessage(final String msg) {
        // Posting to the UI thread lets this be called from background threads.
        AppController.getInstance().getMainActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppController.getInstance()
                                        .getMainActivity(), msg,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Display Toast with message
     *
     * @param msg will be displayed in Toast
     */
    public void displayMessageShort(final String msg) {
        AppController.getInstance().getMainActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppController.getInstance()
                                        .getMainActivity(), msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns the live stack, so changes made by the caller change this controller's state.
     */
    public Stack<Fragment> getFragmentStack() {
        return fragmentStack;
    }

    /**
     * Called when the back stack changes, so that the fragment now on top runs onFragmentResume
     * after a back press.
     */
    public void onBackStackChanged() {
        //for call fragment onResume method through fragment onBackPress call
        FragmentManager manager = AppController.getInstance().getMainActivity().getSupportFragmentManager();

        if (manager != null) {
            int backStackEntryCount = manager.getBackStackEntryCount();
            if( backStackEntryCount == 0)
                return;
            // The size check keeps the index in range. With 3 back-stack entries and 3 fragments,
            // index 2 is read.
            if (manager.getFragments().size() > 0 && manager.getFragments().size()>backStackEntryCount-1)
            {
                // fragment on top of the back stack
                BaseFragment fragment = (BaseFragment)manager.getFragments().get(backStackEntryCount - 1);
                if(fragment != null) {
                    fragment.onFragmentResume();
                }
                else {
                    AppController.getInstance().getMainActivity().finish();
                }
                System.out.println("----->  " + fragment);
            }
        }
        else {
            AppController.getInstance().getMainActivity().finish();
        }
    }

    /**
     * Pops everything above the bottom fragment. The loop runs from size-1 down to 1, so a stack
     * of 4 pops three times and keeps the dashboard at index 0.
     */
    public void emptyStackwithDashBoard() {

        for (int i = fragmentStack.size()-1; i > 0; i--) {
            Fragment fragment = fragmentStack.pop();
            FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        // Restores the drawer indicator only when a root fragment remains; an empty stack leaves
        // the bars untouched.
        if (fragmentStack.size()==1){
            AppController.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            AppController.getInstance().getMainActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            AppController.getInstance().getMainActivity().getToggle().setDrawerIndicatorEnabled(true);
        }

    }

    /**
     * Pops every fragment, including the root. The bars and the options menu are left as they are.
     */
    public void emptyFragmentPopBackStack() {

        for (int i = fragmentStack.size(); i > 0; i--) {
            Fragment fragment = fragmentStack.pop();
            FragmentManager fragmentManager = AppController.getInstance().getMainActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public void hideKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if (AppController.getInstance().getMainActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) AppController.getInstance()
                    .getMainActivity()
                    .getSystemService(AppController.getInstance()
                            .getApplicationContext().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(AppController.getInstance()
                    .getMainActivity().
                    getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void dismissSnackbar() {
        // The activity may hold no snackbar, hence the null check.
        if (AppController.getInstance().getMainActivity().getSnackbar() != null) {
            AppController.getInstance().getMainActivity().getSnackbar().dismiss();
        }
    }

}
