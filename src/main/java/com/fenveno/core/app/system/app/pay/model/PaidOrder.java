/*
 * Payment-result model that extends Order with the fields a paid order carries: paid time, bank
 * type, trade type, subscribe flag, cash fee, transaction id, fee type and a paid flag. It is a
 * plain bean with getters and setters. The transaction id and paid accessors override Order's
 * methods, so they read and write this class's own fields.
 */
package com.fenveno.core.app.system.app.pay.model;

public class PaidOrder extends Order {

    /**
     * Seconds since the epoch, taken when the object is created, unless setPaidTime replaces it.
     */
    private long paidTime = System.currentTimeMillis() / 1000;

    //银行类型
    private String bankType = "";

    private String tradeType = "";

    /**
     * The getter is named isSubscribe and the setter setSubscribe.
     */
    private boolean isSubscribe = false;

    private String cashFee;

    private String transactionId = "";

    private String feeType;

    /**
     * Starts at 0; any other meaning depends on the caller.
     */
    private int paid = 0;

    public long getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(long paidTime) {
        this.paidTime = paidTime;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }

    public String getCashFee() {
        return cashFee;
    }

    public void setCashFee(String cashFee) {
        this.cashFee = cashFee;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    @Override
    public int getPaid() {
        return paid;
    }

    @Override
    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }
}
