/*
 * Bundles everything that makes up one diagnostic order into a single mutable object: the
 * transaction header, its line items, the payment response, the ordering person's profile, the
 * facility and the sample pickup location. No constructor or initializer is declared, so each part
 * is null until its setter is called, and nothing here checks that the parts belong together.
 */
package com.mx.ralvivik.diagnostic;

import com.mx.ralvivik.common.MxServerPaymentTxnResponse;
import com.mx.ralvivik.common.MxServerTxnHeader;
import com.mx.ralvivik.common.MxServerTxnLineItem;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;
import com.mx.ralvivik.userProfile.MxServerPersonProfile;

import java.util.List;

public class MxServerDiagnosticOrders {
	 /**
	  * These fields are package-private, so other classes in com.mx.ralvivik.diagnostic can read or
	  * replace them without going through the accessors.
	  */
	 MxServerPaymentTxnResponse mxServerPaymentTxnResponse;
	 MxServerPersonProfile mxServerPersonProfile;
	 MxServerRegisteredFacility mxServerRegisteredFacility;
	 MxServerSamplePickupLocation mxServerSamplePickupLocation;
	 MxServerTxnHeader mxServerTxnHeader;
	 /**
	  * Holds whatever list the caller passes in, because the setter assigns the reference. Later
	  * additions or removals made through the caller's list, or through the list returned by the
	  * getter, therefore change this order's line items.
	  */
	 List<MxServerTxnLineItem> mxServerTxnLineItemList;
	 
	/**
	 * Returns null when the header has not been set yet, so callers reading a partly built order
	 * should check for it.
	 */
	public MxServerTxnHeader getMxServerTxnHeader() {
		return mxServerTxnHeader;
	}
	public void setMxServerTxnHeader(MxServerTxnHeader mxServerTxnHeader) {
		this.mxServerTxnHeader = mxServerTxnHeader;
	}
	public List<MxServerTxnLineItem> getMxServerTxnLineItemList() {
		return mxServerTxnLineItemList;
	}
	public void setMxServerTxnLineItemList(List<MxServerTxnLineItem> mxServerTxnLineItemList) {
		this.mxServerTxnLineItemList = mxServerTxnLineItemList;
	}
	public MxServerSamplePickupLocation getMxServerSamplePickupLocation() {
		return mxServerSamplePickupLocation;
	}
	public void setMxServerSamplePickupLocation(MxServerSamplePickupLocation mxServerSamplePickupLocation) {
		this.mxServerSamplePickupLocation = mxServerSamplePickupLocation;
	}
	public MxServerPaymentTxnResponse getMxServerPaymentTxnResponse() {
		return mxServerPaymentTxnResponse;
	}
	public void setMxServerPaymentTxnResponse(MxServerPaymentTxnResponse mxServerPaymentTxnResponse) {
		this.mxServerPaymentTxnResponse = mxServerPaymentTxnResponse;
	}
	public MxServerRegisteredFacility getMxServerRegisteredFacility() {
		return mxServerRegisteredFacility;
	}
	public void setMxServerRegisteredFacility(MxServerRegisteredFacility mxServerRegisteredFacility) {
		this.mxServerRegisteredFacility = mxServerRegisteredFacility;
	}
	public MxServerPersonProfile getMxServerPersonProfile() {
		return mxServerPersonProfile;
	}
	public void setMxServerPersonProfile(MxServerPersonProfile mxServerPersonProfile) {
		this.mxServerPersonProfile = mxServerPersonProfile;
	}
	
	 
}
