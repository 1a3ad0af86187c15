/*
 * Reads productId and isRedirected, draws the stored product at once, then syncs the catalogue and
 * redraws from the fresh row, or closes if the product is gone. Buy Now opens the payment-option
 * sheet, whose choice returns through onPaymentOptionSelection and starts CreateOrderActivity for
 * a result. onActivityResult then either forwards success or failure to the caller or shows a
 * two-second dialog. The product field links these steps and stays null until a row is found.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.squareup.picasso.Picasso;

/**
 * One product: name, price, offer and description, with "Buy Now" leading to the payment options
 * and CreateOrderActivity. Opened with isRedirected, it hands the payment result (3 paid, 4 not)
 * back to its caller and closes; otherwise it shows the result itself.
 */
public class ProductDetailActivity extends BaseActivity implements ShowPaymentOptionBottomSheet.PaymentOptionCallback {

    /**
     * Holds the last value passed to showProduct. While it is null, the Buy Now click does
     * nothing.
     */
    private MicroProduct product;
    /**
     * Set to -1 when the extra is absent. It is reused unchanged for the stored lookup and again
     * after the sync.
     */
    private int productId;
    private boolean isRedirected;
    private TextView tvProductName, tvPrice, tvStrikePrice, tvProductDesc;
    private Button btnBuyNow;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Product detail"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setupToolbar();
        productId = getIntent().getIntExtra("productId", -1);
        isRedirected = getIntent().getBooleanExtra("isRedirected", false);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvStrikePrice = (TextView) findViewById(R.id.tvStrikePrice);
        tvProductDesc = (TextView) findViewById(R.id.tvProductDesc);
        btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before any product is shown are ignored rather than opening
                // the sheet with no product type.
                if (product != null) {
                    Utils.showPaymentOption(getSupportFragmentManager(), ProductDetailActivity.this, product.getProductType());
                }
            }
        });
        ImageView ivProduct = (ImageView) findViewById(R.id.ivProduct);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // With no image URL the view is hidden rather than left as an empty box.
        if (TextUtils.isEmpty(imageUrl)) {
            ivProduct.setVisibility(View.GONE);
        } else {
            Picasso.with(this).load(imageUrl).into(ivProduct);
        }
        // This first draw comes from the stored copy. If that copy is null, the text views keep
        // their layout defaults until the sync finishes.
        showProduct(new PurchaseManager().getMicroProductById(productId));
        // Prices may have changed since the catalogue was stored, so it is refreshed once.
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                // The sync can finish after the user has left, so no UI work is done on a
                // finishing activity.
                if (isFinishing()) {
                    return;
                }
                MicroProduct fresh = new PurchaseManager().getMicroProductById(productId);
                // A product missing after the refresh is treated as withdrawn: the user sees a
                // toast and the screen closes.
                if (fresh == null) {
                    showLongToast("This product is not available");
                    finish();
                } else {
                    showProduct(fresh);
                }
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Product");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon goes through onBackPressed, so the arrow and the system back
                // key behave the same way.
                onBackPressed();
            }
        });
    }

    private void showProduct(MicroProduct microProduct) {
        product = microProduct;
        if (product == null) {
            return;
        }
        // A subscription type of "0" means a one-off price. Any other type adds a suffix, so price
        // 499 with type "1" shows "₹499/month".
        String perMonth = "0".equals(product.getSubscriptionType()) ? "" : "/month";
        tvProductName.setText(product.getProductName());
        tvPrice.setText("\u20B9" + product.getPrice() + perMonth);
        // A strike price of 0 hides the old-price label. For example, 999 shows "₹999" struck
        // through next to the current price.
        if (product.getStrikeThroughPrice() != 0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            tvStrikePrice.setText("\u20B9" + product.getStrikeThroughPrice() + perMonth);
            // OR-ing the flag adds the strike-through and keeps the view's other paint flags.
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvStrikePrice.setVisibility(View.GONE);
        }
        // The description is rendered as HTML. MicroProduct returns "" instead of null, so an
        // empty description renders as empty text.
        tvProductDesc.setText(Html.fromHtml(product.getProductDesc()));
        // Only the value 1 counts as purchased. A purchased product shows a disabled "Purchased"
        // button, so it cannot be bought again here.
        boolean purchased = product.getIsPurchased() == 1;
        btnBuyNow.setEnabled(!purchased);
        btnBuyNow.setText(purchased ? "Purchased" : "Buy Now");
    }

    @Override
    public void onPaymentOptionSelection(int paymentOption) {
        Bundle bundle = new Bundle();
        // This relies on product being non-null. The sheet is opened only from the click handler
        // after its null check, and later redraws only ever pass a non-null product.
        bundle.putInt("productId", product.getProductId());
        bundle.putInt("paymentOption", paymentOption);
        openActivityForResult(CreateOrderActivity.class, bundle, CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success and failure codes from the payment request are handled. Any other
        // request or result code is ignored and the screen stays as it is.
        if (requestCode != CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT
                || (resultCode != CreateOrderActivity.RESULT_CODE_PAYMENT_SUCCESS
                && resultCode != CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED)) {
            return;
        }
        // When redirected, the code and data go back to the caller unchanged and the screen closes
        // without its own dialog.
        if (isRedirected) {
            setResult(resultCode, data);
            finish();
            return;
        }
        final boolean paid = resultCode == CreateOrderActivity.RESULT_CODE_PAYMENT_SUCCESS;
        // The dialog variant is 1 for a paid result and 2 for a failed one.
        showPaymentDialog(paid ? 1 : 2);
        // After 2000 ms the dialog is hidden. Only a successful payment then closes the screen;
        // after a failure it stays open so the user can try again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePaymentDialog();
                if (paid) {
                    finish();
                }
            }
        }, 2000);
    }
}
