/*
 * Holds one store product as strings, with a plain getter and setter for each field and no checks,
 * so any field may be null. Numeric values stay text, and a caller that computes with them must
 * parse them.
 */
package com.xiaomi.billingclient.api;

/**
 * A product as the store describes it; prices are strings as the store sends them.
 */
public class SkuDetails {

    private String title;

    private String sku;

    private String price;

    private String type;

    private String iconUrl;

    private String description;

    private String priceRegion;

    /**
     * The original-price fields are kept apart from price and priceAmountMicros. Nothing here
     * relates the two pairs.
     */
    private String originalPrice;

    private String originalPriceAmountMicros;

    /**
     * This is text, unlike the numeric micros of Google Play's SkuDetails. Parsing it with toLong
     * throws on null or non-numeric text.
     */
    private String priceAmountMicros;

    private String priceCurrencyCode;

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getPriceRegion() {
        return priceRegion;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * The setters return nothing, unlike the builders in this package, so a product is filled one
     * call per field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The value is stored as given, so an empty or null sku is accepted.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriceRegion(String priceRegion) {
        this.priceRegion = priceRegion;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(String originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
