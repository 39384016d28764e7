/*
 * Maps integer screen ids to the fragment classes that show those screens, through one shared
 * instance. A caller gets the instance with getInstance, then passes one of the public id
 * constants to getFragmentClas and gets back a Class it can use to build or navigate to that
 * screen. The factory creates no fragments itself and keeps no state beyond the single instance.
 * Ids 0 to 27 each map to one fragment class, and any other id yields null.
 */
package com.priteria.multifacility.android.factory;

import android.util.Log;

import com.priteria.multifacility.android.common.fragments.ContactUsFragment;
import com.priteria.multifacility.android.common.fragments.GoogleSignInFragment;
import com.priteria.multifacility.android.common.fragments.HelpFragment;
import com.priteria.multifacility.android.common.fragments.PrivacyPolicyFragment;
import com.priteria.multifacility.android.common.fragments.SplashFragment;
import com.priteria.multifacility.android.modules.clinical.fragments.ClinicalTabLayoutFragment;
import com.priteria.multifacility.android.modules.clinical.fragments.DischargeSummaryFragment;
import com.priteria.multifacility.android.modules.clinical.fragments.OPDSheetFragment;
import com.priteria.multifacility.android.modules.dashboard.fragments.DashboardFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DIagnosticOrderLinkLoginIdWithMRNFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.EditPickUpLocationFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.OrderInvestigationsFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SamplePickUpDateTimeFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SamplePickUpLocationFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.SelectPaymentModeFragment;
import com.priteria.multifacility.android.modules.myDocuments.fragments.MyDiagnosticReportsDetailsFragment;
import com.priteria.multifacility.android.modules.myDocuments.fragments.MyDiagnosticReportsFragment;
import com.priteria.multifacility.android.modules.myOrders.fragments.MyOrderFragment;
import com.priteria.multifacility.android.modules.myOrders.fragments.OrderDetailsFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.MyProfileFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.AutoUnLinkedHospitalFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkLoginIdWithMRNFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkPreferredHospitalFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkedFacilityListFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferencesFragment;

public class ViewFactory {
    /**
     * The single shared factory, created lazily on the first getInstance call and never replaced
     * afterwards.
     */
    private static ViewFactory instance;
    /**
     * Screen ids run from 0 to 27 with no gaps or repeats, and each one has its own case in
     * getFragmentClas; a new screen needs both a new constant and a new case, or its id falls
     * through to the null default.
     */
    public static final int SPLASH_SCREEN = 0;
    public static final int GOOGLE_SIGN_IN_SCREEN =  1;
    public static final int DASHBOARD_VIEW_SCREEN =  2;
    public static final int MY_ORDER_VIEW_SCREEN =  3;
    public static final int UPDATE_MY_PROFILE_VIEW_SCREEN =  4;
    public static final int MY_PROFILE_VIEW_SCREEN =  5;
    public static final int PREFERENCES_VIEW_SCREEN =  6;
    public static final int LINKED_FACILITY_VIEW_SCREEN =  7;
    public static final int LINK_LOGIN_ID_WITH_MRN_VIEW_SCREEN =  8;
    public static final int PREFERENCE_SELECT_FACILITY_VIEW_SCREEN =  9;
    public static final int LINK_MY_ORDER_DETAILS_VIEW_SCREEN =  10;
    public static final int LINK_MY_DIAGNOSTIC_REPORTS_VIEW_SCREEN =  11;
    public static final int LINK_MY_DIAGNOSTIC_REPORTS_DETAILS_VIEW_SCREEN =  12;
    public static final int LINK_ORDER_FACILITY_LOCATION_VIEW_SCREEN =  13;
    public static final int LINK_ORDER_INVESTIGATIONS_VIEW_SCREEN =  14;
    public static final int LINK_SAMPLE_PICK_UP_LOCATION_VIEW_SCREEN =  15;
    public static final int LINK_DIAGNOSTIC_ORDER_LINK_MRN_VIEW_SCREEN =  16;
    public static final int LINK_SAMPLE_PICK_UP_DATE_TIME_VIEW_SCREEN =  17;
    public static final int LINK_SELECT_PAYMENT_MODE_VIEW_SCREEN =  18;
    public static final int LINK_EDIT_SAMPLE_PICK_UP_LOCATION_SCREEN =  19;
    public static final int LINK_PREFERRED_HOSPITAL_LIST_SCREEN =  20;
    public static final int LINK_CONTACT_US_SCREEN        =  21;
    public static final int LINK_HELP_SCREEN              =  22;
    public static final int LINK_AUTO_UNLINKED_FACILITIES_SCREEN = 23;
    public static final int LINK_CLINICAL_SCREEN = 24;
    public static final int LINK_OPD_SHEET_SCREEN  = 25;
    public static final int LINK_DISCHARGE_SUMMARY_SCREEN  = 26;
    public static final int LINK_PRIVACY_POLICY_SCREEN  = 27;

    /**
     * Returns the shared factory, building it on first use.
     */
    public static ViewFactory getInstance() {
        // This check runs without the lock, so every call after the first skips the lock.
        if (instance==null) {
            synchronized (ViewFactory.class) {
                // Checked again inside the lock because two threads can both pass the outer check
                // while the field is still null; only the first to enter creates the instance, so
                // both get the same object.
                if (instance==null) {
                    instance = new ViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Use this method to get appropriate fragment class
     */
    public Class getFragmentClas(int id){
        // Logs every requested id at debug level under the tag "id", including ids that end up
        // unmatched, which helps trace which screen was asked for.
        Log.d("id", String.valueOf(id));
        // Each case returns at once, so no case falls through to the next. For example, passing
        // DASHBOARD_VIEW_SCREEN (2) returns DashboardFragment.class, and passing 27 returns
        // PrivacyPolicyFragment.class.
        switch (id) {
            case SPLASH_SCREEN:
                return SplashFragment.class;

            case GOOGLE_SIGN_IN_SCREEN:
                return GoogleSignInFragment.class;

            case DASHBOARD_VIEW_SCREEN:
                return DashboardFragment.class;

            case MY_ORDER_VIEW_SCREEN:
                return MyOrderFragment.class;

            // Id 4 maps to the profile update fragment and id 5, just below, to the profile
            // fragment; the two constant names differ only by the UPDATE prefix, so check which
            // one a caller needs.
            case UPDATE_MY_PROFILE_VIEW_SCREEN:
                return ProfileUpdateFragment.class;

            case MY_PROFILE_VIEW_SCREEN:
                return MyProfileFragment.class;

            case PREFERENCES_VIEW_SCREEN:
                return PreferencesFragment.class;

            case LINKED_FACILITY_VIEW_SCREEN:
                return LinkedFacilityListFragment.class;

            // Id 8 and id 16 both link a login id with an MRN but map to different fragment
            // classes, one from the preferences module and one from the diagnostic order module;
            // use the id that belongs to the caller's flow.
            case LINK_LOGIN_ID_WITH_MRN_VIEW_SCREEN:
                return LinkLoginIdWithMRNFragment.class;

            case PREFERENCE_SELECT_FACILITY_VIEW_SCREEN:
                return PreferenceSelectFacilityFragment.class;

            case LINK_MY_ORDER_DETAILS_VIEW_SCREEN:
                return OrderDetailsFragment.class;

            case LINK_MY_DIAGNOSTIC_REPORTS_VIEW_SCREEN:
                return MyDiagnosticReportsFragment.class;

            case LINK_MY_DIAGNOSTIC_REPORTS_DETAILS_VIEW_SCREEN:
                return MyDiagnosticReportsDetailsFragment.class;

            // Despite LOCATION in its name, id 13 returns the facility selection fragment of the
            // diagnostic order module.
            case LINK_ORDER_FACILITY_LOCATION_VIEW_SCREEN:
                return DiagnosticOrderSelectFacilityFragment.class;

            case LINK_ORDER_INVESTIGATIONS_VIEW_SCREEN:
                return OrderInvestigationsFragment.class;

            case LINK_SAMPLE_PICK_UP_LOCATION_VIEW_SCREEN:
                return SamplePickUpLocationFragment.class;

            case LINK_DIAGNOSTIC_ORDER_LINK_MRN_VIEW_SCREEN:
                return DIagnosticOrderLinkLoginIdWithMRNFragment.class;

            case LINK_SAMPLE_PICK_UP_DATE_TIME_VIEW_SCREEN:
                return SamplePickUpDateTimeFragment.class;

            case LINK_SELECT_PAYMENT_MODE_VIEW_SCREEN:
                return SelectPaymentModeFragment.class;

            case LINK_EDIT_SAMPLE_PICK_UP_LOCATION_SCREEN:
                return EditPickUpLocationFragment.class;

            case LINK_PREFERRED_HOSPITAL_LIST_SCREEN:
                return LinkPreferredHospitalFragment.class;

            case LINK_CONTACT_US_SCREEN:
                return ContactUsFragment.class;

            case LINK_HELP_SCREEN:
                return HelpFragment.class;

            case LINK_AUTO_UNLINKED_FACILITIES_SCREEN:
                return AutoUnLinkedHospitalFragment.class;

            case LINK_CLINICAL_SCREEN:
                return ClinicalTabLayoutFragment.class;

            case LINK_OPD_SHEET_SCREEN:
                return OPDSheetFragment.class;

            case LINK_DISCHARGE_SUMMARY_SCREEN:
                return DischargeSummaryFragment.class;

            case LINK_PRIVACY_POLICY_SCREEN:
                return PrivacyPolicyFragment.class;

            // Any id outside 0 to 27, including negative ones, returns null rather than throwing,
            // so callers must check the result before creating a fragment from it.
            default:
                return null;
        }
    }
}
