/*
 * Holds one entry of a per-facility mednet investigation list: the mednet investigation's ID, code
 * and name, its department, and a status, keyed by its own master ID and tied to a facility GUID.
 * It is a plain accessor bean with no defaults or validation, so every field is null until set.
 */
package com.mx.ralvivik.diagnostic;

public class MxServerMednetInvestigationMaster {
	private Integer mednetInvestigationMasterID;
	private String facilityGUID;
	private Integer mednetInvestigationID;
	/**
	 * A string code kept alongside the numeric mednet ID. Nothing here keeps the two consistent or
	 * checks either for uniqueness.
	 */
	private String mednetInvestigationCode;
	private String mednetInvestigationName;
	private Integer mednetDepartmentID;
	private String mednetDepartmentName;
	/**
	 * Free-form string with no set of allowed values enforced, so callers comparing it must agree
	 * on the exact text and case.
	 */
	private String status;
	
	
	public Integer getMednetInvestigationMasterID() {
		return mednetInvestigationMasterID;
	}
	public void setMednetInvestigationMasterID(Integer mednetInvestigationMasterID) {
		this.mednetInvestigationMasterID = mednetInvestigationMasterID;
	}
	public String getFacilityGUID() {
		return facilityGUID;
	}
	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}
	public Integer getMednetInvestigationID() {
		return mednetInvestigationID;
	}
	public void setMednetInvestigationID(Integer mednetInvestigationID) {
		this.mednetInvestigationID = mednetInvestigationID;
	}
	public String getMednetInvestigationCode() {
		return mednetInvestigationCode;
	}
	public void setMednetInvestigationCode(String mednetInvestigationCode) {
		this.mednetInvestigationCode = mednetInvestigationCode;
	}
	public String getMednetInvestigationName() {
		return mednetInvestigationName;
	}
	public void setMednetInvestigationName(String mednetInvestigationName) {
		this.mednetInvestigationName = mednetInvestigationName;
	}
	public Integer getMednetDepartmentID() {
		return mednetDepartmentID;
	}
	public void setMednetDepartmentID(Integer mednetDepartmentID) {
		this.mednetDepartmentID = mednetDepartmentID;
	}
	public String getMednetDepartmentName() {
		return mednetDepartmentName;
	}
	public void setMednetDepartmentName(String mednetDepartmentName) {
		this.mednetDepartmentName = mednetDepartmentName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	

}
