/*
 * Carries one facility's MRN record for a mobile number as plain fields, each with a getter and
 * setter, and nothing is validated or derived. BaseFragment reads facilityGUID and mrn from each
 * unlinked entry and joins them as GUID_MRN for the skip list. Those two fields together therefore
 * identify an entry to skip.
 */
package com.mx.ralvivik.facility;

/**
 * An MRN that a facility holds for a mobile number, with the facility it belongs to; the
 * unlinked list and the auto link send these.
 */
public class MxServerFacilityMRNMaster {
	/**
	 * An int, so 0 until set and limited to the int range.
	 */
	private int facilityMrnMasterID;
	/**
	 * Joined with mrn by an underscore to form the skip-list key. For example, GUID ab with MRN 7
	 * gives ab_7. A null in either field appears as the text null in that key.
	 */
	private String facilityGUID;
	private String mrn;
	private String personName;
	private String facilityName;
	private String facilityDisplayName;
	private String city;
	private String state;
	/**
	 * Gender is text here, while MxServerSamplePickupLocation keeps it as a single char.
	 */
	private String gender;
	private String facilityLogo;
	/**
	 * The mobile number is text here, so leading zeros and formatting are kept, while
	 * MxServerPersonProfile keeps it as a Long.
	 */
	private String registeredMobileNumber;
	public int getFacilityMrnMasterID() {
		return facilityMrnMasterID;
	}
	public void setFacilityMrnMasterID(int facilityMrnMasterID) {
		this.facilityMrnMasterID = facilityMrnMasterID;
	}
	public String getFacilityGUID() {
		return facilityGUID;
	}
	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}
	public String getMrn() {
		return mrn;
	}
	public void setMrn(String mrn) {
		this.mrn = mrn;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getFacilityName() {
		return facilityName;
	}
	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	public String getFacilityDisplayName() {
		return facilityDisplayName;
	}
	public void setFacilityDisplayName(String facilityDisplayName) {
		this.facilityDisplayName = facilityDisplayName;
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
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getFacilityLogo() {
		return facilityLogo;
	}
	public void setFacilityLogo(String facilityLogo) {
		this.facilityLogo = facilityLogo;
	}
	public String getRegisteredMobileNumber() {
		return registeredMobileNumber;
	}
	public void setRegisteredMobileNumber(String registeredMobileNumber) {
		this.registeredMobileNumber = registeredMobileNumber;
	}
}
