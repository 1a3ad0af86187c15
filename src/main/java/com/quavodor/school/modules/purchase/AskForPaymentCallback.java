package com.quavodor.school.modules.purchase;

import android.os.Bundle;

/**
 * A product card asks its screen to start the purchase of the product named in the bundle
 * ("productId").
 */
public interface AskForPaymentCallback {
    void askForPayment(Bundle bundle);
}
