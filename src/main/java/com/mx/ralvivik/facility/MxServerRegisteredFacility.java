/*
 * Describes a registered facility: its identity and display details, address, contact numbers,
 * geographic position, sample pickup range, a minimum pickup time and two payment-mode strings.
 * All state sits in private fields reached through plain getters and setters, with no constructor,
 * defaults or validation. Every field therefore starts as null, and nothing checks values against
 * each other.
 */
package com.mx.ralvivik.facility;

public class MxServerRegisteredFacility {
	private String facilityGUID;
	private String facilityName;
	private String displayName;
	private String facilityLogo;
	private String loginID;
	private String mrn;
	private String facilityCity;
	private String facilityState;
	/**
	 * Pincode is a string, so leading zeros survive and no numeric range is checked.
	 */
	private String facilityPincode;
	/**
	 * The street, city, state and pincode parts are stored independently of facilityAddress, and
	 * setting one does not update the other. A caller changing the address must set both forms.
	 */
	private String facilityStreet;
	private String facilityAddress;
	/**
	 * Unlike the Double coordinates and distance, this is an Integer, so the range holds whole
	 * numbers only. As a boxed value it can be null, and unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer samplePickupRangeKM;
	private Double locationLatitude;
	private Double locationLongitude;
	/**
	 * Holds only what a caller last set and is null otherwise. Nothing here computes it from the
	 * latitude and longitude.
	 */
	private Double userLocationDistance;
	private String facilityContactNo;
	private Integer minimumPickupTime;
	/**
	 * Both payment modes are strings rather than booleans, so their meaning depends on the exact
	 * text that callers store and compare.
	 */
	private String cashPaymentMode;
	private String payTMPaymentMode;
	private String mobileNumber;
	public String getFacilityGUID() {
		return facilityGUID;
	}
	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}
	public String getFacilityName() {
		return facilityName;
	}
	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getFacilityLogo() {
		return facilityLogo;
	}
	public void setFacilityLogo(String facilityLogo) {
		this.facilityLogo = facilityLogo;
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
	public String getFacilityCity() {
		return facilityCity;
	}
	public void setFacilityCity(String facilityCity) {
		this.facilityCity = facilityCity;
	}
	public String getFacilityState() {
		return facilityState;
	}
	public void setFacilityState(String facilityState) {
		this.facilityState = facilityState;
	}
	public String getFacilityPincode() {
		return facilityPincode;
	}
	public void setFacilityPincode(String facilityPincode) {
		this.facilityPincode = facilityPincode;
	}
	public String getFacilityStreet() {
		return facilityStreet;
	}
	public void setFacilityStreet(String facilityStreet) {
		this.facilityStreet = facilityStreet;
	}
	public String getFacilityAddress() {
		return facilityAddress;
	}
	public void setFacilityAddress(String facilityAddress) {
		this.facilityAddress = facilityAddress;
	}
	public Integer getSamplePickupRangeKM() {
		return samplePickupRangeKM;
	}
	public void setSamplePickupRangeKM(Integer samplePickupRangeKM) {
		this.samplePickupRangeKM = samplePickupRangeKM;
	}
	public Double getLocationLatitude() {
		return locationLatitude;
	}
	public void setLocationLatitude(Double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}
	public Double getLocationLongitude() {
		return locationLongitude;
	}
	public void setLocationLongitude(Double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}
	public Double getUserLocationDistance() {
		return userLocationDistance;
	}
	public void setUserLocationDistance(Double userLocationDistance) {
		this.userLocationDistance = userLocationDistance;
	}
	public String getFacilityContactNo() {
		return facilityContactNo;
	}
	public void setFacilityContactNo(String facilityContactNo) {
		this.facilityContactNo = facilityContactNo;
	}
	public Integer getMinimumPickupTime() {
		return minimumPickupTime;
	}
	public void setMinimumPickupTime(Integer minimumPickupTime) {
		this.minimumPickupTime = minimumPickupTime;
	}
	public String getCashPaymentMode() {
		return cashPaymentMode;
	}
	public void setCashPaymentMode(String cashPaymentMode) {
		this.cashPaymentMode = cashPaymentMode;
	}
	public String getPayTMPaymentMode() {
		return payTMPaymentMode;
	}
	public void setPayTMPaymentMode(String payTMPaymentMode) {
		this.payTMPaymentMode = payTMPaymentMode;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	

}
