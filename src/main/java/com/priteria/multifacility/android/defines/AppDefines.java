/*
 * Holds the app's shared constants: server endpoint addresses, name strings, order status values,
 * numeric screen event IDs and user activity labels. Every endpoint is the URL base followed by a
 * fixed path. Paths holding %s are templates to be filled with String.format before use. The
 * numeric event IDs and the label strings are separate sets. Nothing here keeps state beyond the
 * values fixed when the interface is initialized.
 */
package com.priteria.multifacility.android.defines;

/**
 * All fields of an interface are implicitly public static final, and these are compile-time
 * constants, so classes that use them carry copies of the values. Changing a value needs those
 * classes rebuilt too. URL, read from a setting at run time, and the URLs built on it are the
 * exception.
 */
public interface AppDefines {


    int TERMS_AND_CONDITION_VERSION = 1;

    /**
     * The one setting for the server: the system property "mxserver.url", or the production URL.
     * Read once, when this interface is first used.
     */
    String URL = System.getProperty("mxserver.url", "https://mx.clinicserver.example/mxServer/");


    /**
     * With the default base this becomes the base followed by
     * "ws/feature/utils/userActivityLogs/add". With the property set to a base lacking a trailing
     * slash, "ws" would be glued straight onto the last path segment.
     */
    String URL_ADD_USER_ACTIVITY_LOG = URL + "ws/feature/utils/userActivityLogs/add";


    /**
     * hostname is a fixed literal, not parsed from URL, so pointing mxserver.url at another server
     * leaves this value unchanged.
     */
    String hostname = "mx.clinicserver.example";
    String certificateAlias = "mx";
    String certificateKeypass = "KEYSTORE_PASSWORD_PLACEHOLDER";
    /**
     * setup is a literal equal to PRODUCTION_SETUP and does not read the system property. Moving
     * it to TEST_SETUP therefore means editing this line and rebuilding.
     */
    String setup = "PRODUCTION";
    String PRODUCTION_SETUP = "PRODUCTION";
    String TEST_SETUP = "TEST";

    /**
     * These values are matched as exact, case-sensitive strings, so "userKey" and "USERKEY"
     * differ. Changing a value stops it matching anything written earlier under the old text.
     */
    String USER_KEY = "userKey";
    String DOCTOR_NAME = "DOCTOR_NAME";
    String DOCTOR_DEPARTMENT = "DOCTOR_DEPARTMENT";
    String FACILITY_NAME = "FACILITY_NAME";
    String ORDER_ID = "ORDER_ID";
    /**
     * The value "REPORT_NAME" differs from the field's name, and only the value is what gets
     * compared.
     */
    String DOCUMENT_NAME = "REPORT_NAME";
    String INVESTIGATION_NAME = "INVESTIGATION_NAME";
    String USER_NAME = "userName";
    String MOBILE_NUMBER = "MOBILE_NUMBER";
    String OTP = "OTP";

    String DISCHARGESUMMARY_SEARCH_PREF = "dischargeSummarySearchPref";
    String OPDSHEET_SEARCH_PREF = "opdSheetSearchPref";
    String DIAGNOSTIC_REPORT_SEARCH_PREF = "diagnosticReportSearchPref";
    String ORDER_SEARCH_PREF = "orderSearchPref";
    /**
     * PENDING, CANCELED and AUTO_CANCELED are three distinct values, so a check against
     * CANCEL_ORDER_STATUS alone does not match an auto-cancelled order.
     */
    String PENDING_ORDER_STATUS = "PENDING";
    String CANCEL_ORDER_STATUS = "CANCELED";
    String AUTO_CANCEL_ORDER_STATUS = "AUTO_CANCELED";

    String AGREED_TERMS_AND_CONDITION = "AGREED_TERMS_AND_CONDITION";
    String PREV_TERMS_AND_CONDITION_VERSION = "PREV_TERMS_AND_CONDITION_VERSION";
    String FACILITY_GUID = "facilityGUID";
    String MRN = "MRN";
    String facilities = "facilities";
    String LOGIN_ID  = "loginID";
    String APP_VERSION ="appVersion";
    String APP_OS_TYPE = "appOSType";
    /**
     * The value is "COLLECTION_PENDING", not the "PENDING" held in PENDING_ORDER_STATUS, so the
     * two never compare equal.
     */
    String ORDER_STATUS = "COLLECTION_PENDING";

    String URL_LOGIN = URL + "ws/patient/userToken";

    String FACILITY_KEY = "facilityKey";
    String PREFS_NAME = "mx_android_pref";
    String PREV_VER_CODE = "PREV_VER_CODE";
    String PERFERRED = "preferred";
    String SOURCE = "source";
    /**
     * The single %s sits between "ws/patient/" and "/outdatedAppVersion". For example,
     * String.format with "abc" gives the base plus "ws/patient/abc/outdatedAppVersion".
     */
    String URL_GET_OUTDATE_APP_VERSION = URL + "ws/patient/%s/outdatedAppVersion";
    /**
     * This value has the same text as URL_LINK_HOSPITAL_LINKED_LIST. The trailing slash expects
     * the caller to append the next path segment.
     */
    String URL_FOR_HOSPITAL_DATA = URL + "ws/feature/hospital/";
    /**
     * Unlike its neighbours, this path has no trailing slash, so whatever is appended must start
     * with one.
     */
    String URL_GET_IMAGE_URL = URL + "ws/feature";
    String URL_GET_OPD_SHEET = URL + "ws/feature/clinical/OPDSheet/list";
    String URL_GET_OPD_SHEET_PDF = URL + "ws/feature/clinical/OPDSheet/PDF/%s";
    String URL_GET_DISCHARGE_SUMMARY = URL + "ws/feature/clinical/DischargeSummary/list";
    String URL_GET_DISCHARGE_SUMMARY_PDF = URL + "ws/feature/clinical/DischargeSummary/PDF/%s";

    String DOCUMENT_PDF_URL = URL + "ws/feature/diagnostic/report/PDF/%s";
    String DIAGNOSTIC_REPORT_WEB_VIEW_URL = URL + "ws/feature/diagnostic/report/html/%s";
    String URL_DIAGNOSTIC_CREATE = URL + "ws/feature/diagnostic/order/process";
    String URL_CANCEL_DIAGNOSTIC_ORDER = URL + "ws/feature/diagnostic/order/cancel/%s";
    String TXN_HEADER_TYPE = "DIAGNOSTIC_ORDER";
    String MEDNET_MOBILE_APP = "MednetMobileApp";
    String URL_PAYMENT_ID = URL + "ws/feature/diagnostic/order/get/paymentID";
    /**
     * Event IDs run from 0 to 29 across this interface, and each value is used exactly once. A new
     * ID that takes 30 keeps them unique.
     */
    int EVENT_ID_GOOGLE_SIGN_IN = 1;
    int EVENT_ID_DASHBOARD_SCREEN = 2;

    String URL_GET_PROFILE_DATA = URL + "ws/feature/userProfile/get";

    String URL_PREFERRED_HOSPITAL = URL + "ws/feature/hospital/preferred";

    /**
     * Both order paths end in a slash for an appended segment. The details path is the list path
     * plus "get/".
     */
    String URL_LINK_MY_ORDER_LIST = URL + "ws/feature/diagnostic/order/";
    String URL_LINK_MY_ORDER_DETAILS = URL + "ws/feature/diagnostic/order/get/";
    String URL_LINK_MY_DIAGNOSTIC_REPORT_LIST = URL + "ws/feature/diagnostic/report/";
    String URL_LINK_HOSPITAL_LINKED_LIST = URL + "ws/feature/hospital/";
    String URL_UPDATE_PROFILE = URL + "ws/feature/userProfile/set";
    String URL_GET_STATES = URL + "ws/feature/hospital/states";
    String URL_GET_CITIES = URL + "ws/feature/hospital/state/cities";
    String URL_GET_PROFILE_STATES = URL + "ws/feature/userProfile/states";
    String URL_GET_PROFILE_CITIES = URL + "ws/feature/userProfile/state/cities";
    String URL_GET_HOSPITAL_NEAR_USER_LOCATION = URL + "ws/feature/hospital/list/nearUserLocation";
    String URL_GET_HOSPITAL = URL + "ws/feature/hospital/state/city/hospitals";
    String URL_LINK_LOGIN_ID_FACILITY = URL + "ws/feature/userProfile/linkLoginIDFacility/";
    /**
     * This value matches URL_VERIFY_OTP except for the trailing slash. Choose the one that fits
     * how the caller completes the path.
     */
    String URL_LINK_VERIFY_OTP = URL + "ws/feature/userProfile/verifyOTP/";
    /**
     * The %s is a path segment placed before "/OTP", so it must be filled with String.format
     * before the request is sent.
     */
    String URL_GET_OTP = URL + "ws/feature/userProfile/%s/OTP";
    String URL_GET_UNLINKED_FACILITY = URL + "ws/feature/hospital/unlinked/";

    String URL_VERIFY_OTP = URL + "ws/feature/userProfile/verifyOTP";
    String URL_GET_MRNLIST_BYMOBILENO = URL + "ws/feature/userProfile/mobileNumber/mrnList/";
    String CHECK_FACILITY_LINKED_URL = URL + "ws/feature/userProfile/facility/linked/status";


    int EVENT_ID_MY_PROFILE_SCREEN = 5;
    int EVENT_ID_UPDATE_MY_PROFILE_SCREEN = 4;
    int EVENT_ID_MY_ORDER_SCREEN = 3;
    int EVENT_ID_PREFERENCES_SCREEN = 6;
    String MODULE_PREFERENCE = "Preference";
    int EVENT_ID_LINKED_FACILITY_LIST_SCREEN = 7;
    int EVENT_ID_LINK_LOGIN_ID_WITH_MRN_SCREEN = 8;
    int EVENT_ID_PREFERENCE_SELECT_FACILITY_SCREEN = 9;
    int EVENT_ID_SELECT_FACILITY_HOSPITAL_SCREEN_AFTER_LINK = 10;
    int EVENT_ID_UPDATE_LOGIN_ID_WITH_MRN_SCREEN = 11;
    int EVENT_ID_MY_ORDER_DETAILS_SCREEN = 12;
    int EVENT_ID_MY_DIAGNOSTIC_REPORTS_SCREEN = 13;
    int EVENT_ID_MY_DIAGNOSTIC_REPORTS_DETAILS_SCREEN = 14;
    int EVENT_ID_ORDER_FACILITY_LOCATION_SCREEN = 15;
    int EVENT_ID_ORDER_INVESTIGATIONS_SCREEN = 16;
    int EVENT_ID_SAMPLE_PICK_UP_LOCATION_SCREEN = 17;
    int EVENT_ID_DIAGNOSTIC_ORDER_LINK_MRN_SCREEN = 18;
    int EVENT_ID_SAMPLE_PICK_UP_DATE_TIME_SCREEN = 19;
    int EVENT_ID_SELECT_PAYMENT_MODE_SCREEN = 20;
    int EVENT_ID_EDIT_SAMPLE_PICK_LOCATION_SCREEN = 21;
    int EVENT_ID_PREFERRED_HOSPITAL_LIST_SCREEN = 22;
    int EVENT_ID_FIRST_TIME_LOGIN_UPDATE_MY_PROFILE_SCREEN = 23;
    int EVENT_ID_DASHBOARD_SCREEN_FROM_LEFT_NAV = 24;
    /**
     * The splash screen takes 0, the lowest ID. Help at 26 and contact us at 25 follow the 7 to 24
     * block out of declaration order.
     */
    int EVENT_ID_SPLASH_SCREEN = 0;
    int EVENT_ID_HELP = 26;
    int EVENT_ID_CONTACT_US = 25;
    /**
     * Both templates take two %s values, filled in argument order. For example, String.format with
     * "a" and "b" yields the base plus "ws/feature/help/help/html/a/b". Passing only one argument
     * throws MissingFormatArgumentException.
     */
    String URL_HELP_WEB_VIEW_URL = URL + "ws/feature/help/help/html/%s/%s";
    String URL_CONTACT_US_WEB_VIEW_URL = URL + "ws/feature/help/contactUS/html/%s/%s";
    String INVESTIGATION_LIST_URL = URL + "ws/feature/diagnostic/investigation/";
    String FIELD_SEARCH_TXT = "fieldSearchText";
    String MODULE_REQUEST_INVESTIGATION = "Create Diagnostic Order";
    /**
     * This path shares the "ws/feature/diagnostic/investigation/" prefix with
     * INVESTIGATION_LIST_URL but ends without a slash.
     */
    String COLLECTION_CHARGES_URL = URL + "ws/feature/diagnostic/investigation/collectionCharges";

    int EVENT_ID_AUTO_UNLINKED_FACILITIES = 27;

    String SKIP_MRN_LINKING_LIST = "SKIP_MRN_LINKING_LIST";
    String FIREBASE_INSTANCEID_TOKEN = "firebaseInstanceIDToken";
    /**
     * This address is built on URL, while the two name strings around it are plain literals
     * unaffected by the server setting.
     */
    String SAVE_FIREBASE_INSTANCE_TOKEN_URL = URL + "ws/feature/userProfile/firebaseInstanceIDToken/set";
    String FIREBASE_TOKEN_SENT_TO_SERVER = "firebaseTokenSentToServer";

    int EVENT_ID_CLINICAL = 28;
    int EVENT_ID_PRIVACY_POLICY = 29;
    /**
     * The labels are free text with spaces and periods, such as "ACCESSED DISCHARGE SUMM. LIST".
     * Any comparison or grouping of them depends on the exact characters, not on the field names.
     */
    String USER_ACTIVITY_SIGN_IN = "SIGNED IN";
    String USER_ACTIVITY_SIGN_OUT = "SIGNED OUT";
    String USER_ACTIVITY_UPDATED_PROFILE = "UPDATED PROFILE";
    String USER_ACTIVITY_ACCESSED_DISCHARE_SUMMARY_LIST = "ACCESSED DISCHARGE SUMM. LIST";
    String USER_ACTIVITY_ACCESSED_PRESCRIPTION_LIST = "ACCESSED PRESCRIPTION LIST";
    String USER_ACTIVITY_ACCESSED_INVESTIGATIONS_LIST = "ACCESSED INVESTIGATIONS LIST";
    String USER_ACTIVITY_ACCESSED_LINKED_FACILITY_LIST = "ACCESSED LINKED FACILITY LIST";
    String USER_ACTIVITY_ACCESSED_LINK_FACILITY_SEARCH = "ACCESSED LINK FACILITY SEARCH";
    String USER_ACTIVITY_OPENED_OPD_PDF = "OPENED OPD SHEET PDF REPORT";
    String USER_ACTIVITY_OPENED_DS_PDF = "OPENED DISCHARGE SUMM. PDF REPORT";
    String USER_ACTIVITY_OPENED_DIAG_WEBVIEW = "OPENED DIAGNOSTIC WEB VIEW REPORT";
    String USER_ACTIVITY_ACCESSESED_PROFILE = "ACCESSED PROFILE";
    String USER_ACTIVITY_ACCESSESED_MANUAL_MRN_LINK = "ACCESSED MANUAL MRN LINKING";
    String USER_ACTIVITY_LINKED_MRN_MANUALLY = "LINKED MRN MANUALLY";
    String USER_ACTIVITY_ACCESSESED_HELP = "ACCESSED HELP";
    String USER_ACTIVITY_ACCESSESED_CONTACT_US = "ACCESSED CONTACT US";
    String USER_ACTIVITY_ACCESSESED_DIAG_SHARE_MENU = "ACCESSED SHARE MENU OF DIAGNOSTIC REPORT";
    String USER_ACTIVITY_DOWNLOADED_DIAG_PDF = "DOWNLOADED DIAGNOSTIC PDF REPORT";
    String USER_ACTIVITY_OTP_REQUEST_MANUAL_LINK = "OTP REQUEST MANUAL LINK";
    String USER_ACTIVITY_OTP_RESEND_MANUAL_LINK = "OTP RESEND MANUAL LINK";
    String USER_ACTIVITY_OTP_VERIFY_MANUAL_LINK = "OTP VERIFY MANUAL LINK";
    String USER_ACTIVITY_OTP_REQUEST_AUTO_LINK = "OTP REQUEST AUTO LINK";
    String USER_ACTIVITY_OTP_RESEND_AUTO_LINK = "OTP RESEND AUTO LINK";
    String USER_ACTIVITY_OTP_VERIFY_AUTO_LINK = "OTP VERIFY AUTO LINK";
    String USER_ACTIVITY_AUTO_LINK_MRN_LIST = "AUTO LINK MRN LIST";
    String USER_ACTIVITY_CLICKED_DONE_UPDATE_PROFILE = "CLICKED DONE BTN ON UPDATE PROFILE";
    String USER_ACTIVITY_CLICKED_MORE_UPDATE_PROFILE = "CLICKED MORE BTN ON UPDATE PROFILE";
    String USER_ACTIVITY_CLICKED_SKIP_UPDATE_PROFILE = "CLICKED SKIP BTN ON UPDATE PROFILE";
    String USER_ACTIVITY_ACCESSED_UPDATE_PROFILE_MORE_DETAILS = "ACCESSED UPDATE PROFILE MORE DETAILS";
    String USER_ACTIVITY_AUTO_LINK_NO_MRN_FOUND = "AUTO LINK NO MRN FOUND";
    String USER_ACTIVITY_AUTO_LINK_POPUP = "AUTO LINK POPUP";
    String USER_ACTIVITY_AUTO_LINK_POPUP_OK = "AUTO LINK POPUP OK";
    String USER_ACTIVITY_AUTO_LINK_POPUP_CANCEL = "AUTO LINK POPUP CANCEL";
    String USER_ACTIVITY_OTP_RECEIVED = "OTP RECEIVED";
    String USER_ACTIVITY_CLICKED_INCLUDE_SKIPPED_FACILITIES = "CLICKED INCLUDE SKIPPED FACILTIES";
    String USER_ACTIVITY_CLICKED_DONT_SHOW_AUTO_LINK_MRN = "CLICKED DONT SHOW AUTO LINK MRN";
    String USER_ACTIVITY_PRIVACY_POLICY = "PRIVACY POLICY";
    String USER_ACTIVITY_CONFIRM_MOBILE_NO_POPUP = "CONFIRM MOBILE NO POPUP";
    String USER_ACTIVITY_CONFIRM_MOBILE_YES_BUTTON = "CLICKED YES ON CONFIRM MOBILE NO POPUP";
    String USER_ACTIVITY_CONFIRM_MOBILE_NO_BUTTON = "CLICKED NO ON CONFIRM MOBILE NO POPUP";

    /**
     * This address is a fixed literal that does not start with URL, so changing mxserver.url
     * leaves it unchanged.
     */
    String privacy_policy_link = "http://www.clinicserver.example/privacy-policy-mobile";
    String GOOGLE ="Google";
    String LOGIN_SOURCE = "loginSource";
}
