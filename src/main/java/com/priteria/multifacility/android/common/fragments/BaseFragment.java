/*
 * Gives every screen shared dialogs and checks built on AppController's models: a blocking upgrade
 * prompt, a facility-linking prompt whose three buttons each log a user activity, and a GPS check.
 * Subclasses assign progressBar and snackbar and implement onFragmentResume. The linking prompt
 * reads the dashboard model's unlinked list twice: once when deciding to show, and again when
 * "Don't show again" is tapped.
 */
package com.priteria.multifacility.android.common.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen that UIController shows. onFragmentResume() runs when the screen is on top
 * of the stack again.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Left for subclasses to assign; nothing here sets them.
     */
    protected ProgressBar progressBar;
    protected Snackbar snackbar;

    public abstract void onFragmentResume();

    /**
     * The server no longer serves this version (HTTP 400 or an outdated version): the user can
     * only go to the store page.
     */
    public void openDialogToUpgradeApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.upgrade_app_title);
        builder.setMessage(R.string.upgrade_app_message);
        // Not cancelable, so back presses and outside taps do nothing. The update button is the
        // only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store listing for this app's own package name through the market
                // scheme.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        });
        builder.show();
    }

    /**
     * Asks whether to link the facilities that hold MRNs of the user's mobile number (the
     * dashboard model's unlinked list). "Don't show again" puts them in the skip list, and a list
     * left empty by the skip list asks nothing.
     */
    protected void openDialogToLinkFacility() {
        // An empty list returns before anything is logged, so the popup log entry counts only
        // prompts that were actually shown.
        if (AppController.getInstance().getModelFacade().getRemoteModel().getDashboardModel()
                .getUnLinkedFacilityList().isEmpty()) {
            return;
        }
        final UtilsModel utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
        // Logged when the prompt opens. Each button then logs its own entry, so shown, OK, cancel
        // and don't-show can be counted separately.
        utilsModel.addUserActivityLog(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.link_facility_title);
        builder.setMessage(R.string.link_facility_message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                utilsModel.addUserActivityLog(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP_OK);
                // OK hands linking over to the event handler. The unlinked list itself is not
                // changed here.
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_AUTO_UNLINKED_FACILITIES);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                utilsModel.addUserActivityLog(AppDefines.USER_ACTIVITY_AUTO_LINK_POPUP_CANCEL);
            }
        });
        builder.setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
                // A fresh list is built from the current unlinked entries and passed whole to
                // saveSkipMRNLinkingList. Each key is facilityGUID, an underscore, then mrn.
                List<String> skipMRNLinkingList = new ArrayList<String>();
                for (MxServerFacilityMRNMaster facility : AppController.getInstance().getModelFacade()
                        .getRemoteModel().getDashboardModel().getUnLinkedFacilityList()) {
                    skipMRNLinkingList.add(facility.getFacilityGUID() + "_" + facility.getMrn());
                }
                localModel.saveSkipMRNLinkingList(skipMRNLinkingList);
                utilsModel.addUserActivityLog(AppDefines.USER_ACTIVITY_CLICKED_DONT_SHOW_AUTO_LINK_MRN);
            }
        });
        builder.show();
    }

    /**
     * Checks only the GPS provider, so network location being on still returns false.
     * getActivity() is used, so the fragment must be attached when this is called.
     */
    protected boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
