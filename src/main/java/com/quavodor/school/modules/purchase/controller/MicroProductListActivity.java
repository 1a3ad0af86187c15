/*
 * Lists the stored micro products, or only olympiad products when the isOlympiadProductOnly extra
 * is true, and opens the product detail screen for a tapped product. The list is drawn from local
 * data at once and drawn again after a background sync of products and prices completes. Final
 * success or failure from the purchase flow is passed up to this screen's caller.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class MicroProductListActivity extends BaseActivity  implements AskForPaymentCallback {

    private RecyclerView rclvSubscription;
    private int productIdTemp;
    private List<MicroProduct> productArrayList = new ArrayList<MicroProduct>();
    /**
     * Read once from the intent extra; it chooses both the data source and the toolbar title.
     */
    private Boolean olympiad = false;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(
                InternalTrackingManager.getInstance().getPageViewTrackingInstance("My Subscriptions"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        olympiad = getIntent().getBooleanExtra("isOlympiadProductOnly",false);
        initializeUi();
        setupToolbar();
        // Shows the cached data first; syncProductsAndPrices draws the list again when the sync
        // reports completion.
        getProductList();
        syncProductsAndPrices();
    }

    private void syncProductsAndPrices() {
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                getProductList();
            }
        });
    }

    /**
     * Each call fetches a list from the chosen source and sets a new adapter for it, so the call
     * made after the sync shows the synced data.
     */
    private void getProductList() {
        productArrayList.clear();
        if (olympiad){
            productArrayList = (List<MicroProduct>)new PurchaseManager().getProductListOlympiad();
        }else{
            productArrayList = (List<MicroProduct>) QuavodorApplication.getInstance().getMicroProductList();
        }
        setAdapter(productArrayList);
    }

    private void initializeUi() {
        setContentView(R.layout.micro_product_list_activity);

        rclvSubscription = (RecyclerView) findViewById(R.id.rclvSubscription);
        setLayoutManager();
    }

    private void setLayoutManager() {
        rclvSubscription.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rclvSubscription.setLayoutManager(llm);
        rclvSubscription.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (olympiad){
            toolbar.setTitle("Olympiad");
        }else{
            toolbar.setTitle("Products");
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Passes this activity as the adapter's AskForPaymentCallback, so card taps come back to
     * askForPayment.
     */
    private void setAdapter(List<MicroProduct> selectedSub) {
        rclvSubscription.setAdapter(new MicroProductListAdapter(this,selectedSub,this));
    }

    @Override
    public void askForPayment(Bundle bundle) {
        Intent i = new Intent(this, ProductDetailActivity.class);
        bundle.putBoolean("isRedirected",true);
        i.putExtras(bundle);
        startActivityForResult(i, CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress dialog is hidden for every result. Only success and failure close this
        // screen and forward the code and data to the caller; cancelled, processing and any other
        // result keep the list open.
        hideProgressDialog();
        if (requestCode == CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT){
            switch (resultCode){
                case CreateOrderActivity.RESULT_CODE_PAYMENT_SUCCESS:
                case CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }
    }
}
