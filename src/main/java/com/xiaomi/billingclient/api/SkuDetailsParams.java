/*
 * Carries one product query, the type and the product ids, put together through Builder. Each
 * Builder setter writes straight into the single instance the builder creates, and build returns
 * that instance.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The products to query and their type (BillingClient.SkuType).
 */
public class SkuDetailsParams {

    private String skuType;

    private List<String> skuList;

    private SkuDetailsParams() {}

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {}

        public Builder setSkusList(List<String> skuList) {
            params.skuList = skuList;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /**
         * No copy is made, so later setter calls on this builder still change the returned object,
         * and fields never set stay null.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
