// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.ProductInfo: one product of the store's catalog.
package com.huawei.hms.iap.entity;

/**
 * Holds the values given to its constructor; toString gives only the id and price.
 */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String price;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;

    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency,
            String productName, String productDesc) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    @Override
    public String toString() {
        return productId + " " + price;
    }
}
