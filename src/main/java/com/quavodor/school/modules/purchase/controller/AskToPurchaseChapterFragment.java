/*
 * Presents the chapter purchase prompt as a regular fragment view, with the same flow as
 * AskToPurchaseChapterBottomSheetFrag but no peek-height sizing. onCreateView inflates the layout,
 * reads the chapter product from the application singleton, and fills in prices and features from
 * the host intent's extras. Pay Now shows the payment-option sheet, and the chosen option starts
 * CreateOrderActivity under request code 7707. Codes 3 and 4 returned to onActivityResult drive
 * dialogs on the host, and code 3 later reopens ChapterFeaturesActivity with access set.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AskToPurchaseChapterFragment extends Fragment implements ShowPaymentOptionBottomSheet.PaymentOptionCallback {
    private Button          btnPayNow;
    private TextView        tvStrike,tvJust,tvMonth;
    /**
     * Read in onCreateView. When it is null, setValuesInView does nothing and the layout defaults
     * remain.
     */
    private MicroProduct    product;
    private TextView        tvChapterName;
    private LinearLayout llConcept,llRevision,llTest;

    public AskToPurchaseChapterFragment() {}

    /**
     * The arguments are empty; all data comes from the application singleton and the host
     * activity's intent.
     */
    public static AskToPurchaseChapterFragment newInstance() {
        Bundle args = new Bundle();
        AskToPurchaseChapterFragment fragment = new AskToPurchaseChapterFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_chapter, container, false);
        product = QuavodorApplication.getInstance().getChapterMicroProduct();
        initViews(rootView);
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptions();
            }
        });
        setValuesInView();
        InternalTrackingManager internalTrackingManager=InternalTrackingManager.getInstance();
        internalTrackingManager.sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("become_a_paid_member_screen"));
        return rootView;
    }

    /**
     * The revision and test rows start hidden and come back only on an exact match for "Revision
     * Notes" or "TESTS" in the chapterFeaturekey list.
     */
    private void setValuesInView()  {
        if(product != null){
            if(product.getStrikeThroughPrice() > 0){
                tvStrike.setPaintFlags(tvStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvStrike.setText(getResources().getString(R.string.Rs) + product.getStrikeThroughPrice() + "/-");
            }

            llRevision.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            tvJust.setText("@JUST ");
            // For example, with price 49 the message is the currency string, "49/- ", a newline,
            // then " for a month". The spans below enlarge everything before that final phrase by
            // 2.5 and give it the primary color.
            String message = getResources().getString(R.string.Rs) + product.getPrice() + "/- \n for a month";
            SpannableString spannableString = new SpannableString(message);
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

    private void initViews(View rootView) {
        btnPayNow = (Button)rootView.findViewById(R.id.btnPayNow);
        tvStrike = (TextView)rootView.findViewById(R.id.tvStrike);
        tvJust = (TextView)rootView.findViewById(R.id.tvJust);
        tvMonth = (TextView)rootView.findViewById(R.id.tvMonth);
        tvChapterName = (TextView)rootView.findViewById(R.id.tvChapterName);
        llConcept = (LinearLayout)rootView.findViewById(R.id.llConcept);
        llTest = (LinearLayout)rootView.findViewById(R.id.llTest);
        llRevision = (LinearLayout)rootView.findViewById(R.id.llRevision);
    }

    /**
     * Shows the option sheet, then sends add-to-cart events to WebEngage and Answers with the
     * grade id and product fields. The tracking reads product directly, so it needs a loaded
     * product.
     */
    private void showPaymentOptions(){
        Utils.showPaymentOption(getActivity().getSupportFragmentManager(),this, PRODUCT_TYPE.PURCHASE_CHAPTER);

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
        // Matches the request code passed to startActivityForResult in onPaymentOptionSelection.
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode,data);
        }
    }


    /**
     * Result code 3 casts the host to ChapterFeaturesActivity and reloads it after 2000 ms. Code 4
     * shows dialog 2 and hides it after the same delay. Other codes do nothing.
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
                                    // The fragment can detach during the delay, so the activity is
                                    // looked up again.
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
     * With host extras, it sets hasAccess to 1, opens a new ChapterFeaturesActivity carrying them,
     * and returns RESULT_OK to the caller. It then records access 1 for the parsed textbook and
     * chapter ids and finishes the old screen. Without extras it only hides the dialog.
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
        Intent openCreateOrderIntent = new Intent(getActivity(),CreateOrderActivity.class);
        Bundle extrasOpenCreateOrder = getActivity().getIntent().getExtras();
        extrasOpenCreateOrder.putInt("productId",product.getProductId());
        extrasOpenCreateOrder.putInt("paymentOption",paymentOption);
        openCreateOrderIntent.putExtras(extrasOpenCreateOrder);
        startActivityForResult(openCreateOrderIntent,7707,null);
    }
}
