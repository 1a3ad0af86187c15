/*
 * Shows a bottom-sheet prompt to buy a chapter. setupDialog inflates the layout, reads the chapter
 * product from the application singleton, fills in prices and chapter features from the host
 * activity's intent extras, and sizes the sheet to its content. Pay Now opens a payment-option
 * sheet; its callback, onPaymentOptionSelection, starts CreateOrderActivity for result under
 * request code 7707. onActivityResult turns result codes 3 and 4 into dialogs on the host, and
 * code 3 later reopens ChapterFeaturesActivity with hasAccess set to 1 and stores access 1 for the
 * chapter.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.purchase.PRODUCT_TYPE;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AskToPurchaseChapterBottomSheetFrag extends BottomSheetDialogFragment implements ShowPaymentOptionBottomSheet.PaymentOptionCallback {
    private Button          btnPayNow;
    private TextView        tvStrike,tvJust,tvMonth;
    /**
     * Loaded once in setupDialog. When it is null, setValuesInView leaves the layout defaults in
     * place and showPaymentOptions skips tracking.
     */
    private MicroProduct    product;
    private TextView        tvChapterName;
    private LinearLayout llConcept,llRevision,llTest;

    public AskToPurchaseChapterBottomSheetFrag() {}

    /**
     * Set only when the sheet's container carries a BottomSheetBehavior, and read by the layout
     * listener to set the peek height.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The arguments bundle is empty, because the fragment takes its data from the application
     * singleton and the host activity's intent instead.
     */
    public static AskToPurchaseChapterBottomSheetFrag newInstance() {
        Bundle args = new Bundle();
        AskToPurchaseChapterBottomSheetFrag fragment = new AskToPurchaseChapterBottomSheetFrag();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void setupDialog(final android.app.Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.fragment_purchase_chapter, null);
        dialog.setContentView(contentView);
        product = QuavodorApplication.getInstance().getChapterMicroProduct();
        initViews(contentView);
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptions();
            }
        });
        setValuesInView();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Peek height follows the measured content height once laid out
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the peek height is
                    // taken once from the first measured height and not on every later layout
                    // pass.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int measuredHeight = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(measuredHeight);

                }
            });
        }
        InternalTrackingManager internalTrackingManager=InternalTrackingManager.getInstance();
        internalTrackingManager.sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("become_a_paid_member_screen"));

    }

    /**
     * Hides the revision and test rows first, then shows each one only if the host extras list the
     * exact string "Revision Notes" or "TESTS". With no extras, or no list in them, both rows stay
     * hidden.
     */
    private void setValuesInView()  {
        if(product != null){
            // A zero or negative strike price leaves tvStrike untouched, so it keeps whatever the
            // layout defines.
            if(product.getStrikeThroughPrice() > 0){
                tvStrike.setPaintFlags(tvStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvStrike.setText(getResources().getString(R.string.Rs) + product.getStrikeThroughPrice() + "/-");
            }

            llRevision.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            tvJust.setText("@JUST ");
            String message = getResources().getString(R.string.Rs) + product.getPrice() + "/- \n for a month";
            SpannableString spannableString = new SpannableString(message);
            // This is the index of the space after the newline, so the spans cover the currency
            // text, the price, "/- " and the newline. For example, with price 99 the enlarged,
            // primary-colored range ends just before " for a month", which keeps its normal size.
            int sizeLimit = message.indexOf(" for a month");
            RelativeSizeSpan updateSpan = new RelativeSizeSpan(2.5f);
            spannableString.setSpan(updateSpan, 0, sizeLimit, 0);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_primary));
            spannableString.setSpan(foregroundColorSpan, 0, sizeLimit, 0);
            tvMonth.setText(spannableString);
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                tvChapterName.setText(bundle.getString("chapterNameKey"));
                ArrayList<String> enabledFeatureslist = bundle.getStringArrayList("chapterFeaturekey");
                if (enabledFeatureslist != null) {
                    if (enabledFeatureslist.contains("Revision Notes")) {
                        llRevision.setVisibility(View.VISIBLE);
                    }
                    if (enabledFeatureslist.contains("TESTS")) {
                        llTest.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        btnPayNow = (Button)view.findViewById(R.id.btnPayNow);
        tvStrike = (TextView)view.findViewById(R.id.tvStrike);
        tvJust = (TextView)view.findViewById(R.id.tvJust);
        tvMonth = (TextView)view.findViewById(R.id.tvMonth);
        tvChapterName = (TextView)view.findViewById(R.id.tvChapterName);
        llConcept = (LinearLayout)view.findViewById(R.id.llConcept);
        llTest = (LinearLayout)view.findViewById(R.id.llTest);
        llRevision = (LinearLayout)view.findViewById(R.id.llRevision);
    }

    /**
     * The option sheet opens first, with this fragment as the callback, so it appears even when
     * product is null. The WebEngage and Answers add-to-cart events are sent only for a loaded
     * product. Concatenating with "" turns each value, a null name included, into a string.
     */
    private void showPaymentOptions(){
        Utils.showPaymentOption(getActivity().getSupportFragmentManager(),this, PRODUCT_TYPE.PURCHASE_CHAPTER);

        if (product == null) return;
        Map<String,Object> mapBuyNow = new HashMap<>();
        mapBuyNow.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        mapBuyNow.put("ProductID",product.getProductId());
        Utils.trackWebEngageEvent("Add to Cart",mapBuyNow);

        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                .putCurrency(Currency.getInstance("INR"))
                .putItemName("" + product.getProductName())
                .putItemType("" + Utils.getProductType(product.getProductType()))
                .putItemId("" + product.getProductId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7707 is the request code passed in onPaymentOptionSelection; replies under any other
        // request code are ignored.
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode,data);
        }
    }


    /**
     * Only result codes 3 and 4 do anything; other codes, and the data intent, are ignored. Code 3
     * needs the host to be a ChapterFeaturesActivity, while code 4 only needs a BaseActivity. Each
     * shows a payment dialog, passing 1 or 2, and posts follow-up work 2000 ms later on the main
     * looper.
     */
    private void handlePaymentResponse(int resultCode,Intent data){
        switch (resultCode){
            case 3:
               if(getActivity() != null){
                    ((ChapterFeaturesActivity) getActivity()).showPaymentDialog(1);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    reloadActivity();
                                }
                            },
                            2000);
                }
                break;
            case 4:

                if(getActivity() != null){
                    ((BaseActivity) getActivity()).showPaymentDialog(2);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment may have lost its
                                    // activity during the 2-second delay.
                                    if (getActivity() != null) {
                                        ((BaseActivity) getActivity()).hidePaymentDialog();
                                    }
                                }
                            },
                            2000);
                }
                break;
        }
    }

    /**
     * Hides the payment dialog first. If the host has extras, it sets hasAccess to 1, opens a new
     * ChapterFeaturesActivity with those extras, and sets RESULT_OK for the caller. It then
     * records access 1 for the textbook and chapter ids read from string extras, and finishes the
     * current screen.
     */
    private void reloadActivity(){
        if (getActivity() != null) {
            ChapterFeaturesActivity activity = ((ChapterFeaturesActivity) getActivity());
            Bundle extras = activity.getIntent().getExtras();
            activity.hidePaymentDialog();
            if (extras != null) {
                extras.putInt("hasAccess", 1);
                activity.openActivity(ChapterFeaturesActivity.class, extras);
                activity.setResult(Activity.RESULT_OK);
                int textbookId = Utils.parseInt(extras.getString("textbookID"), 0);
                int chapteridInt = Utils.parseInt(extras.getString("chapter1d"), 0);
                StudyModuleManager manager = new StudyModuleManager();
                manager.updateChapterAccess(textbookId, chapteridInt, 1);
                activity.finish();
            }
        }
    }

    @Override
    public void onPaymentOptionSelection(int paymentOption) {
        // Builds the order intent from the host activity's extras plus productId and
        // paymentOption, so it relies on product being loaded and on the host intent carrying
        // extras. Because the activity is started for result from the fragment, the reply goes to
        // this fragment's onActivityResult.
        Intent openCreateOrderIntent = new Intent(getActivity(),CreateOrderActivity.class);
        Bundle extrasOpenCreateOrder = getActivity().getIntent().getExtras();
        extrasOpenCreateOrder.putInt("productId",product.getProductId());
        extrasOpenCreateOrder.putInt("paymentOption",paymentOption);
        openCreateOrderIntent.putExtras(extrasOpenCreateOrder);
        startActivityForResult(openCreateOrderIntent,7707,null);
    }
}
