/*
 * Holds the profile as plain fields, each with a getter and setter, plus a checkMRNCountByMobile
 * flag that has only a setter. The boxed Long and Boolean fields stay null until set, so a caller
 * can tell an unset value from zero or false. Nothing here checks formats, lengths, or that the
 * date really follows yyyy-MM-dd.
 */
package com.mx.ralvivik.userProfile;

/**
 * The signed-in person's profile: personal details, contact address and next of kin. The date of
 * birth travels as text ("yyyy-MM-dd" from the server).
 */
public class MxServerPersonProfile {
	private String fullName;
	private String gender;
	private String dateOfBirth;
	/**
	 * A Long rather than text, so any leading zero is lost. getMobileNumber returns null when
	 * unset, and unboxing that result without a check throws a NullPointerException.
	 */
	private Long mobileNumber;
	/**
	 * Same rules as mobileNumber. Null means no alternate number was given.
	 */
	private Long altMobileNumber;
	private String address;
	private String area;
	private String landmark;
	private String city;
	private String state;
	private String pinCode;
	private String nextKinName;
	/**
	 * The next of kin's number is kept as text, not Long, so unlike the person's own numbers it
	 * keeps leading zeros and any formatting.
	 */
	private String nextKinContactNumber;
	/**
	 * Asks the server, on save, whether any facility holds an MRN for the mobile number.
	 */
	private Boolean checkMRNCountByMobile;
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public Long getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(Long mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public Long getAltMobileNumber() {
		return altMobileNumber;
	}
	public void setAltMobileNumber(Long altMobileNumber) {
		this.altMobileNumber = altMobileNumber;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getLandmark() {
		return landmark;
	}
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPinCode() {
		return pinCode;
	}
	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}
	public String getNextKinName() {
		return nextKinName;
	}
	public void setNextKinName(String nextKinName) {
		this.nextKinName = nextKinName;
	}
	public String getNextKinContactNumber() {
		return nextKinContactNumber;
	}
	public void setNextKinContactNumber(String nextKinContactNumber) {
		this.nextKinContactNumber = nextKinContactNumber;
	}
	public void setCheckMRNCountByMobile(Boolean checkMRNCountByMobile) {
		this.checkMRNCountByMobile = checkMRNCountByMobile;
	}
}
