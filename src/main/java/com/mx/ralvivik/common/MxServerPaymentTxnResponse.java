/*
 * Holds the outcome of one payment transaction: identifiers from the payment vendor and bank,
 * amounts, status, response code and message, plus a checksum flag. The two BigDecimal amounts
 * start at zero, so an unfilled response reads as a zero charge and zero refund rather than null;
 * every other field is null until set, and nothing here computes or validates them.
 */
package com.mx.ralvivik.common;

import java.math.BigDecimal;

public class MxServerPaymentTxnResponse {

    private String paymentTxnID;
    private String bankTxnID;
    private String paymentVendorName;
    private String paymentVendorTxnID;
    /**
     * Starts at BigDecimal.ZERO so arithmetic on an unset amount works; setAmount(null) removes
     * that default, and calling methods on the returned value would then throw
     * NullPointerException.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private String status;
    private String currency;
    private String paymentTxnType;
    private String paymentGateway;
    /**
     * Kept as text; no date parsing or format is applied in this class.
     */
    private String txnDate;
    private String txnResponseCode;
    private String txnResponseMsg;
    private String paymentBankName;
    private String merchantID;
    private String paymentMode;
    /**
     * Same zero default as amount; the bean property name derived from getRefundAMount is
     * refundAMount, so any name-based mapping must match that spelling exactly.
     */
    private BigDecimal refundAMount = BigDecimal.ZERO;
    /**
     * A String, not a boolean: whatever text the setter receives is stored unchecked, and no
     * checksum is computed here.
     */
    private String checksumValid;

    public String getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }

    public String getPaymentTxnID() {
        return paymentTxnID;
    }

    public void setPaymentTxnID(String paymentTxnID) {
        this.paymentTxnID = paymentTxnID;
    }

    public String getBankTxnID() {
        return bankTxnID;
    }

    public void setBankTxnID(String bankTxnID) {
        this.bankTxnID = bankTxnID;
    }

    public String getPaymentVendorName() {
        return paymentVendorName;
    }

    public void setPaymentVendorName(String paymentVendorName) {
        this.paymentVendorName = paymentVendorName;
    }

    public String getPaymentVendorTxnID() {
        return paymentVendorTxnID;
    }

    public void setPaymentVendorTxnID(String paymentVendorTxnID) {
        this.paymentVendorTxnID = paymentVendorTxnID;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * No null check, so a null argument replaces the zero default.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentTxnType() {
        return paymentTxnType;
    }

    public void setPaymentTxnType(String paymentTxnType) {
        this.paymentTxnType = paymentTxnType;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public String getTxnResponseCode() {
        return txnResponseCode;
    }

    public void setTxnResponseCode(String txnResponseCode) {
        this.txnResponseCode = txnResponseCode;
    }

    public String getTxnResponseMsg() {
        return txnResponseMsg;
    }

    public void setTxnResponseMsg(String txnResponseMsg) {
        this.txnResponseMsg = txnResponseMsg;
    }

    public String getPaymentBankName() {
        return paymentBankName;
    }

    public void setPaymentBankName(String paymentBankName) {
        this.paymentBankName = paymentBankName;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public BigDecimal getRefundAMount() {
        return refundAMount;
    }

    /**
     * Also accepts null without a check, replacing the zero default.
     */
    public void setRefundAMount(BigDecimal refundAMount) {
        this.refundAMount = refundAMount;
    }

    public String getChecksumValid() {
        return checksumValid;
    }

    public void setChecksumValid(String checksumValid) {
        this.checksumValid = checksumValid;
    }

}
