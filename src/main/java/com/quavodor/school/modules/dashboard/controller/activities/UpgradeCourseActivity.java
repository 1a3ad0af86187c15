/*
 * Runs two requests in sequence: onCreate asks for the upgrade source of the clicked product, its
 * linked product ids feed a second request for product details, and that answer fills the list.
 * The progress dialog stays up from onCreate until the second answer or a failure arrives. Tapping
 * a product opens its page for a result, and a paid or failed result shows a payment dialog for a
 * short time.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists the products the subscribed product "clickedProductId" can be upgraded to (asked from the
 * server as ViewSubscriptionActivity does) and opens the chosen one's product page to buy it.
 * "pbmId" (the order detail of the current subscription) goes along to the product page. With
 * "relogin", Back restarts the post-login screen as ViewSubscriptionActivity does.
 */
public class UpgradeCourseActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code that onActivityResult checks so it acts only on results from the product page.
     */
    private static final int PAYMENT_REQUEST = 7707;
    private RecyclerView rvClass;
    /**
     * Set to 0 when the extra is missing, and sent to the server as a string.
     */
    private int clickedProductId;
    private int pbmId;
    private boolean reLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        clickedProductId = getIntent().getIntExtra("clickedProductId", 0);
        // Set to 0 when absent, and passed on unchanged to the product page.
        pbmId = getIntent().getIntExtra("pbmId", 0);
        reLogin = getIntent().getBooleanExtra("relogin", false);
        setupToolbar();
        rvClass = (RecyclerView) findViewById(R.id.rvClass);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        // Shown before the request and hidden only in the callbacks, so each path that ends the
        // two-step chain must call hideProgressDialog.
        showProgressDialog(this);
        // This tag selects the first branch in onAPIResponse.
        new AccountManager(new UserApiParser(), this).getUpgradedProducts("get_upgraded_product_list", clickedProductId + "");
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Removes the toolbar's default side insets, so content starts at its edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.upgrade_course_title);
        }
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("upgrade_course"));
    }

    @Override
    public void onBackPressed() {
        // After a relogin, Back first starts the post-auth screen in a new, cleared task with
        // REQUEST_TAG set to profile, and then closes this screen.
        if (reLogin) {
            Intent intent = new Intent(this, NewPostAuthActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("REQUEST_TAG", "profile");
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A failed, empty or null answer to either request stops the chain here and passes data,
        // which may be null, to the common error handling.
        if (data == null || !data.isSucceeded() || data.getData() == null) {
            hideProgressDialog();
            handleCommonErrors(data);
            return;
        }
        if ("get_upgraded_product_list".equals(tag)) {
            // The first answer is one ProductInfo: its id goes to the second parser, and its
            // linked ids choose which products to fetch.
            ProductInfo source = (ProductInfo) data.getData();
            new AccountManager(new UserApiParser(source.getProductId()), this)
                    .getUpgradedProductInfo("get_upgraded_product_info", source.getLinkedProductIds());
        } else if ("get_upgraded_product_info".equals(tag)) {
            hideProgressDialog();
            // The second parser's result is expected to be a list of ProductInfo; this cast is
            // unchecked.
            List<ProductInfo> products = (List<ProductInfo>) data.getData();
            // An empty list still gets an adapter, so the list is cleared and a toast says there
            // is nothing to upgrade to.
            if (products.isEmpty()) {
                showShortToast(getString(R.string.upgrade_course_none));
            }
            // Copies the result into a new ArrayList, the type the adapter stores.
            rvClass.setAdapter(new UpgradeAdapter(new ArrayList<>(products)));
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        // Parsing errors go to the same common handling as a null response.
        handleCommonErrors(null);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        // Server errors show the nothing-to-upgrade toast instead of the common handling.
        showShortToast(getString(R.string.upgrade_course_none));
    }

    /** 3 = paid, 4 = payment failed (set by ProductDetailActivity); the dialog shows for 2 s. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as leaving the product page with Back, show nothing.
        if (requestCode == PAYMENT_REQUEST && (resultCode == 3 || resultCode == 4)) {
            // Result 3 maps to dialog state 1 and result 4 to state 2.
            showPaymentDialog(resultCode == 3 ? 1 : 2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePaymentDialog();
                }
            }, 2000);
        }
    }

    private void openProduct(ProductInfo product) {
        Bundle bundle = new Bundle();
        bundle.putInt("productId", product.getProductId());
        bundle.putInt("pbmId", pbmId);
        // Extras for the product page: the chosen product id, the current pbmId, and isRedirected
        // set to true.
        bundle.putBoolean("isRedirected", true);
        openActivityForResult(ProductDetailActivity.class, bundle, PAYMENT_REQUEST);
    }

    private class UpgradeAdapter extends RecyclerView.Adapter<UpgradeAdapter.Holder> {
        private final ArrayList<ProductInfo> products;

        UpgradeAdapter(ArrayList<ProductInfo> products) {
            this.products = products;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subscription_details, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ProductInfo product = products.get(position);
            // The product's start and end dates fill the purchase and expiry fields of the
            // subscription row layout.
            holder.tvCourseName.setText(product.getProductDescription());
            holder.tvPurchaseDate.setText(product.getStartDate());
            holder.tvExpiryDate.setText(product.getEndDate());
            // Every row shows its upgrade button, and tapping it opens that product's page.
            holder.tvUpgrade.setVisibility(View.VISIBLE);
            holder.tvUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProduct(product);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvCourseName, tvPurchaseDate, tvExpiryDate, tvUpgrade;

            Holder(View v) {
                super(v);
                tvCourseName = (TextView) v.findViewById(R.id.tvCourseName);
                tvPurchaseDate = (TextView) v.findViewById(R.id.tvPurchaseDate);
                tvExpiryDate = (TextView) v.findViewById(R.id.tvExpiryDate);
                tvUpgrade = (TextView) v.findViewById(R.id.tvUpgrade);
            }
        }
    }
}
