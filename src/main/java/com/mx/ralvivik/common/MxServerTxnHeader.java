package com.mx.ralvivik.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Data holder for a transaction header. The no-argument constructor leaves strings null, numbers 0
 * and totalAmount at zero. The full constructor also turns the two timestamps into text.
 */
public class MxServerTxnHeader {

    private long txnHeaderID;
    private String loginID;
    private String loginSource;
    private String mrn;
    private String registeredMobileNumber;
    private String txnDate;
    private String txnHeaderType;
    private String status;
    private String facilityGUID;
    /**
     * Scale-0 zero that stays only if the full constructor is not used; that constructor replaces
     * it with its argument, null included.
     */
    private BigDecimal totalAmount = new BigDecimal(0);
    private String requestingDoctorName;
    /**
     * Primitive int that reads as 0 when unset.
     */
    private int collectionPersonID;
    private String collectionPersonName;
    private long serialNumber;
    private String serialNumberToken;
    /**
     * Primitive long that reads as 0 when unset, so an unset value cannot be told apart from an ID
     * of 0.
     */
    private long parentTxnHeaderID;
    /**
     * An int, while txnHeaderID and parentTxnHeaderID are long, so a value above 2147483647 does
     * not fit here.
     */
    private int mednetTxnHeaderID;
    private String mednetSerialNumberToken;
    private String updatedTime;
    private String facilityDisplayName;
    private String patientName;
    private String paymentMode;
    private String facilityLogo;

    /**
     * Leaves every field at its default, so txnDate and updatedTime stay null until their setters
     * run.
     */
    public MxServerTxnHeader() {
    }

    /**
     * Sets every field except loginSource, patientName, paymentMode and facilityLogo, which stay
     * null. Both Timestamp arguments must be non-null, because formatting null throws
     * NullPointerException.
     */
    public MxServerTxnHeader(long txnHeaderID, String loginID, String mrn, String registeredMobileNumber, Timestamp txnDate, String txnHeaderType, String status,
            String facilityGUID, BigDecimal totalAmount, String requestingDoctorName, int collectionPersonID, String collectionPersonName, long serialNumber,
            String serialNumberToken, long parentTxnHeaderID, int mednetTxnHeaderID, String mednetSerialNumberToken, Timestamp updatedTime, String facilityDisplayName) {
        super();
        this.txnHeaderID = txnHeaderID;
        this.loginID = loginID;
        this.mrn = mrn;
        this.registeredMobileNumber = registeredMobileNumber;
        // Creates a new SimpleDateFormat per call because that class is not thread-safe and must
        // not be shared unguarded. The pattern gives two-digit day and month, four-digit year and
        // 24-hour time in the JVM default time zone. The milliseconds and nanoseconds of the
        // Timestamp are dropped.
        this.txnDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(txnDate);
        this.txnHeaderType = txnHeaderType;
        this.status = status;
        this.facilityGUID = facilityGUID;
        this.totalAmount = totalAmount;
        this.requestingDoctorName = requestingDoctorName;
        this.collectionPersonID = collectionPersonID;
        this.collectionPersonName = collectionPersonName;
        this.serialNumber = serialNumber;
        this.serialNumberToken = serialNumberToken;
        this.parentTxnHeaderID = parentTxnHeaderID;
        this.mednetTxnHeaderID = mednetTxnHeaderID;
        this.mednetSerialNumberToken = mednetSerialNumberToken;
        // Uses the same pattern as txnDate, so both fields read day-first and do not sort in time
        // order as strings.
        this.updatedTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(updatedTime);
        this.facilityDisplayName = facilityDisplayName;
    }

    /**
     * @return the txnHeaderID
     */
    public long getTxnHeaderID() {
        return txnHeaderID;
    }

    /**
     * @param txnHeaderID the txnHeaderID to set
     */
    public void setTxnHeaderID(long txnHeaderID) {
        this.txnHeaderID = txnHeaderID;
    }

    /**
     * @return the loginID
     */
    public String getLoginID() {
        return loginID;
    }

    /**
     * @param loginID the loginID to set
     */
    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    /**
     * @return the loginSource
     */
    public String getLoginSource() {
        return loginSource;
    }

    /**
     * @param loginSource the loginSource to set
     */
    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * @return the mrn
     */
    public String getMrn() {
        return mrn;
    }

    /**
     * @param mrn the mrn to set
     */
    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    /**
     * @return the registeredMobileNumber
     */
    public String getRegisteredMobileNumber() {
        return registeredMobileNumber;
    }

    /**
     * @param registeredMobileNumber the registeredMobileNumber to set
     */
    public void setRegisteredMobileNumber(String registeredMobileNumber) {
        this.registeredMobileNumber = registeredMobileNumber;
    }

    /**
     * @return the txnDate
     */
    public String getTxnDate() {
        return txnDate;
    }

    /**
     * @param txnDate the txnDate to set
     */
    public void setTxnDate(String txnDate) {
        // Stores any text unchanged, so a value set here need not follow the constructor's
        // dd-MM-yyyy HH:mm:ss pattern.
        this.txnDate = txnDate;
    }

    /**
     * @return the txnHeaderType
     */
    public String getTxnHeaderType() {
        return txnHeaderType;
    }

    /**
     * @param txnHeaderType the txnHeaderType to set
     */
    public void setTxnHeaderType(String txnHeaderType) {
        this.txnHeaderType = txnHeaderType;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the facilityGUID
     */
    public String getFacilityGUID() {
        return facilityGUID;
    }

    /**
     * @param facilityGUID the facilityGUID to set
     */
    public void setFacilityGUID(String facilityGUID) {
        this.facilityGUID = facilityGUID;
    }

    /**
     * @return the facilityDisplayName
     */
    public String getFacilityDisplayName() {
        return facilityDisplayName;
    }

    /**
     * @param facilityDisplayName the facilityDisplayName to set
     */
    public void setFacilityDisplayName(String facilityDisplayName) {
        this.facilityDisplayName = facilityDisplayName;
    }

    /**
     * @return the totalAmount
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * @param totalAmount the totalAmount to set
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * @return the requestingDoctorName
     */
    public String getRequestingDoctorName() {
        return requestingDoctorName;
    }

    /**
     * @param requestingDoctorName the requestingDoctorName to set
     */
    public void setRequestingDoctorName(String requestingDoctorName) {
        this.requestingDoctorName = requestingDoctorName;
    }

    /**
     * @return the collectionPersonID
     */
    public int getCollectionPersonID() {
        return collectionPersonID;
    }

    /**
     * @param collectionPersonID the collectionPersonID to set
     */
    public void setCollectionPersonID(int collectionPersonID) {
        this.collectionPersonID = collectionPersonID;
    }

    /**
     * @return the collectionPersonName
     */
    public String getCollectionPersonName() {
        return collectionPersonName;
    }

    /**
     * @param collectionPersonName the collectionPersonName to set
     */
    public void setCollectionPersonName(String collectionPersonName) {
        this.collectionPersonName = collectionPersonName;
    }

    /**
     * @return the serialNumber
     */
    public long getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the serialNumberToken
     */
    public String getSerialNumberToken() {
        return serialNumberToken;
    }

    /**
     * @param serialNumberToken the serialNumberToken to set
     */
    public void setSerialNumberToken(String serialNumberToken) {
        this.serialNumberToken = serialNumberToken;
    }

    /**
     * @return the parentTxnHeaderID
     */
    public long getParentTxnHeaderID() {
        return parentTxnHeaderID;
    }

    /**
     * @param parentTxnHeaderID the parentTxnHeaderID to set
     */
    public void setParentTxnHeaderID(long parentTxnHeaderID) {
        this.parentTxnHeaderID = parentTxnHeaderID;
    }

    /**
     * @return the mednetTxnHeaderID
     */
    public int getMednetTxnHeaderID() {
        return mednetTxnHeaderID;
    }

    /**
     * @param mednetTxnHeaderID the mednetTxnHeaderID to set
     */
    public void setMednetTxnHeaderID(int mednetTxnHeaderID) {
        this.mednetTxnHeaderID = mednetTxnHeaderID;
    }

    /**
     * @return the mednetSerialNumberToken
     */
    public String getMednetSerialNumberToken() {
        return mednetSerialNumberToken;
    }

    /**
     * @param mednetSerialNumberToken the mednetSerialNumberToken to set
     */
    public void setMednetSerialNumberToken(String mednetSerialNumberToken) {
        this.mednetSerialNumberToken = mednetSerialNumberToken;
    }

    /**
     * @return the updatedTime
     */
    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * @param updatedTime the updatedTime to set
     */
    public void setUpdatedTime(String updatedTime) {
        // Like setTxnDate, stores the text unchanged with no format check.
        this.updatedTime = updatedTime;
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
     * @return the paymentMode
     */
    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * @param paymentMode the paymentMode to set
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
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

}
