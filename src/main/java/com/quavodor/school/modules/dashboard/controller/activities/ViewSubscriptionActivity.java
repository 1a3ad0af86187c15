/*
 * Shows the product subscriptions from AccountManager in a list and lets a row start an upgrade
 * check. onResume builds a new adapter from the product list each time the screen returns. Tapping
 * a row's upgrade label stores that row's product id and order detail id in activity fields and
 * shows a progress dialog. It then sends a request tagged "get_upgraded_product_list", and
 * onAPIResponse chains a second request tagged "get_upgraded_product_info". If that second request
 * returns any products, UpgradeCourseActivity opens with the stored ids; errors from either
 * request only hide the dialog.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ViewSubscriptionActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Read once from the "relogin" extra in onCreate, defaulting to false; when true, pressing
     * back also restarts NewPostAuthActivity in a fresh task.
     */
    private boolean reLogin = false;
    private RecyclerView rvClass;
    /**
     * Both ids are written on each upgrade tap and read only when the second response arrives, so
     * a second tap before then replaces the values passed to UpgradeCourseActivity.
     */
    private int clickedProductId;
    private int pbmId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        reLogin = getIntent().getBooleanExtra("relogin", false);
        setupToolbar();
        // Runs after setContentView so findViewById can find the list, and before onResume, which
        // sets the adapter on rvClass.
        inizializeUI();

    }

    private void inizializeUI() {
        rvClass = (RecyclerView) findViewById(R.id.rvClass);
        // Tells RecyclerView that item changes never resize the list view itself.
        rvClass.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager lineardistictGradeManager = new LinearLayoutManager(ViewSubscriptionActivity.this);
        rvClass.setLayoutManager(lineardistictGradeManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Profile_Upgrade_Subscription");
    }

    @Override
    public void onBackPressed() {
        if (reLogin) {
            Intent intentSSO = new Intent(ViewSubscriptionActivity.this, NewPostAuthActivity.class);
            // NEW_TASK with CLEAR_TASK removes the existing task so NewPostAuthActivity becomes
            // its root; super.onBackPressed still runs and finishes this screen.
            intentSSO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentSSO.putExtra("REQUEST_TAG", "profile");
            ViewSubscriptionActivity.this.startActivity(intentSSO);
        }
        super.onBackPressed();
    }

    /**
     * Declared as an inner class so its click handler can write the activity's id fields and pass
     * the activity as the API listener.
     */
    public class SubscriptionDetailsAdapter extends RecyclerView.Adapter<SubscriptionDetailsAdapter.SubscriptionDetailsViewholder> {
        ArrayList<ProductInfo> distictGradeList;
        Context context;

        public SubscriptionDetailsAdapter(ArrayList<ProductInfo> distictGradeList, Context context) {
            this.distictGradeList = distictGradeList;
            this.context = context;
        }

        @Override
        public SubscriptionDetailsViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subscription_details, parent, false);
            return new SubscriptionDetailsViewholder(view);
        }

        @Override
        public void onBindViewHolder(SubscriptionDetailsViewholder holder, int position) {
            final ProductInfo productInfoDetail = distictGradeList.get(position);
            holder.tvCourseName.setText(productInfoDetail.getProductDescription());
            holder.tvPurchaseDate.setText(productInfoDetail.getStartDate());
            holder.tvExpiryDate.setText(productInfoDetail.getEndDate());
            // Both branches set visibility because holders are reused; GONE also removes the
            // label's space when no upgrade applies or the product is already upgraded.
            if (productInfoDetail.isUpgradableProductAvailable() && !productInfoDetail.isUpgraded()) {
                holder.tvUpgrade.setVisibility(View.VISIBLE);
            } else {
                holder.tvUpgrade.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled holder's listener points at the product now bound,
            // not at an earlier one.
            holder.tvUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showProgressDialog(context);
                    clickedProductId = productInfoDetail.getProductId();
                    pbmId =   productInfoDetail.getAssociated_order_detail_id();
                    // The product id is turned into a string by concatenating it with an empty
                    // string; the tag routes the response in onAPIResponse.
                    new AccountManager(new UserApiParser(), ViewSubscriptionActivity.this).getUpgradedProducts("get_upgraded_product_list", productInfoDetail.getProductId() + "");
                }
            });


        }

        @Override
        public int getItemCount() {
            return distictGradeList.size();
        }


        public class SubscriptionDetailsViewholder extends RecyclerView.ViewHolder {
            TextView tvCourseName;
            TextView tvPurchaseDate;
            TextView tvExpiryDate;
            TextView tvUpgrade;

            public SubscriptionDetailsViewholder(View view) {
                super(view);
                tvCourseName = (TextView) view.findViewById(R.id.tvCourseName);
                tvPurchaseDate = (TextView) view.findViewById(R.id.tvPurchaseDate);
                tvExpiryDate = (TextView) view.findViewById(R.id.tvExpiryDate);
                tvUpgrade = (TextView) view.findViewById(R.id.tvUpgrade);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager accountManager = new AccountManager();
        List<ProductInfo> productInfos = accountManager.getProductList();
        // The cast throws ClassCastException unless getProductList returns an ArrayList; a new
        // adapter each resume picks up any list change made while away.
        SubscriptionDetailsAdapter adapter = new SubscriptionDetailsAdapter((ArrayList<ProductInfo>) productInfos, ViewSubscriptionActivity.this);
        rvClass.setAdapter(adapter);

    }


    // Setup Toolbar
    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Removes the toolbar's start and end content insets so its content starts at the edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("View Subscription Details");
        }

    }


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("view_product_subscription"));
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The first step returns the source product. Its linked product ids feed the second
        // request, and its id is passed to the parser. A failed or empty step ends the chain.
        if (data == null || data.getData() == null) {
            hideProgressDialog();
            showShortToast("No products available for upgrade.");
            return;
        }
        if (requestTag.equals("get_upgraded_product_list")) {
            ProductInfo sourceProduct = (ProductInfo) data.getData();
            // The progress dialog stays up between the two requests; the parser gets the source
            // product id for the second step.
            new AccountManager(new UserApiParser(sourceProduct.getProductId()), this).getUpgradedProductInfo("get_upgraded_product_info", sourceProduct.getLinkedProductIds());
        }
        if (requestTag.equals("get_upgraded_product_info")) {
            List<ProductInfo> upgradedProductInfoList = (List<ProductInfo>) data.getData();
            // A null or empty list falls to the toast branch, so UpgradeCourseActivity opens only
            // when at least one upgrade exists.
            if (upgradedProductInfoList != null && upgradedProductInfoList.size() > 0 ) {
                Intent activity = new Intent(ViewSubscriptionActivity.this, UpgradeCourseActivity.class);
                activity.putExtra("clickedProductId",clickedProductId);
                activity.putExtra("pbmId",pbmId);
                startActivity(activity);
                hideProgressDialog();
            } else {
                hideProgressDialog();
                showShortToast("No products available for upgrade.");
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        // Parsing and server errors end the chain silently: the dialog is hidden but no message is
        // shown.
        hideProgressDialog();
    }

    @Override
    public void onInternalServerError(String error, String requestTag) {
        hideProgressDialog();
    }
}
