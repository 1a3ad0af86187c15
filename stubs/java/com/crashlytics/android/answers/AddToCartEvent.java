// Stand-in for Crashlytics Answers' AddToCartEvent (not served): records the item fields.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent putItemPrice(BigDecimal price) { return put("itemPrice", price); }

    /**
     * A null currency throws here; Answers skips null currencies.
     */
    public AddToCartEvent putCurrency(Currency currency) { return put("currency", currency.getCurrencyCode()); }

    public AddToCartEvent putItemName(String name) { return put("itemName", name); }

    public AddToCartEvent putItemType(String type) { return put("itemType", type); }

    public AddToCartEvent putItemId(String id) { return put("itemId", id); }
}
