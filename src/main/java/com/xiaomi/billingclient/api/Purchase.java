/*
 * A mutable holder for one purchase record, filled through its setters (ProxyBillingActivity gets
 * one from BillingUtils.parsePurchase) and read through its getters. No value is checked or
 * converted. Until set, the booleans are false, the ints 0 and the references null.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public class Purchase {

    private boolean acknowledged;

    private String obfuscatedAccountId;

    private String obfuscatedProfileId;

    private String orderId;

    private String packageName;

    private int purchaseState;

    /**
     * Kept as the string it was given, not parsed into a number or a date.
     */
    private String purchaseTime;

    private String purchaseToken;

    private int quantity;

    private String signature;

    /**
     * setSkus stores the caller's list itself, so later changes to that list show through getSkus.
     */
    private List<String> skus;

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getSkus() {
        return skus;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkus(List<String> skus) {
        this.skus = skus;
    }
}
