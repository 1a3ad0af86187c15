package com.quavodor.school.modules.mnOffline.model.data;

import java.io.Serializable;

/**
 * The offline product stored on the device for one board and grade, with its activation key.
 */
public class PurchaseDetailData implements Serializable {

    private String alohaKey;

    public PurchaseDetailData(String alohaKey) {
        this.alohaKey = alohaKey;
    }

    public String getAlohaKey() {
        return alohaKey;
    }
}
