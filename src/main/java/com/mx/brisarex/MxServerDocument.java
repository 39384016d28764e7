package com.mx.brisarex;

/**
 * Plain data holder for one document entry. Setters store what they are given without checks, so
 * any field may be null except the two primitives.
 */
public class MxServerDocument {
	
	/**
	 * Primitive long, so an unset record reads as 0. Passing a null Long, the type
	 * MxServerClinicalData uses, to setRecordID throws NullPointerException on unboxing.
	 */
	private long recordID;
    private String mednetSerialTokenNo;
    private String mxServerSerialTokenNo;
    private String documentID;
    private String mrn;
    /**
     * Already formatted text that nothing here parses, so sorting on this field compares
     * characters, not times.
     */
    private String formattedRecordReceivedDate;
    private String patientName;
    private String facilityName;
    private String documentType;
    private String documentName;
    private String facilityLogo;
    /**
     * Primitive boolean that reads as false until set. MxServerClinicalData keeps its readStatus
     * as a String, so moving a value between the two needs an explicit conversion.
     */
    private boolean readStatus;
    
    

    public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

    /**
     * @return the documentID
     */
    public String getDocumentID() {
        return documentID;
    }

    /**
     * @param documentID the documentID to set
     */
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    /**
     * @return the formattedRecordReceivedDate
     */
    public String getFormattedRecordReceivedDate() {
        return formattedRecordReceivedDate;
    }

    /**
     * @param formattedRecordReceivedDate the formattedRecordReceivedDate to set
     */
    public void setFormattedRecordReceivedDate(String formattedRecordReceivedDate) {
        this.formattedRecordReceivedDate = formattedRecordReceivedDate;
    }

    /**
     * @return the patientName
     */
    public String getPatientName() {
        return patientName;
    }

    /**
     * @param patientName the patientName to set
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * @return the facilityName
     */
    public String getFacilityName() {
        return facilityName;
    }

    /**
     * @param facilityName the facilityName to set
     */
    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    /**
     * @return the documentType
     */
    public String getDocumentType() {
        return documentType;
    }

    /**
     * @param documentType the documentType to set
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * @return the documentName
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * @param documentName the documentName to set
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * @return the facilityLogo
     */
    public String getFacilityLogo() {
        return facilityLogo;
    }

    /**
     * @param facilityLogo the facilityLogo to set
     */
    public void setFacilityLogo(String facilityLogo) {
        this.facilityLogo = facilityLogo;
    }

    /**
     * @return the readStatus
     */
    public boolean getReadStatus() {
        return readStatus;
    }

    /**
     * @param readStatus the readStatus to set
     */
    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

	public String getMrn() {
		return mrn;
	}

	public void setMrn(String mrn) {
		this.mrn = mrn;
	}

	public String getMxServerSerialTokenNo() {
		return mxServerSerialTokenNo;
	}

	public void setMxServerSerialTokenNo(String mxServerSerialTokenNo) {
		this.mxServerSerialTokenNo = mxServerSerialTokenNo;
	}

	public String getMednetSerialTokenNo() {
		return mednetSerialTokenNo;
	}

	public void setMednetSerialTokenNo(String mednetSerialTokenNo) {
		this.mednetSerialTokenNo = mednetSerialTokenNo;
	}
    
    
}
