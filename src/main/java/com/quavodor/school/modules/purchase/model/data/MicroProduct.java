/*
 * Maps one catalogue row through ORMLite, with productId as the primary key, so createOrUpdate on
 * the same id replaces the row. Two getters replace null: the description reads as "" and
 * subscriptionType as "0". Because of that, the HTML rendering and the "0".equals check in
 * ProductDetailActivity never receive null.
 */
package com.quavodor.school.modules.purchase.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One product of the catalogue, stored locally (table "micro_product") so screens can show it at
 * once. The price is in whole rupees. isPurchased is 1 only when the server says the user paid.
 */
@DatabaseTable(tableName = "micro_product")
public class MicroProduct {

    @DatabaseField(id = true)
    private int productId;
    /**
     * The column is named "productType" after this field. getMicroProductByType,
     * getProductListOlympiad and the has…Product checks all filter by that column name.
     */
    @DatabaseField
    private int productType;
    @DatabaseField
    private String productName;
    @DatabaseField
    private String productDesc;
    @DatabaseField
    private int price;
    /**
     * A value of 0 means there is no old price to show. The detail screen hides the struck-out
     * label in that case.
     */
    @DatabaseField
    private int strikeThroughPrice;
    /**
     * "0" is the default here as well as in the getter. ProductDetailActivity adds "/month" for
     * any other value.
     */
    @DatabaseField
    private String subscriptionType = "0";
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int isPurchased;
    /**
     * PurchaseManager.saveMicroProducts copies this from the stored row onto each incoming
     * product, so a catalogue sync keeps it.
     */
    @DatabaseField
    private String orderId;

    public int getProductId() { return productId; }
    public void setProductId(int productId) { this.productId = productId; }
    public int getProductType() { return productType; }
    public void setProductType(int productType) { this.productType = productType; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc == null ? "" : productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getStrikeThroughPrice() { return strikeThroughPrice; }
    public void setStrikeThroughPrice(int strikeThroughPrice) { this.strikeThroughPrice = strikeThroughPrice; }
    public String getSubscriptionType() { return subscriptionType == null ? "0" : subscriptionType; }
    public void setSubscriptionType(String subscriptionType) { this.subscriptionType = subscriptionType; }
    public int getCourseId() { return courseId; }
    public void setCourseId(int courseId) { this.courseId = courseId; }
    public int getIsPurchased() { return isPurchased; }
    public void setIsPurchased(int isPurchased) { this.isPurchased = isPurchased; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
