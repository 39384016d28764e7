/*
 * Carries one clinical record as a mutable bean: identity and facility fields, patient and visit
 * details, display-ready date strings, status text, and the document both as raw PDF bytes and as
 * a string field. Each getter returns its field as stored and each setter overwrites it without
 * checks, so any field may be null until set, and nothing is validated or converted here.
 */
package com.mx.ralvivik.clinical;

public class MxServerClinicalData {

    /**
     * Boxed Long rather than long, so an unset record ID reads as null, not 0; unboxing it into a
     * long while unset throws NullPointerException.
     */
    private Long recordID;
    private String facilityGUID;
    private String facilityLogo;
    private String mrn;
    private String referenceType;
    /**
     * Boxed Integer, so a missing reference ID stays null; compare it with equals, since == on
     * Integer compares references outside the small cached range.
     */
    private Integer referenceID;
    private String opdVistType;
    /**
     * The setter stores the caller's array and the getter returns that same array, with no copy,
     * so writes through either reference change this object's PDF bytes.
     */
    private byte[] pdfData;
    private String mednetSerialTokenNo;
    private String document;
    private String registeredMobileNumber;
    private String primaryDoctorName;
    private String department;
    /**
     * The three dates are held as already formatted text; this class neither parses nor checks
     * their format, so ordering or date arithmetic needs parsing first.
     */
    private String formattedAdmissionDate;
    private String formattedDischargeDate;
    private String formattedTxnDate;
    private String patientName;
    private String facilityName;
    private String recordType;
    private String documentID;
    /**
     * Text here, while MxServerDocument keeps readStatus as a boolean, so moving a value between
     * the two needs an explicit conversion.
     */
    private String readStatus;
    /**
     * Free text with no check against the status codes in MxConstant.
     */
    private String documentStatus;

    public Long getRecordID() {
        return recordID;
    }

    public void setRecordID(Long recordID) {
        this.recordID = recordID;
    }

    public String getFacilityGUID() {
        return facilityGUID;
    }

    public void setFacilityGUID(String facilityGUID) {
        this.facilityGUID = facilityGUID;
    }

    public String getFacilityLogo() {
        return facilityLogo;
    }

    public void setFacilityLogo(String facilityLogo) {
        this.facilityLogo = facilityLogo;
    }

    public String getMrn() {
        return mrn;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public Integer getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(Integer referenceID) {
        this.referenceID = referenceID;
    }

    public String getOpdVistType() {
        return opdVistType;
    }

    public void setOpdVistType(String opdVistType) {
        this.opdVistType = opdVistType;
    }

    /**
     * Returns the stored array itself; null means no PDF bytes were set.
     */
    public byte[] getPdfData() {
        return pdfData;
    }

    public void setPdfData(byte[] pdfData) {
        this.pdfData = pdfData;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getRegisteredMobileNumber() {
        return registeredMobileNumber;
    }

    public void setRegisteredMobileNumber(String registeredMobileNumber) {
        this.registeredMobileNumber = registeredMobileNumber;
    }

    public String getPrimaryDoctorName() {
        return primaryDoctorName;
    }

    public void setPrimaryDoctorName(String primaryDoctorName) {
        this.primaryDoctorName = primaryDoctorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFormattedAdmissionDate() {
        return formattedAdmissionDate;
    }

    public void setFormattedAdmissionDate(String formattedAdmissionDate) {
        this.formattedAdmissionDate = formattedAdmissionDate;
    }

    public String getFormattedDischargeDate() {
        return formattedDischargeDate;
    }

    public void setFormattedDischargeDate(String formattedDischargeDate) {
        this.formattedDischargeDate = formattedDischargeDate;
    }

    public String getFormattedTxnDate() {
        return formattedTxnDate;
    }

    public void setFormattedTxnDate(String formattedTxnDate) {
        this.formattedTxnDate = formattedTxnDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getMednetSerialTokenNo() {
        return mednetSerialTokenNo;
    }

    public void setMednetSerialTokenNo(String mednetSerialTokenNo) {
        this.mednetSerialTokenNo = mednetSerialTokenNo;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

}
