// Stand-in for Crashlytics Answers' StartCheckoutEvent (not served): records the checkout fields.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    public StartCheckoutEvent putTotalPrice(BigDecimal price) { return put("totalPrice", price); }

    public StartCheckoutEvent putCurrency(Currency currency) { return put("currency", currency.getCurrencyCode()); }

    public StartCheckoutEvent putItemCount(int count) { return put("itemCount", count); }
}
