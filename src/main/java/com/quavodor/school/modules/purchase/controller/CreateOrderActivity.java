/*
 * Runs one purchase of a stored micro product, using the product id and payment option passed in
 * the intent. Choosing an option first looks up the user's country. It then gets an address id,
 * either from the shipment address screen for product type 7 or by posting an address built from
 * the profile. Option 1 then opens a payment web view; option 2 creates a server order, opens
 * Razorpay Checkout and has the server verify a successful payment. Replies to this activity's own
 * requests arrive in onAPIResponse keyed by request tag, and the outcome goes back to the caller
 * as one of the RESULT_CODE_* constants before the activity finishes.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.OrderResponse;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements OnAPIResponseListener,PaymentResultListener {

    private static final String TAG = "CreateOrderActivity";
    /**
     * Request code for the shipment address screen, whose OK result carries an addressId extra
     * read in onActivityResult.
     */
    private static final int REQUEST_CODE_SHIPMENT_ADDRESS = 2255;
    /**
     * Request code for the payment web view; the result codes it returns are the RESULT_CODE_*
     * values below, handled in handlePayTmWebViewResponse.
     */
    private static final int REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW = 1;

    /**
     * Loaded once in onCreate; its order id is set when the order is created and read back in
     * onPaymentSuccess for verification.
     */
    private MicroProduct product;
    /**
     * Set to 1 or 2 in onPaymentOptionSelection and decides where an address id goes next; while
     * it is still 0, an address id leads to no further step.
     */
    private int selectedPaymentMode;
    /**
     * Request code callers use when starting the purchase flow; MicroProductListActivity uses it
     * as well.
     */
    public static final int REQUEST_CODE_FOR_PAYMENT = 7707;
    /**
     * Country code sent with the posted address; it stays "IN" when the country lookup fails or
     * replies unsuccessfully.
     */
    private String country = "IN";

    /**
     * These codes serve both as this activity's own result and as the results the payment web view
     * returns to it.
     */
    public static final int RESULT_CODE_PAYMENT_CANCELLED = 1;
    public static final int RESULT_CODE_PAYMENT_PROCESSING = 2;
    public static final int RESULT_CODE_PAYMENT_SUCCESS = 3;
    public static final int RESULT_CODE_PAYMENT_FAILED = 4;
    /**
     * Gateway label attached to analytics events; it is empty until an option is chosen.
     */
    String payGateWay = "";

    /**
     * OK handler for the payment error popups: dismissing the popup also ends the activity.
     */
    private DialogInterface.OnClickListener  positiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);

        // Both extras default to -1, which means absent.
        int productId = getIntent().getIntExtra("productId",-1);
        int paymentOption = getIntent().getIntExtra("paymentOption",-1);

        if(productId!=-1) {
            product = new PurchaseManager().getMicroProductById(productId);
        }
        // A missing id, or an id with no stored product, ends the activity at once.
        if(product == null) {
            showLongToast("Invalid product type");
            finish();
            return;
        }
        redirectToPayment(paymentOption,savedInstanceState);

    }

    private void redirectToPayment(int paymentOption,Bundle savedInstanceState) {
        // Starts only on a fresh creation, not when the activity is recreated from saved state, so
        // the flow is not begun a second time.
        if(paymentOption != -1 && savedInstanceState == null) {
           onPaymentOptionSelection(paymentOption);
        }
    }

    // Payment option 1 is Paytm, 2 is Razorpay
    public void onPaymentOptionSelection(int paymentOption){
        // Values other than 1 and 2 change nothing and start no request.
        switch (paymentOption){

            case 1:
                selectedPaymentMode = 1;
                payGateWay = "PAYTM";
                initCountry();
                break;

            case 2:
                selectedPaymentMode = 2;
                payGateWay = "RAZOR_PAY";
                initCountry();
                break;
        }
    }

    /**
     * Fetches the current country through its own listener instead of this activity's, so a failed
     * lookup does not reach the finishing error handlers further down.
     */
    private void initCountry() {
        showProgressDialog(this);
        AccountManager accountManager = new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                // Only a successful reply replaces the default country; success, server error and
                // parse error all continue to initAddress and close the progress dialog, so
                // checkout goes on in every case.
                if(data!=null && data.isSucceeded()){
                    CountryData countryData = (CountryData) data;
                    String code = countryData.getCountryCode();
                    country = code;
                }
                initAddress();
                hideProgressDialog();
            }

            @Override
            public void onInternalServerError(String tag, String message) {
                initAddress();
                hideProgressDialog();
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                initAddress();
                hideProgressDialog();
            }
        });

        accountManager.getCurrentCountryDetail("current_country_detail");
    }

    private void initAddress(){
        // Product type 7 gets its address from a separate screen; every other type uses an address
        // taken from the profile.
        if(product.getProductType() == 7) {
            openActivityForResult(ShipmentAddressActivity.class, null, REQUEST_CODE_SHIPMENT_ADDRESS);
        }else{
                showProgressDialog(null);
                NewProfileData profileData  = QuavodorApplication.getInstance().getNewProfileData();
                String pinCode = profileData.getPinCode();

                // Fallback order: school address, then profile address, then school city, state
                // and country name, and the first non-empty one is posted. For example, with no
                // school address, an empty profile address and a city set, the city name is sent.
                String schoolAddress  = profileData.getSchoolAddress();
                if (TextUtils.isEmpty(schoolAddress)){
                    schoolAddress = profileData.getAddress();
                }

                if(TextUtils.isEmpty(schoolAddress)){
                    schoolAddress  = profileData.getSchoolCityName();
                }
                if(TextUtils.isEmpty(schoolAddress)){
                    schoolAddress  = profileData.getSchoolStateName();
                }
                if(TextUtils.isEmpty(schoolAddress)){
                    schoolAddress = profileData.getSchoolCountryName();
                }


                postAddressToServer(pinCode, schoolAddress);

        }
        // Logged as soon as the address step starts, in either branch and before any payment; the
        // currency is always INR.
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(product.getPrice()))
                .putCurrency(Currency.getInstance("INR"))
                .putItemCount(1)
                .putCustomAttribute("pay-gateway", ""+payGateWay));

    }

    /**
     * The reply comes back to onAPIResponse under the post_address tag.
     */
    private void postAddressToServer(String pinCode,String schoolAddress) {
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(),this);
        purchaseManager.postAddress("post_address",country, pinCode, schoolAddress);
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // Every tagged reply closes the progress dialog first, whatever its outcome.
        hideProgressDialog();
        if(data!=null && data.isSucceeded()){
            String address_id;
            switch (requestTag){
                case "post_address":
                    // A null address id ends this branch silently, leaving the activity open with
                    // nothing pending.
                    address_id = (String)data.getData();
                    if(address_id!=null){
                        if(selectedPaymentMode == 1){
                            redirectToPaytmWebView(address_id);
                        }else if(selectedPaymentMode == 2) {
                            createOrder(address_id);
                        }
                    }
                    break;

                case "CREATE_PURCHASE_ORDER":
                    OrderResponse orderResponseData = (OrderResponse) data;
                    // The order payment id is stored on the product and persisted, so
                    // onPaymentSuccess can verify against it after Checkout returns.
                    product.setOrderId(orderResponseData.getOrderPaymentId());
                    new PurchaseManager().updateProduct(product);
                    startPayment(orderResponseData);
                    break;

                case "VERIFY_PAYMENT_TAG":
                    // The verification reply is a boolean; either value sets a result and
                    // finishes, and only true is logged and tracked as a purchase.
                    hidePaymentDialog();
                    boolean isSuccess = (boolean) data.getData();
                    if(isSuccess) {
                        setResult(RESULT_CODE_PAYMENT_SUCCESS);
                        trackSuccessfulPaymentIntoWebEngage();
                        logPaymentInFabric(true, "");
                        finish();
                    }else{
                        setResult(RESULT_CODE_PAYMENT_FAILED);
                        logPaymentInFabric(false, "VERIFY_PAYMENT_FAILED");
                        finish();
                    }
                    break;
            }

        }else{
            // Null or unsuccessful replies go to the base class handler.
            handleCommonErrors(data);
        }
    }

    /**
     * Success logs a purchase event with price, name, type, id and gateway; failure logs only a
     * custom event with the given reason.
     */
    private void logPaymentInFabric(boolean isSuccess, String failureReason) {
        if(isSuccess){
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                    .putCurrency(Currency.getInstance("INR"))
                    .putItemName(product.getProductName())
                    .putItemType(""+ Utils.getProductType(product.getProductType()))
                    .putItemId(""+product.getProductId())
                    .putSuccess(true)
                    .putCustomAttribute("pay-gateway", payGateWay));


        }else{
            Answers.getInstance().logCustom(new CustomEvent("Payment Failed")
                    .putCustomAttribute("Fail Reason", failureReason));
        }
    }

    private void trackSuccessfulPaymentIntoWebEngage() {
        Map<String, Object> map = new HashMap<>();
        map.put("Grade_Id",QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        map.put("ProductID",product.getProductId());
        map.put("ProductName",product.getProductName());
        Utils.trackWebEngageEvent("Payment Successful",map);

    }

    /**
     * Called when the user backs out of a payment, on either gateway.
     */
    private void trackInactiveOrderPaymentIntoWebEngage() {
        Map<String, Object> map = new HashMap<>();
        map.put("Grade_Id",QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        map.put("ProductID",product.getProductId());
        Utils.trackWebEngageEvent("Created Inactive Order",map);

    }

    /**
     * Checkout takes the amount in the smallest currency unit, so a price of 499 becomes 49900 and
     * is sent as the string "49900". A zero price shows a toast and returns, leaving the activity
     * open with no result set.
     */
    public void startPayment(OrderResponse orderResponseData) {
        int price = product.getPrice();
        price = price * 100;
        if(price == 0){
            showLongToast("Invalid price");
            return;
        }
        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.app_icon);

        final Activity activity = this;

        try {
            JSONObject options = new JSONObject();

            options.put("name", ""+product.getProductName());
            options.put("description", "Order id : "+orderResponseData.getOrderPaymentId());
            options.put("currency", "INR");
            options.put("amount", ""+price);


            NewProfileData profileData  = QuavodorApplication.getInstance().getNewProfileData();
            String email  = profileData.getEmail();
            String mobile  = profileData.getMobile10();
            // Prefill is added only when both email and mobile are present, so Checkout never
            // receives only one of the two.
            if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobile)){
                JSONObject prefill = new JSONObject();
                prefill.put("email", email);
                prefill.put("contact", mobile);
                options.put("prefill", prefill);
            }

            // Notes carry the server's ids along with the payment; orderId and orderPaymentId both
            // hold the order payment id.
            JSONObject notes = new JSONObject();
            notes.put("bookingId", orderResponseData.getBookingId()+"");
            notes.put("orderId", orderResponseData.getOrderPaymentId()+"");
            notes.put("paymentId", orderResponseData.getPaymentId()+"");
            notes.put("orderPaymentId", orderResponseData.getOrderPaymentId()+"");

            options.put("notes", notes);

            checkout.open(activity, options);

        } catch(Exception e) {
            // A failure while building the options or opening Checkout only shows a toast; the
            // activity stays open with no result set.
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A Checkout success is not final: the returned payment id and the stored order id go to the
     * server, and the VERIFY_PAYMENT_TAG reply decides the result. The payment dialog stays up
     * until that reply arrives.
     */
    @Override
    public void onPaymentSuccess(String razorpayId) {
        showPaymentDialog(0);
        final PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(),this);
        purchaseManager.verifyPayment("VERIFY_PAYMENT_TAG",product.getOrderId(),razorpayId);
    }

    /**
     * Codes 2, 3 and 0 show a popup whose OK finishes the activity without calling setResult, so
     * the caller receives the platform default RESULT_CANCELED. Any other code is ignored and the
     * activity stays open. Only code 0 (cancelled) is also tracked as an inactive order.
     */
    @Override
    public void onPaymentError(int code, String response) {
        try {
            switch (code) {
                case 2: // network error
                    showPopupMessage(response,"Error","OK", positiveButtonClickListener);
                    logPaymentInFabric(false, "NETWORK_ERROR");
                    break;
                case 3: // invalid options
                    showPopupMessage(response,"Error","OK",positiveButtonClickListener);
                    logPaymentInFabric(false, "INVALID_OPTIONS");
                    break;
                case 0: // payment cancelled
                    showPopupMessage(response,"Info","OK",positiveButtonClickListener);
                    trackInactiveOrderPaymentIntoWebEngage();
                    logPaymentInFabric(false, "PAYMENT_CANCELED");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * The URL is built from the product id, the address id and this activity's intent extras; the
     * web view reports back under request code 1.
     */
    private void redirectToPaytmWebView(String addressId) {
        Bundle bundle = new Bundle();
        String webUrl = Utils.getChapterPurchasePageUrlForPayTm(product.getProductId(),addressId,getIntent().getExtras());
        bundle.putString("webUrl",webUrl);
        openActivityForResult(PaymentWebViewActivity.class, bundle, REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW:
                handlePayTmWebViewResponse(resultCode,data);
                break;

            case  REQUEST_CODE_SHIPMENT_ADDRESS:
                // Continues the same way as a post_address reply: option 1 opens the web view and
                // option 2 creates an order. A non-OK result or missing data ends the activity,
                // while an OK result without an addressId does nothing.
                if(resultCode == Activity.RESULT_OK && data!=null){
                    String address_id = data.getStringExtra("addressId");
                    if(address_id!=null){
                        if(selectedPaymentMode == 1){
                            redirectToPaytmWebView(address_id);
                        }else if(selectedPaymentMode == 2) {
                            createOrder(address_id);
                        }
                    }
                }else{
                    showLongToast("Invalid Address");
                    finish();
                }
                break;
        }
    }

    private void handlePayTmWebViewResponse(int resultCode,final Intent data){
        // Processing counts as success: it is tracked, and the activity reports
        // RESULT_CODE_PAYMENT_SUCCESS after 50 ms. Any other result code, including success or
        // failure, is ignored and leaves this activity open.
        switch (resultCode){
            case RESULT_CODE_PAYMENT_CANCELLED:
                setResult(RESULT_CODE_PAYMENT_CANCELLED);
                trackInactiveOrderPaymentIntoWebEngage();
                finish();
                break;

            case RESULT_CODE_PAYMENT_PROCESSING:
                showPaymentDialog(0);
                trackSuccessfulPaymentIntoWebEngage();
                // Runs on the main thread after a 50 ms delay, so the payment dialog shows briefly
                // before the result is set and the activity closes.
                Handler toastHander = new Handler(Looper.getMainLooper());
                toastHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        setResult(RESULT_CODE_PAYMENT_SUCCESS);
                        finish();
                    }
                }, 50);  // Delay in millisecond
                break;

        }
    }

    /**
     * The reply comes to onAPIResponse under CREATE_PURCHASE_ORDER; this activity's intent extras
     * are passed along with the product.
     */
    private void createOrder(String address_id) {
        showProgressDialog(null);
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(),this);
        purchaseManager.createPurchaseOrder("CREATE_PURCHASE_ORDER",address_id,product,getIntent().getExtras());
    }

    /**
     * Any server or parse error on this activity's own requests shows a toast and ends the flow
     * without setting a result.
     */
    @Override
    public void onInternalServerError(String message, String resCode) {
        hideProgressDialog();
        showLongToast(message);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String message) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
        finish();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(
                InternalTrackingManager.getInstance().getPageViewTrackingInstance("Create order screen"));
    }

}
