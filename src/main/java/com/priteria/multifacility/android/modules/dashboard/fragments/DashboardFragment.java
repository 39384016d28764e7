/*
 * Backs the dashboard screen: it sets the action bar title to the user name, routes card taps to
 * app-level events, and starts a DashboardModel check for unlinked facilities from a background
 * thread. The model answers through update(), which unregisters this fragment and turns the
 * model's state into a link-facility dialog, an upgrade dialog, a session timeout or an
 * activity-log entry. Alongside, it runs the storage-permission flow through PermissionUtil. When
 * that flow resolves, whether granted, answered, swiped away or sent to app settings, it asks
 * GeoLocation to check location settings. The GeoLocation client is connected in onCreate and
 * stopped in onDestroy.
 */
package com.priteria.multifacility.android.modules.dashboard.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.modules.dashboard.models.DashboardModel;
import com.priteria.multifacility.android.utils.GeoLocation;
import com.priteria.multifacility.android.utils.PermissionUtil;

import com.priteria.multifacility.android.defines.AppDefines;

public class DashboardFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private LocalModel localModel;
    private DashboardModel dashboardModel;
    private CardView btnSignOut, btnContact, btnHelp, btReports, btnMRNLink,preferredHospitalCardView, btMyOrder, btCreateDiagnosticsOrder,
            btMyProfile, btnDischargeSummary, btnPrescription;
    private ImageView prHospitalLogo;
    private TextView prHospitalName;
    private UtilsModel utilsModel;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;
    private AQuery aQuery;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle rather than in fields, so they are still
     * there when the fragment is re-created, and onCreate reads them back.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Models come from the app-wide ModelFacade and are not created here.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        dashboardModel = AppController.getInstance().getModelFacade().getRemoteModel().getDashboardModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
        aQuery = new AQuery(getContext());
        // Paired with stopGoogleAPIClient in onDestroy.
        GeoLocation.getInstance().connectGoogleAPIClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UIController.getInstance().displayLeftNavigationBar();
        // The title is set here and again in onFragmentResume, so returning to the dashboard shows
        // the user name again.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(
                AppController.getInstance().getModelFacade().getLocalModel().getUserName());
        AppController.getInstance().getMainActivity().setAppCompatActivity((AppCompatActivity)getActivity());


        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        btReports = (CardView) view.findViewById(R.id.reports);
        btnContact = (CardView) view.findViewById(R.id.contactus);
        btnHelp = (CardView) view.findViewById(R.id.help);
        btnSignOut = (CardView) view.findViewById(R.id.sign_out);
        btnDischargeSummary = (CardView) view.findViewById(R.id.discharge_summary);
        btnPrescription = (CardView) view.findViewById(R.id.prescription);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        btnContact.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        btnDischargeSummary.setOnClickListener(this);
        btnPrescription.setOnClickListener(this);

        btReports.setOnClickListener(this);
        // The view is registered before the request is sent, so a quick answer still reaches
        // update(). Both calls run off the UI thread.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    dashboardModel.registerView(DashboardFragment.this);
                    dashboardModel.getUnlinkedFacility();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        mThread.start();
        // Runs on every onCreateView, so the permission request or rationale snackbar can come
        // back whenever the view is rebuilt.
        checkStoragePermissions();
        return view;
    }

    private void setPreferredHospital() {
        try {
            // A preferred facility id of "0" means none is set, and nothing is changed.
            if (!localModel.getPreferredFacilityId().equals("0")) {
                preferredHospitalCardView.setVisibility(View.VISIBLE);

                if (!localModel.getPreferredFacilityLogo().equals("") && !localModel.getPreferredFacilityLogo().equals(null)) {

                    // Builds the logo URL from the stored path. The image is fetched with the
                    // session headers, cached in memory and on file, and shows the hospital
                    // drawable while loading.
                    String url = AppDefines.URL + "ws/feature"+ localModel.getPreferredFacilityLogo();
                    Log.d("LOGO URL = ",url);

                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            prHospitalLogo.setImageBitmap(bm);
                        }
                    };
                    // Use the app's SSL socket factory for the logo request
                    AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());

                    // loginID is sent whenever it is known. The other five headers are added only
                    // when a userKey exists.
                    if (localModel.getLoginID() != null) {
                        cb.header("loginID", localModel.getLoginID());
                    }

                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "ClinicMobileApp");
                        cb.header("userKey",localModel.getUserKey());
                        cb.header("appVersion",localModel.getVerCode().toString());
                        cb.header("appOSType","ANDROID");
                    }

                    cb.url(url).memCache(true).fileCache(true);
                    aQuery.id(prHospitalLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0, cb);
                } else {
                    // Without a logo path, a round letter avatar is drawn from the hospital name's
                    // first character. An empty name throws here, and the catch below only logs
                    // it.
                    String firstLetter = String.valueOf(localModel.getPreferredHospitalName().charAt(0));
                    ColorGenerator generator = ColorGenerator.MATERIAL;

                    // The colour is keyed on the LocalModel object passed in, not on the hospital
                    // name.
                    int color = generator.getColor(localModel);

                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(firstLetter, color);
                    prHospitalLogo.setImageDrawable(drawable);
                }

                prHospitalName.setText(localModel.getPreferredHospitalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the host listener only while one is set. onDetach clears it, so calls after
     * detach do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the client connected in onCreate.
        GeoLocation.getInstance().stopGoogleAPIClient();
    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(
                AppController.getInstance().getModelFacade().getLocalModel().getUserName());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each clinical card sets the tab before firing EVENT_ID_CLINICAL, so the clinical screen
        // opens on that tab. The order matters.
        switch (v.getId()) {
            case R.id.reports:
                localModel.setClinicalTabSelected(getString(R.string.tab_investigation));
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
                break;
            case R.id.sign_out:
                // Sign-out is routed through EVENT_ID_GOOGLE_SIGN_IN, so its handling lives with
                // that event.
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_GOOGLE_SIGN_IN);
                break;
            case R.id.contactus:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CONTACT_US);
                break;
            case R.id.help:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_HELP);
                break;
            case R.id.discharge_summary:
                localModel.setClinicalTabSelected(getString(R.string.tab_discharge_summary));
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
                break;
            case R.id.prescription:
                localModel.setClinicalTabSelected(getString(R.string.tab_prescription));
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_CLINICAL);
                break;

        }

    }

    /**
     * Both buttons first hide the progress bar so a spinner does not stay up behind the dialog.
     * Yes then opens the system location settings, and No shows the gps_disabled message.
     */
    public void alertForLocationPermission(final View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?");
        builder.setTitle("Location");
        builder.setIcon(R.drawable.gps);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.GONE);
                        startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("no",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.GONE);
                        UIController.getInstance().displayMessage(getString(R.string.gps_disabled));
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void update() {
        // Unregisters before reading state, so later model changes reach this fragment only after
        // onCreateView registers it again.
        dashboardModel.unRegisterView(this);
        // The state checks run in order: 25, then 19, then 6. Only if none matches is request 1005
        // with state 7 logged, so state 7 from any other request does nothing.
        if(dashboardModel.getState() == 25){
            openDialogToLinkFacility();
        }
        else if (dashboardModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
        else if (dashboardModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        }
        else if (dashboardModel.getNetworkRequestID() == 1005
                && dashboardModel.getState() == 7){
            utilsModel.addUserActivityLog("AUTO LINK NO MRN FOUND");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The permission snackbars are LENGTH_INDEFINITE, so they are dismissed here or they would
        // stay on screen after the fragment pauses.
        if(snackbar!= null){
            snackbar.dismiss();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * PermissionUtil reports the status of the storage permission through these callbacks. Every
     * branch leads to checkLocationSettings, either directly or through
     * onRequestPermissionsResult, except a rationale snackbar that is never acted on.
     */
    public void checkStoragePermissions() {
        PermissionUtil.checkPermission(AppController.getInstance().getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                // The answer comes back in onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }

            @Override
            public void onPermissionPreviouslyDenied() {

                // Shows the rationale with an OK action that asks again. The message is allowed up
                // to three lines.
                snackbar = Snackbar.make(AppController.getInstance().getMainActivity().findViewById(R.id.content_main), R.string.perm_rationale_write_storage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_STORAGE);
                            }
                        });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                snackbar.show();

                // Only a swipe dismissal moves on to the location check here. The OK path reaches
                // it through onRequestPermissionsResult instead.
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                            GeoLocation.getInstance().checkLocationSettings(getActivity());
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                });

            }

            @Override
            public void onPermissionDisabled() {
                // OK opens this app's system details page so the user can change the permission
                // there. The location check starts right away, not when the user comes back.
                snackbar = Snackbar.make(AppController.getInstance().getMainActivity().findViewById(R.id.content_main), R.string.perm_rationale_write_storage_for_dont_show_again, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                GeoLocation.getInstance().checkLocationSettings(getActivity());
                            }
                        });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                snackbar.show();

            }

            @Override
            public void onPermissionGranted() {
                // Storage is already granted, so the flow goes straight to the location check.
                GeoLocation.getInstance().checkLocationSettings(getActivity());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults, which Android sends when the request is interrupted, also
            // counts as denied and shows the toast.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), R.string.no_storage_permission, Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every request code and whatever the grant result.
        GeoLocation.getInstance().checkLocationSettings(getActivity());
    }

}
