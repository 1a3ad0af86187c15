/*
 * Read-only bean for one subscribed product, with no setters. Start and end dates stay as unparsed
 * strings. The two flags tell whether the product was already upgraded and whether an upgrade
 * exists.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/** A product the user subscribed to, and what it can be upgraded to (comma list of product ids). */
public class ProductInfo implements Serializable {
    private int productId;
    /**
     * Snake-case name, unlike the other fields.
     */
    private int associated_order_detail_id;
    private String linkedProductIds;
    private String productDescription;
    private String startDate;
    private String endDate;
    private boolean upgraded;
    private boolean upgradableProductAvailable;

    public int getProductId() {
        return productId;
    }

    public int getAssociated_order_detail_id() {
        return associated_order_detail_id;
    }

    public String getLinkedProductIds() {
        return linkedProductIds;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public boolean isUpgradableProductAvailable() {
        return upgradableProductAvailable;
    }
}
