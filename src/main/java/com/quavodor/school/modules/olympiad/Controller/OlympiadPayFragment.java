/*
 * Shows the purchase screen for one micro product, chosen by an integer product type passed
 * through newInstance, and runs its payment flow. The view is first filled from the locally stored
 * product. A product sync then runs, and the same two fill steps repeat with the refreshed record
 * if the fragment still has an activity. Tapping the buy button opens a payment option sheet with
 * this fragment as the callback. The picked option starts CreateOrderActivity for a result under
 * request code 7707, and that result code decides which payment dialog the host BaseActivity
 * shows.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.math.BigDecimal;
import java.util.Currency;

public class OlympiadPayFragment extends Fragment implements View.OnClickListener, ShowPaymentOptionBottomSheet.PaymentOptionCallback{
    /**
     * Current product record; it stays null when none matches the type, and then the view is left
     * unfilled and the buy button does nothing.
     */
    private MicroProduct product;
    private TextView tvSubscriptionName;
    private TextView tvSubscriptionRate;
    private TextView tvBtnSubscribe;
    private ImageView ivIcon;
    private ImageView iv_top;
    private TextView tvStrikePrice;
    private TextView tv_offerMessage;
    private TextView tvPrice;
    private TextView tvDescription;
    /**
     * Product type read from the arguments in onCreate and used for every lookup, including the
     * re-read after the sync.
     */
    int Product_Type;

    public OlympiadPayFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the type in the arguments bundle under "productType", where onCreate reads it back,
     * so the fragment needs to be created through this method for onCreate to find the bundle.
     */
    public static OlympiadPayFragment newInstance(int productType) {
        OlympiadPayFragment fragment = new OlympiadPayFragment();
        Bundle args = new Bundle();
        args.putInt("productType", productType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product_Type = getArguments().getInt("productType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ask_pay, container, false);
        product = new PurchaseManager().getMicroProductByType(Product_Type);
        tvSubscriptionName = (TextView) view.findViewById(R.id.tvSubscriptionName);
        tvSubscriptionRate = (TextView) view.findViewById(R.id.tvSubscriptionRate);
        tvBtnSubscribe = (TextView) view.findViewById(R.id.tvBtnSubscribe);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        iv_top = (ImageView)view.findViewById(R.id.iv_top);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvStrikePrice = (TextView) view.findViewById(R.id.tvStrikePrice);
        tv_offerMessage = (TextView) view.findViewById(R.id.tv_offerMessage);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvBtnSubscribe.setOnClickListener(this);
        initValues();
        showOfferCard();
        // After the product sync finishes, reads the product again and redraws with the updated
        // price and offer, unless the screen has been left meanwhile.
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                // initValues needs the host activity for its color lookup, so a sync that finishes
                // after the fragment is detached skips the redraw.
                if (getActivity() == null) {
                    return;
                }
                product=new PurchaseManager().getMicroProductByType(Product_Type);
                initValues();
                showOfferCard();
            }
        });
        return view;
    }

    /**
     * Draws the original price with a strike-through only when one is set; with a zero strike
     * price the view keeps whatever state the layout or an earlier call gave it. The paint flag is
     * OR-ed in so the existing text flags stay.
     */
    private void showOfferCard() {
        if(product != null && product.getStrikeThroughPrice()!=0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            tvStrikePrice.setText("\u20B9" + product.getStrikeThroughPrice());
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void applySlideAnim(View view) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_center);
        view.startAnimation(anim);
    }

    /**
     * Types 5, 3 and 4 each pick their own icon along with a shared top image; any other type
     * keeps the layout's images, while text, prices and button are still filled. The description
     * is parsed as HTML.
     */
    private void initValues() {
        if (product != null) {
            if(product.getProductType() == 5) {
                ivIcon.setImageResource(R.drawable.ic_olympiad_combined_1);
                iv_top.setImageResource(R.drawable.olympiad);
            } else if(product.getProductType() == 3) {
                ivIcon.setImageResource(R.drawable.ic_olympiad_science);
                iv_top.setImageResource(R.drawable.olympiad);
            } else if(product.getProductType() == 4) {
                ivIcon.setImageResource(R.drawable.ic_olympiad_math);
                iv_top.setImageResource(R.drawable.olympiad);
            }
            tvDescription.setText(Html.fromHtml(product.getProductDesc()));
            tvBtnSubscribe.setText(SubscriptionType.SUBSCRIBE);
            tvBtnSubscribe.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_primary));
            tvSubscriptionRate.setText("\u20B9" +product.getPrice());
            tvPrice.setText("\u20B9" +product.getPrice());
            tvSubscriptionName.setText(product.getProductName());
        }
    }

    /**
     * Result code 3 shows payment dialog 1 and opens OlympiadActivity; code 4 shows dialog 2; any
     * other code changes nothing.
     */
    private void handlePaymentResponse(int paymentResponseCode, Intent intent) {
        switch (paymentResponseCode) {
            case 3:
                ((BaseActivity)getActivity()).showPaymentDialog(1);
                ((BaseActivity)getActivity()).openActivity(OlympiadActivity.class,null);
                break;
            case 4:
                ((BaseActivity)getActivity()).showPaymentDialog(2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7707 is the request code used in onPaymentOptionSelection, so only results from the
        // order screen reach the payment handling.
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
       }
    }

    /**
     * Fields of an interface are implicitly public static final constants; SUBSCRIBE is the button
     * label set in initValues.
     */
    public interface SubscriptionType {
        public String SUBSCRIBE = "Buy Now";
        public String UNSUBSCRIBE = "Unsubscribe";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBtnSubscribe:
                // Besides opening the payment sheet, logs an add-to-cart event in INR with the
                // product's price, name, type label and id, each appended with "" to make it a
                // string.
                if(product!=null){
                    Utils.showPaymentOption(getActivity().getSupportFragmentManager(),this,product.getProductType());
                    Answers.getInstance().logAddToCart(new AddToCartEvent()
                            .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                            .putCurrency(Currency.getInstance("INR"))
                            .putItemName(product.getProductName()+"")
                            .putItemType(Utils.getProductType(product.getProductType())+"")
                            .putItemId(product.getProductId()+""));
                }

                break;
        }
    }

    @Override
    public void onPaymentOptionSelection(int index) {
        // Called back by the payment sheet with the chosen option index, which is forwarded with
        // the product id to CreateOrderActivity; the result comes back to onActivityResult under
        // 7707.
        Intent intent = new Intent(getActivity(),CreateOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId",product.getProductId());
        bundle.putInt("paymentOption",index);
        intent.putExtras(bundle);
        startActivityForResult(intent,7707,null);
    }
}
