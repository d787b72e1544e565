/*
 * The constructor is private, so a params object is filled only through Builder. Each Builder owns
 * one params object and build returns that same object. Setters called after build still change
 * it, and repeated builds return one instance. Unset fields stay null.
 */
package com.xiaomi.billingclient.api;

/**
 * What launchBillingFlow buys: the product and the ids and web hook the store passes on with the purchase.
 */
public class BillingFlowParams {

    private SkuDetails skuDetails;

    private String webHookUrl;

    private String obfuscatedAccountId;

    private String obfuscatedProfileId;

    private BillingFlowParams() {}

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getWebHookUrl() {
        return webHookUrl;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * newBuilder creates this object, so each fresh params object comes only from a new
         * Builder.
         */
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {}

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setWebHookUrl(String webHookUrl) {
            params.webHookUrl = webHookUrl;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
