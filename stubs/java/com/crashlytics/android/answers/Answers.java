// Stand-in for Crashlytics Answers (com.crashlytics:answers), which is not served: a stand-in
// that only writes each logged event to the local log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void record(AnswersEvent<?> event) {
        Log.d("Answers", event.toString());
    }

    public void logLogin(LoginEvent event) { record(event); }

    public void logAddToCart(AddToCartEvent event) { record(event); }

    public void logContentView(ContentViewEvent event) { record(event); }

    public void logStartCheckout(StartCheckoutEvent event) { record(event); }

    public void logPurchase(PurchaseEvent event) { record(event); }

    public void logCustom(CustomEvent event) { record(event); }
}
