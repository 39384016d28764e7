/*
 * Holds one facility's sample collection charge: a rate and a start and end time, tied to a
 * facility by its GUID.
 */
package com.mx.ralvivik.diagnostic;

import java.math.BigDecimal;

public class MxServerFacilityCollectionCharge {

	private Integer facilityCollectionChargeID;
	private String facilityGUID;
	/**
	 * Starts at zero so that a charge whose rate was never set reads as zero rather than null. The
	 * setter does not guard against null, so passing null replaces this default.
	 */
	private BigDecimal collectionRate = BigDecimal.ZERO;
	/**
	 * Kept as plain strings, with no parsing, format check or start-before-end check here.
	 */
	private String collectionStartTime;
	private String collectionEndTime;
	public Integer getFacilityCollectionChargeID() {
		return facilityCollectionChargeID;
	}
	public void setFacilityCollectionChargeID(Integer facilityCollectionChargeID) {
		this.facilityCollectionChargeID = facilityCollectionChargeID;
	}
	public String getFacilityGUID() {
		return facilityGUID;
	}
	public void setFacilityGUID(String facilityGUID) {
		this.facilityGUID = facilityGUID;
	}
	public BigDecimal getCollectionRate() {
		return collectionRate;
	}
	public void setCollectionRate(BigDecimal collectionRate) {
		this.collectionRate = collectionRate;
	}
	public String getCollectionStartTime() {
		return collectionStartTime;
	}
	public void setCollectionStartTime(String collectionStartTime) {
		this.collectionStartTime = collectionStartTime;
	}
	public String getCollectionEndTime() {
		return collectionEndTime;
	}
	public void setCollectionEndTime(String collectionEndTime) {
		this.collectionEndTime = collectionEndTime;
	}

}
