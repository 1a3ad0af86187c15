// Stand-in for Crashlytics Answers' PurchaseEvent (not served): records the purchase fields.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent putItemPrice(BigDecimal price) { return put("itemPrice", price); }

    /**
     * A null currency throws here; Answers skips null currencies.
     */
    public PurchaseEvent putCurrency(Currency currency) { return put("currency", currency.getCurrencyCode()); }

    public PurchaseEvent putItemName(String name) { return put("itemName", name); }

    public PurchaseEvent putItemType(String type) { return put("itemType", type); }

    public PurchaseEvent putItemId(String id) { return put("itemId", id); }

    public PurchaseEvent putSuccess(boolean success) { return put("success", success); }
}
