/*
 * Holds one pickup record as plain private fields: two identifiers, the patient's name, gender and
 * date of birth, the preferred time and the postal address. No method checks, trims or converts a
 * value. Any text, null included, is kept exactly as given and returned unchanged.
 */
package com.mx.ralvivik.diagnostic;

/**
 * Where and when the sample of a diagnostic order is picked up, and whose it is.
 */
public class MxServerSamplePickupLocation {
	/**
	 * Both long identifiers are 0 until their setters are called, so 0 cannot be told apart from
	 * an unset ID.
	 */
	private long samplePickupLocationID;
	private long txnHeaderID;
	private String patientName;
	private char gender;
	/**
	 * Kept as text. No date format is enforced here, unlike the documented format of the pickup
	 * time below.
	 */
	private String dateOfBirth;
	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	private String preferredPickupTime;
	private String address;
	private String area;
	private String landmark;
	private String city;
	private String state;
	private String pincode;
	public void setSamplePickupLocationID(long samplePickupLocationID) {
		this.samplePickupLocationID = samplePickupLocationID;
	}
	public void setTxnHeaderID(long txnHeaderID) {
		this.txnHeaderID = txnHeaderID;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setGender(char gender) {
		this.gender = gender;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getPreferredPickupTime() {
		return preferredPickupTime;
	}
	public void setPreferredPickupTime(String preferredPickupTime) {
		this.preferredPickupTime = preferredPickupTime;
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
	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
}
