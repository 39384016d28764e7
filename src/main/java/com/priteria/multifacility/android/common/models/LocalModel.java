/*
 * Holds the app's client-side session and form state in memory and mirrors part of it to Android
 * SharedPreferences. initialize reads the persisted values through loadPreferencesData, then
 * records the installed package's version code and name. Each save method writes one key to the
 * "mx_android_pref" file, sets the matching field and commits synchronously. Order, pickup and
 * facility-selection values are plain fields that only setters change and initializeLocalModel
 * resets. The skip-MRN-linking set lives in a separate per-user file whose name is built from the
 * login ID and login source, so those two must be loaded or saved first.
 */
package com.priteria.multifacility.android.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.priteria.multifacility.android.controllers.AppController;
import com.mx.ralvivik.common.MxServerTxnLineItem;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fields fall into two groups: those backed by a preference key, filled by the load methods and
 * changed by the save methods, and transient ones that exist only in memory and change only
 * through setters.
 */
public class LocalModel implements IModel {
	/**
	 * Together with loginSource this names the per-user preference file used for the
	 * skip-MRN-linking set; it is null when no login ID was ever stored.
	 */
	private String LoginID;
    private String loginSource;
	private String UserName;
	private String UserKey;
	private String diagnosticReportSearchPref;
	private String orderSearchPref;
    private String opdSheetSearchPref;
    private String dischargeSummarySearchPref;
    private boolean refreshHospitalList;
	private long selectedRecordId;
	/**
	 * Loaded and saved together with firebaseTokenSentToServer, which defaults to false when the
	 * key is absent.
	 */
	private String firebaseInstanceIDToken;
	private boolean firebaseTokenSentToServer;
	private String facilityGUID;
	private String facilityMRN;

	/* Order Module*/
    long lastCanceledTxnHeaderID = 0;

    /**
     * Neither persisted nor cleared by initializeLocalModel, so it keeps its value across resets
     * for the life of this object.
     */
    boolean profileDataPresent = false;
	/**
	 * Transient only; initializeLocalModel sets it back to false.
	 */
	boolean GPSPreferrenceSet = false;
	/**
	 * Persisted under AGREED_TERMS_AND_CONDITION; it reads as false until
	 * saveAgreedTermsAndCondition stores true.
	 */
	boolean agreedTermsAndConditions = false;

	/**
	 * prevVerCode is persisted under PREV_VER_CODE, while verCode is read from the package manager
	 * in initialize on every start and never written to preferences.
	 */
	Integer prevVerCode = 0, verCode = 0;
	Integer prevTermsAndConditionVersion = 0;

	/**
	 * Stays empty if initialize has not run or the package lookup threw.
	 */
	String versionName = "";
	/**
	 * Starts empty, but loadMobileNumber replaces it with null when MOBILE_NUMBER has never been
	 * saved or was cleared.
	 */
	String mobileNumber = "";

	/**
	 * The initial empty set is replaced by whatever loadSkipMRNLinkingMap finds, which is null for
	 * a user who has never saved one.
	 */
	Set<String> skipMRNLinkingSet = new HashSet<String>();

	String preferredFacilityId, preferredStateName, preferredCityName, preferredHospitalName, preferredFacilityMrn, preferredFacilityLogo;

	/**
	 * Amounts and times are kept as strings exactly as set; no arithmetic or parsing happens here.
	 */
	String collectionCharges, startTime, endTime, totalInvestigationAmount, totalOrderAmount, facilitySelectName, pickUpAddress,
			pickUpLandmark, pickUpCity, pickUpPinCode, pickUpState, pickUpArea;


	String registeredMobileNumber, patientName, patientGender, patientDob, linkMrn, linkMobile, linkStatus, preferredPickupTime;
	String mrnLinkedMobileNumber = "";

	/**
	 * Both lists are stored by reference, so changes a caller makes to its list are seen through
	 * the getters.
	 */
	List<MxServerFacilityMRNMaster> unLinkedFacilityList;
	List<MxServerTxnLineItem> investigationsList;
	String selectedFacilityAddress, selectedFacilityState, selectedFacilityCity, selectedFacilitycashPaymentMode, selectedFacilitypayTMPaymentMode;
	/**
	 * These boxed fields have no initializer, so their getters return null until
	 * initializeLocalModel sets them to 0 or 0.0.
	 */
	Integer selectedFacilityPickupRange, selectedFacilityMinimumPickupTime;
	Double selectedFacilityLocationLatitude, selectedFacilityLocationLongitude;
	String preferredDoctorName, preferredPickupDateOnly;
	/**
	 * Primitive, so its boxed setter unboxes the argument.
	 */
	boolean editPickUpLocationStatus;

	Double pickupLocationDistance = 0d;

	/**
	 * Not touched by initializeLocalModel, so the last selected tab survives a reset.
	 */
	private String clinicalTabSelected;

	/**
	 * Preferences are loaded first so the login identity is in memory; any exception from the
	 * package lookup is printed and leaves verCode at 0 and versionName empty.
	 */
	@Override
	public void initialize () {
		  loadPreferencesData();

			try {
				// Flag 0 asks for no optional package data; versionCode is an int and is autoboxed
				// into the Integer field.
				PackageInfo pInfo = AppController.getInstance().getApplicationContext().getPackageManager().getPackageInfo(AppController.getInstance().getApplicationContext().getPackageName(), 0);
				setVerCode(pInfo.versionCode);
				setVersionName(pInfo.versionName);
			} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Resets only in-memory state and writes nothing to SharedPreferences, so a later
	 * loadPreferencesData restores persisted values. Login fields become empty strings rather than
	 * the null a missing key would give. agreedTermsAndConditions, prevVerCode,
	 * prevTermsAndConditionVersion, mobileNumber, verCode, versionName, profileDataPresent and
	 * clinicalTabSelected are left as they were.
	 */
	public void initializeLocalModel () {
		LoginID = "";
        loginSource = "";
		UserName = "";
		UserKey = "";
		// Search preferences go to null, the same value their load methods give for a missing key.
		diagnosticReportSearchPref = null;
		orderSearchPref = null;
        opdSheetSearchPref = null;
        dischargeSummarySearchPref = null;
		refreshHospitalList = false;
		selectedRecordId = 0L;
		firebaseInstanceIDToken = "";
		firebaseTokenSentToServer = false;
		facilityGUID = "";
		facilityMRN = "";

		// getInvestigationsListArray and getUnLinkedFacilityList return null after this reset
		// until a list is set again.
		investigationsList = null;

		unLinkedFacilityList = null;

		totalInvestigationAmount = "";
		collectionCharges = "";
		startTime = "";
		endTime = "";
		totalOrderAmount = "";
		facilitySelectName = "";
		pickUpAddress = "";
		pickUpLandmark = "";
		pickUpCity = "";
		pickUpPinCode = "";
		pickUpState = "";
		pickUpArea = "";
		patientName = "";
		patientGender = "";
		patientDob = "";
		linkMrn = "";
		linkMobile = "";
		linkStatus = "";
		preferredPickupTime = "";
		preferredDoctorName = "";
		preferredPickupDateOnly = "";
		preferredStateName = "";
		preferredCityName = "";
		preferredHospitalName = "";
		preferredFacilityId = "";
		preferredFacilityMrn = "";
		preferredFacilityLogo = "";
		registeredMobileNumber = "";

		selectedFacilityAddress = "";
		selectedFacilityState = "";
		selectedFacilityCity = "";
		// Zero values here replace the null these boxed fields hold before the first reset.
		selectedFacilityPickupRange = 0;
		selectedFacilityLocationLatitude = 0.0d;
		selectedFacilityLocationLongitude = 0.0d;
		selectedFacilitycashPaymentMode = "";
		selectedFacilitypayTMPaymentMode = "";
		selectedFacilityMinimumPickupTime = 0;

		lastCanceledTxnHeaderID = 0;
		editPickUpLocationStatus = false;

		pickupLocationDistance = 0d;
		GPSPreferrenceSet = false;

		// getSkipMRNLinkingSet returns null after this; saveSkipMRNLinkingList copes by starting a
		// new set.
		skipMRNLinkingSet = null;

		mrnLinkedMobileNumber = "";
	}

	/**
	 * Nothing is held open by this model, so there is nothing to release.
	 */
	@Override
	public void destroy() {}

	/**
	 * Order matters: loadLoginID and loadLoginSource must run before loadSkipMRNLinkingMap, which
	 * builds its file name from them. With neither stored, string concatenation of two nulls makes
	 * the name "mx_android_pref_null_null".
	 */
	public void loadPreferencesData() {
		loadLoginID();
        loadLoginSource();
		loadUserKey();
		loadDiagnosticReportSearchPref();
		loadOrderSearchPref();        
        loadOpdSheetSearchPref();
        loadDischargeSummarySearchPref();
		loadUserName();
		loadFirebaseInstanceIDTokenData();
		loadAgreedTermsAndCondition();
		loadPrevVerCode();
		loadPrevTermsAndConditionVersion();
		loadMobileNumber();
		loadSkipMRNLinkingMap();
	}

	public String getPreferredFacilityId() {
		return preferredFacilityId;
	}

	public void setPreferredFacilityId(String preferredFacilityId) {
		this.preferredFacilityId = preferredFacilityId;
	}

	public String getPreferredStateName() {
		return preferredStateName;
	}

	public void setPreferredStateName(String preferredStateName) {
		this.preferredStateName = preferredStateName;
	}

	public String getPreferredCityName() {
		return preferredCityName;
	}

	public void setPreferredCityName(String preferredCityName) {
		this.preferredCityName = preferredCityName;
	}

	public String getPreferredHospitalName() {
		return preferredHospitalName;
	}

	public void setPreferredHospitalName(String preferredHospitalName) {
		this.preferredHospitalName = preferredHospitalName;
	}

	public String getPreferredFacilityMrn() {
		return preferredFacilityMrn;
	}

	public void setPreferredFacilityMrn(String preferredFacilityMrn) {
		this.preferredFacilityMrn = preferredFacilityMrn;
	}

	public String getPreferredFacilityLogo() {
		return preferredFacilityLogo;
	}

	public void setPreferredFacilityLogo(String preferredFacilityLogo) {
		this.preferredFacilityLogo = preferredFacilityLogo;
	}

	/**
	 * Returns the stored List itself, not an array, and may be null.
	 */
	public List<MxServerTxnLineItem> getInvestigationsListArray() {
		return investigationsList;
	}

	public void setInvestigationsList(List<MxServerTxnLineItem> investigationsList) {
		this.investigationsList = investigationsList;
	}

	public List<MxServerFacilityMRNMaster> getUnLinkedFacilityList() {
		return unLinkedFacilityList;
	}

	public void setUnLinkedFacilityList(List<MxServerFacilityMRNMaster> unLinkedFacilityList) {
		this.unLinkedFacilityList = unLinkedFacilityList;
	}


	public String getCollectionChargesAmount() {
		return collectionCharges;
	}

	public void setCollectionChargesAmount(String collectionCharges) {
		this.collectionCharges = collectionCharges;
	}

	public String getCollectionStartTime() {
		return startTime;
	}

	public void setCollectionStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCollectionEndTime() {
		return endTime;
	}

	public void setCollectionEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTotalInvestigationAmount() {
		return totalInvestigationAmount;
	}

	public void setTotalInvestigationAmount(String totalInvestigationAmount) {
		this.totalInvestigationAmount = totalInvestigationAmount;
	}

	public String getTotalOrderAmount() {
		return totalOrderAmount;
	}

	public void setTotalOrderAmount(String totalOrderAmount) {
		this.totalOrderAmount = totalOrderAmount;
	}

	public String getFacilityName() {
		return facilitySelectName;
	}

	public void setFacilityName(String facilitySelectName) {
		this.facilitySelectName = facilitySelectName;
	}

	public String getPickUpAddress() {
		return pickUpAddress;
	}

	public void setPickUpAddress(String pickUpAddress) { this.pickUpAddress = pickUpAddress; }

	public String getPickUpLandmark() {
		return pickUpLandmark;
	}

	public void setPickUpLandmark(String pickUpLandmark) { this.pickUpLandmark = pickUpLandmark; }

	public String getPickUpPinCode() {
		return pickUpPinCode;
	}

	public void setPickUpPinCode(String pickUpPinCode) { this.pickUpPinCode = pickUpPinCode; }

	public String getPickUpState() {
		return pickUpState;
	}

	public void setPickUpState(String pickUpState) { this.pickUpState = pickUpState; }

	public String getPickUpArea() {
		return pickUpArea;
	}

	public void setPickUpArea(String pickUpArea) { this.pickUpArea = pickUpArea; }

	public String getPickUpCity() {
		return pickUpCity;
	}

	public void setPickUpCity(String pickUpCity) { this.pickUpCity = pickUpCity; }

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) { this.patientName = patientName; }

	public void setRegisteredMobileNumber(String registeredMobileNumber) { this.registeredMobileNumber = registeredMobileNumber; }

	public String getRegisteredMobileNumber() {
		return registeredMobileNumber;
	}

	public String getPatientGender() {
		return patientGender;
	}

	public void setPatientGender(String patientGender) { this.patientGender = patientGender; }

	public String getPatientDob() {
		return patientDob;
	}

	public void setPatientDob(String patientDob) { this.patientDob = patientDob; }

	public String getLinkMrn() {
		return linkMrn;
	}

	public void setLinkMrn(String linkMrn) { this.linkMrn = linkMrn; }

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) { this.linkMobile = linkMobile; }

	public String getLinkStatus() {
		return linkStatus;
	}

	public void setLinkStatus(String linkStatus) { this.linkStatus = linkStatus; }

	public String getPreferredPickupTime() {
		return preferredPickupTime;
	}

	public void setPreferredPickupTime(String preferredPickupTime) {
		this.preferredPickupTime = preferredPickupTime;
	}

	public String getPreferredDoctorName() {
		return preferredDoctorName;
	}

	public void setPreferredDoctorName(String preferredDoctorName) {
		this.preferredDoctorName = preferredDoctorName;
	}

	/**
	 * The primitive field is autoboxed on return, so this never returns null.
	 */
	public Boolean getEditPickUpLocationStatus() {
		return editPickUpLocationStatus;
	}

	/**
	 * The argument is unboxed into a primitive, so a null value throws NullPointerException.
	 */
	public void setEditPickUpLocationStatus(Boolean editPickUpLocationStatus) {
		this.editPickUpLocationStatus = editPickUpLocationStatus;
	}

	/**
	 * A missing key yields null, unlike the empty string initializeLocalModel assigns.
	 */
	public void loadLoginID() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.LoginID = settings.getString("loginID", null);
	}

    public void loadLoginSource() {
        SharedPreferences settings;
        settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        this.loginSource = settings.getString("loginSource", null);
    }

   public void loadUserName() {
	   SharedPreferences settings;
	   settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
	   this.UserName = settings.getString("userName", null);
   }
	
	
	public void loadUserKey() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.UserKey = settings.getString("userKey", null);
	}

	public void loadDiagnosticReportSearchPref() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.diagnosticReportSearchPref = settings.getString("diagnosticReportSearchPref", null);
	}

	public void loadOrderSearchPref() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.orderSearchPref = settings.getString("orderSearchPref", null);
	}

    public void loadOpdSheetSearchPref() {
        SharedPreferences settings;
        settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        this.opdSheetSearchPref = settings.getString("opdSheetSearchPref", null);
    }

    public void loadDischargeSummarySearchPref() {
        SharedPreferences settings;
        settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        this.dischargeSummarySearchPref = settings.getString("dischargeSummarySearchPref", null);
    }

	/**
	 * Reads both Firebase values from one preferences instance; the token is null and the flag
	 * false when never saved.
	 */
	public void loadFirebaseInstanceIDTokenData() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.firebaseInstanceIDToken = settings.getString("firebaseInstanceIDToken", null);

		this.firebaseTokenSentToServer = settings.getBoolean("firebaseTokenSentToServer", false);
	}

	public void loadAgreedTermsAndCondition() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.agreedTermsAndConditions = settings.getBoolean("AGREED_TERMS_AND_CONDITION", false);
	}

	/**
	 * Defaults to 0 when nothing was stored, as on a fresh install.
	 */
	public void loadPrevVerCode() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.prevVerCode = settings.getInt("PREV_VER_CODE", 0);
	}

	/**
	 * Defaults to 0 when no terms-and-conditions version was ever saved.
	 */
	public void loadPrevTermsAndConditionVersion() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.prevTermsAndConditionVersion = settings.getInt("PREV_TERMS_AND_CONDITION_VERSION", 0);
	}

	public void loadMobileNumber() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		this.mobileNumber = settings.getString("MOBILE_NUMBER", null);
	}

	/**
	 * Reads from the per-user file, so the result depends on the LoginID and loginSource currently
	 * in memory. Switching user without reloading keeps the previous user's set.
	 */
	public void loadSkipMRNLinkingMap() {
		SharedPreferences settings;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref_" + LoginID + "_" + loginSource, Context.MODE_PRIVATE);
		// The returned set is the instance SharedPreferences holds, which is why the save method
		// copies it before adding entries.
		this.skipMRNLinkingSet = settings.getStringSet("SKIP_MRN_LINKING_LIST", null);
	}

	/**
	 * The token and the sent flag are written with two separate editors and two synchronous
	 * commits, so each reaches disk on its own.
	 */
	public void saveFirebaseInstanceIDTokenData(String token, boolean sentFlag) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("firebaseInstanceIDToken", token);
		// The field is set before commit runs, so memory holds the new token whatever commit
		// returns.
		this.firebaseInstanceIDToken = token;
		editor.commit();

		// A fresh editor is fetched for the flag; the first editor was already committed.
		editor = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("firebaseTokenSentToServer", sentFlag);
		this.firebaseTokenSentToServer = sentFlag;
		editor.commit();
    }

	/**
	 * Same pattern as the other save methods: write the key, set the field, then commit
	 * synchronously on the calling thread. Changing the login ID also changes which per-user file
	 * the skip-MRN-linking methods use.
	 */
	public void saveLoginID(String strLoginID) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("loginID", strLoginID);
		this.LoginID = strLoginID;
		editor.commit();
	}

	/**
	 * Like saveLoginID, this changes the per-user file name used by the skip-MRN-linking methods.
	 */
	public void saveLoginSource(String strLoginSource) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("loginSource", strLoginSource);
		this.loginSource = strLoginSource;
		editor.commit();
	}

	public void saveUserName(String strUserName) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("userName", strUserName);
		this.UserName = strUserName;
		editor.commit();
	}
	public void saveUserKey(String strUserKey) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("userKey", strUserKey);
		this.UserKey = strUserKey;
		editor.commit();
	}

	/**
	 * The Boolean argument is unboxed for putBoolean and for the primitive field, so null throws
	 * NullPointerException.
	 */
	public void saveAgreedTermsAndCondition(Boolean agreed) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean("AGREED_TERMS_AND_CONDITION", agreed);
		this.agreedTermsAndConditions = agreed;
		editor.commit();
	}

	/**
	 * Integer arguments are unboxed for putInt, so they must be non-null.
	 */
	public void savePrevVerCode(Integer code) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt("PREV_VER_CODE", code);
		this.prevVerCode = code;
		editor.commit();
	}

	public void savePrevTermsAndConditionVersion(Integer code) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt("PREV_TERMS_AND_CONDITION_VERSION", code);
		this.prevTermsAndConditionVersion = code;
		editor.commit();
	}

	public void saveMobileNumber(String strMobileNumber) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("MOBILE_NUMBER", strMobileNumber);
		this.mobileNumber = strMobileNumber;
		editor.commit();
	}

	/**
	 * Merges the given entries into the stored set; entries are only added, never removed, and
	 * duplicates collapse. Example: stored {"A"} and list ["A", "B"] give {"A", "B"}. The target
	 * file is chosen from the current LoginID and loginSource, so they must be set first.
	 */
	public void saveSkipMRNLinkingList(List<String> skipMRNLinkingList) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref_" + LoginID + "_" + loginSource, Context.MODE_PRIVATE);
		editor = settings.edit();
		if (skipMRNLinkingSet == null) {
			skipMRNLinkingSet = new HashSet<>();
		} else {
			// The set loaded from SharedPreferences must not be modified in place, or the change is not persisted
			skipMRNLinkingSet = new HashSet<>(skipMRNLinkingSet);
		}
		// A null list makes addAll throw NullPointerException before anything is written.
		skipMRNLinkingSet.addAll(skipMRNLinkingList);

		// The field keeps the merged copy, so getSkipMRNLinkingSet matches what was committed
		// without reloading.
		editor.putStringSet("SKIP_MRN_LINKING_LIST", skipMRNLinkingSet);
		editor.commit();
	}

	public String getDiagnosticReportSearchPref() {
		return diagnosticReportSearchPref;
	}

	public String getOrderSearchPref() {
		return orderSearchPref;
	}

    public String getOpdSheetSearchPref() {
        return opdSheetSearchPref;
    }

     public String getDischargeSummarySearchPref() {
        return dischargeSummarySearchPref;
    }
    /**
     * Null is accepted and removes the key, after which loadDiagnosticReportSearchPref yields null
     * again.
     */
    public void saveDiagnosticReportSearchPref(String searchPref) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("diagnosticReportSearchPref", searchPref);
		this.diagnosticReportSearchPref = searchPref;
		editor.commit();
	}

	public void saveOrderSearchPref(String searchPref) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("orderSearchPref", searchPref);
		this.orderSearchPref = searchPref;
		editor.commit();
	}

    public void saveOPDSheetSearchPref(String searchPref) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings =  AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("opdSheetSearchPref", searchPref);
        this.opdSheetSearchPref = searchPref;
        editor.commit();
    }

    public void saveDischargeSummarySearchPref(String searchPref) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("dischargeSummarySearchPref", searchPref);
        this.dischargeSummarySearchPref = searchPref;
        editor.commit();
    }

    /**
     * The permission string itself is the preference key in the shared "mx_android_pref" file, so
     * each permission has its own flag.
     */
    public void firstTimeAskingPermission(String permission, boolean isFirstTime){
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings =  AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(permission, isFirstTime).apply();
        editor.commit();
    }

    /**
     * Defaults to true, so any permission never recorded reads as first-time until
     * firstTimeAskingPermission stores false for it.
     */
    public boolean isFirstTimeAskingPermission(String permission){
        SharedPreferences settings =  AppController.getInstance().getApplicationContext().getSharedPreferences("mx_android_pref", Context.MODE_PRIVATE);
        return settings.getBoolean(permission, true);
    }

	/**
	 * Putting null removes a key in SharedPreferences, so the next loadUserKey and
	 * loadMobileNumber return null; login ID, login source, user name and every other key stay.
	 */
	public void clearSharedPreferences (){
		saveUserKey(null);
		saveMobileNumber(null);
	}
	/**
	 * Any exception from the cache lookup or deletion is swallowed and deleteDir's result is
	 * discarded, so the caller learns nothing of failure.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) { }
	}           
    /**
     * Deletes depth-first because File.delete cannot remove a non-empty directory. It stops at the
     * first child that fails and returns false, leaving later entries in place. Example: a dir
     * holding files a and b deletes a, then b, then the dir, returning true. A null path or one
     * that is neither file nor directory returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was removed, so the directory is empty here.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }	
	public String getLoginID() {
		return this.LoginID;
	}
	
	public String getUserName(){
		return this.UserName;
	}
	
	public String getUserKey(){
		return this.UserKey;
	}

	public void setSelectedRecordId(long selectedRecordId) {
		this.selectedRecordId = selectedRecordId;
	}

	public long getSelectedRecordId() {
		return this.selectedRecordId;
	}

	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}

	public String getFacilityMRN() {
		return this.facilityMRN;
	}

	public void setFacilityMRN(String facilityMRN) {
		this.facilityMRN= facilityMRN;
	}

	public String getFacilityGUID() {
		return this.facilityGUID;
	}

	public boolean isFirebaseTokenSentToServer() {
		return this.firebaseTokenSentToServer;
	}

	public String getFirebaseInstanceIDToken() {
		return this.firebaseInstanceIDToken;
	}

	public String getSelectedFacilityAddress() {
		return this.selectedFacilityAddress;
	}

	public void setSelectedFacilityAddress(String selectedFacilityAddress) {
		this.selectedFacilityAddress = selectedFacilityAddress;
	}

	public Integer getSelectedFacilityPickupRange() {
		return this.selectedFacilityPickupRange;
	}

	public void setSelectedFacilityPickupRange(Integer selectedFacilityPickupRange) {
		this.selectedFacilityPickupRange= selectedFacilityPickupRange;
	}

	public Double getSelectedFacilityLocationLatitude() {
		return this.selectedFacilityLocationLatitude;
	}

	public void setSelectedFacilityLocationLatitude(Double selectedFacilityLocationLatitude) {
		this.selectedFacilityLocationLatitude = selectedFacilityLocationLatitude;
	}

	public Double getSelectedFacilityLocationLongitude() {
		return this.selectedFacilityLocationLongitude;
	}

	public void setSelectedFacilityLocationLongitude(Double selectedFacilityLocationLongitude) {
		this.selectedFacilityLocationLongitude= selectedFacilityLocationLongitude;
	}

	public String getSelectedFacilityState() {
		return this.selectedFacilityState;
	}

	public void setSelectedFacilityState(String selectedFacilityState) {
	this.selectedFacilityState= selectedFacilityState;
}

	public String getSelectedFacilityCity() {
		return this.selectedFacilityCity;
	}

	public void setSelectedFacilityCity(String selectedFacilityCity) {
		this.selectedFacilityCity= selectedFacilityCity;
	}

	public Integer getSelectedFacilityMinimumPickupTime() {
		return this.selectedFacilityMinimumPickupTime;
	}

	public void setSelectedFacilityMinimumPickupTime(Integer selectedFacilityMinimumPickupTime) {
		this.selectedFacilityMinimumPickupTime = selectedFacilityMinimumPickupTime;
	}

	public String getSelectedFacilitycashPaymentMode() {
		return this.selectedFacilitycashPaymentMode;
	}

	public void setSelectedFacilitycashPaymentMode(String selectedFacilitycashPaymentMode) {
		this.selectedFacilitycashPaymentMode = selectedFacilitycashPaymentMode;
	}

	public String getSelectedFacilitypayTMPaymentMode() {
		return this.selectedFacilitypayTMPaymentMode;
	}

	public void setSelectedFacilitypayTMPaymentMode(String selectedFacilitypayTMPaymentMode) {
		this.selectedFacilitypayTMPaymentMode = selectedFacilitypayTMPaymentMode;
	}

	/**
	 * Wraps the named asset in a WebResourceResponse whose open stream is handed on without being
	 * closed here. Returns null if the asset cannot be opened, after logging under the tag
	 * "WEB-APP", or on any other exception. The asset manager is fetched before the try, so a
	 * failure there is not caught.
	 */
	public WebResourceResponse loadFromAssets(String strUrl, String strFilepath, String strMimeType, String strEncoding) {
		AssetManager assetManager = AppController.getInstance().getMainActivity().getAssets();
		InputStream inputStream = null;
		WebResourceResponse response = null;
		try {

			inputStream = assetManager.open(strFilepath);
			response = new WebResourceResponse(strMimeType, strEncoding, inputStream);
		} catch (IOException e) {
			Log.e("WEB-APP", "Error loading " + strFilepath + " from assets: " + e.getMessage(), e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * The installed version code set by initialize; 0 if initialize has not run or its lookup
	 * failed.
	 */
	public Integer getVerCode() {
		return this.verCode;
	}

	public void setVerCode(Integer verCode) {
		this.verCode = verCode;
	}

	public Double getPickupLocationDistance() {
		return this.pickupLocationDistance;
	}

	public void setPickupLocationDistance(Double pickupLocationDistance) {
		this.pickupLocationDistance = pickupLocationDistance;
	}

	public String getPreferredPickupDateOnly() {
		return preferredPickupDateOnly;
	}

	public void setPreferredPickupDateOnly(String preferredPickupDateOnly) {
		this.preferredPickupDateOnly = preferredPickupDateOnly;
	}

	public long getLastCanceledTxnHeaderID() {
		return this.lastCanceledTxnHeaderID;
	}

	public void setLastCanceledTxnHeaderID(long lastCanceledTxnHeaderID) {
		this.lastCanceledTxnHeaderID = lastCanceledTxnHeaderID;
	}

	public boolean isProfileDataPresent() {
		return this.profileDataPresent;
	}

	public void setProfileDataPresent(boolean profileDataPresent) {
		this.profileDataPresent = profileDataPresent;
	}

	public boolean isGPSPreferrenceSet() {
		return this.GPSPreferrenceSet;
	}

	public void setGPSPreferrenceSet(boolean GPSPreferrenceSet) {
		this.GPSPreferrenceSet = GPSPreferrenceSet;
	}

	public boolean isAgreedTermsAndConditions() {
		return this.agreedTermsAndConditions;
	}

	/**
	 * Last value stored through savePrevVerCode, 0 when none was saved.
	 */
	public Integer getPrevVerCode() {
		return this.prevVerCode;
	}

	public Integer getPrevTermsAndConditionVersion() {
		return this.prevTermsAndConditionVersion;
	}

	public String getMobileNumber() {
		return this.mobileNumber;
	}

	/**
	 * May be null, either for a user with no saved set or after initializeLocalModel.
	 */
	public Set<String> getSkipMRNLinkingSet() {
		return this.skipMRNLinkingSet;
	}

	public String getLoginSource() {
		return loginSource;
	}

	/**
	 * Changes only the in-memory value, unlike saveLoginSource, yet it still redirects the
	 * per-user file used by the skip-MRN-linking methods.
	 */
	public void setLoginSource(String loginSource) {
		this.loginSource = loginSource;
	}

	/**
	 * Empty until initialize reads it from the package manager.
	 */
	public String getVersionName() {
		return this.versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getClinicalTabSelected() {
		return clinicalTabSelected;
	}

	public void setClinicalTabSelected(String clinicalTabSelected) {
		this.clinicalTabSelected = clinicalTabSelected;
	}

	/**
	 * Transient; initializeLocalModel resets it to an empty string.
	 */
	public String getMrnLinkedMobileNumber() {
		return mrnLinkedMobileNumber;
	}

	public void setMrnLinkedMobileNumber(String mrnLinkedMobileNumber) {
		this.mrnLinkedMobileNumber = mrnLinkedMobileNumber;
	}
}
