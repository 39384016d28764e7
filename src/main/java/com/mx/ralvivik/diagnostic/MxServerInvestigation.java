/*
 * Describes one investigation as a facility offers it, linking the facility's own investigation ID
 * and name to a mednet investigation and department, and carrying a regular and a special rate.
 * Everything is set through plain accessors with no validation, and the two rates are the only
 * fields with a starting value.
 */
package com.mx.ralvivik.diagnostic;

import java.math.BigDecimal;

public class MxServerInvestigation {
	/**
	 * Identifies this mapping itself, apart from the two investigation IDs below. All IDs are
	 * boxed Integers, so each may be null independently of the others.
	 */
	private Integer facilityInvestigationMappingID;
	private String facilityGUID;
	private Integer mxServerInvestigationID;
	private String mxServerInvestigationName;
	private Integer mednetInvestigationID;
	private String mednetInvestigationName;
	/**
	 * Free text that nothing here checks. The mednet master record has no matching field for it.
	 */
	private String investigationDescription;
	/**
	 * Both rates start at zero with scale 0, so a record built without rates reads as zero rather
	 * than null. Setting null overrides that, and nothing here requires the special rate to differ
	 * from or undercut the regular one.
	 */
	private BigDecimal investigationRegularRate=new BigDecimal(0);
	private BigDecimal investigationSpecialRate=new BigDecimal(0);
	private Integer mednetDepartmentID;
	private String mednetDepartmentName;
	
	public Integer getFacilityInvestigationMappingID() {
		return facilityInvestigationMappingID;
	}
	public void setFacilityInvestigationMappingID(Integer facilityInvestigationMappingID) {
		this.facilityInvestigationMappingID = facilityInvestigationMappingID;
	}
	public String getFacilityGUID() {
		return facilityGUID;
	}
	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}
	public Integer getMxServerInvestigationID() {
		return mxServerInvestigationID;
	}
	public void setMxServerInvestigationID(Integer mxServerInvestigationID) {
		this.mxServerInvestigationID = mxServerInvestigationID;
	}
	public String getMxServerInvestigationName() {
		return mxServerInvestigationName;
	}
	public void setMxServerInvestigationName(String mxServerInvestigationName) {
		this.mxServerInvestigationName = mxServerInvestigationName;
	}
	public Integer getMednetInvestigationID() {
		return mednetInvestigationID;
	}
	public void setMednetInvestigationID(Integer mednetInvestigationID) {
		this.mednetInvestigationID = mednetInvestigationID;
	}
	public String getMednetInvestigationName() {
		return mednetInvestigationName;
	}
	public void setMednetInvestigationName(String mednetInvestigationName) {
		this.mednetInvestigationName = mednetInvestigationName;
	}

	public BigDecimal getInvestigationRegularRate() {
		return investigationRegularRate;
	}
	public void setInvestigationRegularRate(BigDecimal investigationRegularRate) {
		this.investigationRegularRate = investigationRegularRate;
	}
	public BigDecimal getInvestigationSpecialRate() {
		return investigationSpecialRate;
	}
	public void setInvestigationSpecialRate(BigDecimal investigationSpecialRate) {
		this.investigationSpecialRate = investigationSpecialRate;
	}

	public String getInvestigationDescription() {
		return investigationDescription;
	}
	public void setInvestigationDescription(String investigationDescription) {
		this.investigationDescription = investigationDescription;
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
	
	
}
