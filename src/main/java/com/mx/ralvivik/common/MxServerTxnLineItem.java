/*
 * Describes one line of a transaction: its own ID, the header ID it belongs to, name, type, amount
 * and a reference ID, with the update time as text.
 */
package com.mx.ralvivik.common;

import java.math.BigDecimal;

public class MxServerTxnLineItem {

    private long txnLineItemID;
    /**
     * A long, like MxServerTxnHeader's txnHeaderID; an unset value reads as 0, which cannot be
     * told apart from a real ID of 0.
     */
    private long txnHeaderID;
    private int lineItemID;
    private String lineItemName;
    private String lineItemType;
    /**
     * Starts at new BigDecimal(0) rather than null, so the getter yields zero until
     * setLineItemAmount is called.
     */
    private BigDecimal lineItemAmount = new BigDecimal(0);
    private int lineItemRefID;
    /**
     * Held as a string with no conversion here; MxServerTxnHeader formats its own times as
     * dd-MM-yyyy HH:mm:ss, but nothing in this class enforces that.
     */
    private String updatedTime;

    public long getTxnLineItemID() {
        return txnLineItemID;
    }

    public void setTxnLineItemID(long txnLineItemID) {
        this.txnLineItemID = txnLineItemID;
    }

    public long getTxnHeaderID() {
        return txnHeaderID;
    }

    public void setTxnHeaderID(long txnHeaderID) {
        this.txnHeaderID = txnHeaderID;
    }

    public int getLineItemID() {
        return lineItemID;
    }

    public void setLineItemID(int lineItemID) {
        this.lineItemID = lineItemID;
    }

    public String getLineItemName() {
        return lineItemName;
    }

    public void setLineItemName(String lineItemName) {
        this.lineItemName = lineItemName;
    }

    public String getLineItemType() {
        return lineItemType;
    }

    public void setLineItemType(String lineItemType) {
        this.lineItemType = lineItemType;
    }

    public BigDecimal getLineItemAmount() {
        return lineItemAmount;
    }

    public void setLineItemAmount(BigDecimal lineItemAmount) {
        this.lineItemAmount = lineItemAmount;
    }

    public int getLineItemRefID() {
        return lineItemRefID;
    }

    public void setLineItemRefID(int lineItemRefID) {
        this.lineItemRefID = lineItemRefID;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

}
