/*
 * Pairs a facility's collection charge with a list of investigations so both can be passed around
 * as one object; both parts are null until set.
 */
package com.mx.ralvivik.diagnostic;

import java.util.List;

public class MxServerInvestigationAndCollectionCharge {
	MxServerFacilityCollectionCharge mxServerFacilityCollectionCharge;
	/**
	 * The setter stores the caller's list itself, not a copy.
	 */
	List<MxServerInvestigation> mxServerInvestigationList;
	public List<MxServerInvestigation> getMxServerInvestigationList() {
		return mxServerInvestigationList;
	}
	public void setMxServerInvestigationList(List<MxServerInvestigation> mxServerInvestigationList) {
		this.mxServerInvestigationList = mxServerInvestigationList;
	}
	public MxServerFacilityCollectionCharge getMxServerFacilityCollectionCharge() {
		return mxServerFacilityCollectionCharge;
	}
	public void setMxServerFacilityCollectionCharge(MxServerFacilityCollectionCharge mxServerFacilityCollectionCharge) {
		this.mxServerFacilityCollectionCharge = mxServerFacilityCollectionCharge;
	}
	

}
