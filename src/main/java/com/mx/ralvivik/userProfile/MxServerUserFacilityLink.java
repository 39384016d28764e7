/*
 * Holds one record linking a loginID to a facilityGUID and mrn, with status, preferred facility,
 * login source, mobile number, update time and a document-list display flag. It is a plain mutable
 * bean: every field has a getter and setter that read or write it directly, with no validation,
 * defaults or cross-field checks, so callers keep the fields consistent.
 */
package com.mx.ralvivik.userProfile;

public class MxServerUserFacilityLink {
	
	/**
	 * Boxed, so it stays null until set, while the primitive display flag starts as false.
	 */
	private Integer userFacilityLinkID;
	
	private String loginID;

	private String mrn;

	private String facilityGUID;

	private String status;

	// true: the link is shown in the document list; false: a normal user facility link.
	private boolean displayInDocumentList; 
	
	/**
	 * Kept as a String; no date format is parsed or checked here, so ordering or comparing values
	 * is left to callers.
	 */
	private String updatedTime;

	private String preferredFacility;

	private String loginSource;

	private String mobileNumber;


	public Integer getUserFacilityLinkID() {
		return userFacilityLinkID;
	}

	public void setUserFacilityLinkID(Integer userFacilityLinkID) {
		this.userFacilityLinkID = userFacilityLinkID;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getMrn() {
		return mrn;
	}

	public void setMrn(String mrn) {
		this.mrn = mrn;
	}

	public String getFacilityGUID() {
		return facilityGUID;
	}

	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	/**
	 * Uses the is-prefix that bean conventions expect for a primitive boolean; a new instance
	 * reports false until the setter is called.
	 */
	public boolean isDisplayInDocumentList() {
		return displayInDocumentList;
	}

	public void setDisplayInDocumentList(boolean displayInDocumentList) {
		this.displayInDocumentList = displayInDocumentList;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getPreferredFacility() {
		return preferredFacility;
	}

	public void setPreferredFacility(String preferredFacility) {
		this.preferredFacility = preferredFacility;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public void setLoginSource(String loginSource) {
		this.loginSource = loginSource;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
