/*
 * Shows a bottom sheet of payment methods. A click on any of the five options becomes a numeric
 * payment id, which is reported to the callback before the sheet is dismissed. The host must call
 * setPaymentOptionCallback before the user taps, since clicks do nothing without it.
 * setProductType decides whether a click is also sent as an internal tracking event. setupDialog
 * builds the view and sets the sheet's collapsed height to the height of its content.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;

public class ShowPaymentOptionBottomSheet extends BottomSheetDialogFragment {

    public interface PaymentOptionCallback {
        void onPaymentOptionSelection(int paymentId);
    }

    /**
     * Set only when the container's behavior is a BottomSheetBehavior; the layout listener uses it
     * to set the peek height.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private PaymentOptionCallback paymentOptionCallback;
    /**
     * Only the value 1 enables click tracking; the default 0 sends none.
     */
    private int productType;

    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no callback set, a click neither reports anything nor dismisses the sheet.
            if (paymentOptionCallback != null) {
                // tvPaytm maps to 1, and the credit card, debit card, net banking and wallet
                // options all map to 2. The callback therefore gets the same id for those four; an
                // id outside the switch would report 0.
                int paymentOption = 0;
                switch (view.getId()){
                    case R.id.tvPaytm:
                        paymentOption = 1;
                        // Each option sends a BUTTON_CLICK event with its own button id and type,
                        // but only when productType is 1.
                        if (productType==1)
                            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(39).setBtype("SC_PAYTM"));
                        break;
                    case R.id.tvCreditCard:
                        paymentOption = 2;
                        if (productType==1)
                            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(36).setBtype("SC_CREDIT_CARD"));
                        break;
                    case R.id.tvDebitCard:
                        paymentOption = 2;
                        if (productType==1)
                            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(37).setBtype("SC_DEBIT_CARD"));
                        break;
                    case R.id.tvNetBanking:
                        paymentOption = 2;
                        if (productType==1)
                            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(38).setBtype("SC_NETBANKING"));
                        break;
                    case R.id.tvWallet:
                        paymentOption = 2;
                        if (productType==1)
                            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(40).setBtype("SC_WALLET"));
                        break;
                }
                // The callback runs before dismiss, while the fragment is still attached.
                paymentOptionCallback.onPaymentOptionSelection(paymentOption);
                dismiss();
            }
        }
    };

    public void setPaymentOptionCallback(PaymentOptionCallback paymentOptionCallback) {
        this.paymentOptionCallback = paymentOptionCallback;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public static ShowPaymentOptionBottomSheet newInstance() {
        // The arguments bundle stays empty. The callback and product type live only in fields set
        // through the setters, so they must be set again on any new instance.
        Bundle args = new Bundle();

        ShowPaymentOptionBottomSheet fragment = new ShowPaymentOptionBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The layout is inflated without a parent and then set as the dialog content.
        // root.getParent() below is therefore the container the dialog placed it in.
        final View root = View.inflate(getContext(), R.layout.e_payment_option, null);
        dialog.setContentView(root);
        TextView tvPaytm, tvCreditCard, tvDebitCard, tvNetBanking, tvWallet;
        tvCreditCard = (TextView) root.findViewById(R.id.tvCreditCard);
        tvDebitCard = (TextView) root.findViewById(R.id.tvDebitCard);
        tvNetBanking = (TextView) root.findViewById(R.id.tvNetBanking);

        tvWallet = (TextView) root.findViewById(R.id.tvWallet);
        tvPaytm = (TextView) root.findViewById(R.id.tvPaytm);

        tvCreditCard.setOnClickListener(itemSelectListener);
        tvDebitCard.setOnClickListener(itemSelectListener);
        tvNetBanking.setOnClickListener(itemSelectListener);
        tvWallet.setOnClickListener(itemSelectListener);
        tvPaytm.setOnClickListener(itemSelectListener);

        // init the bottom sheet behavior
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // The instanceof test already rejects null. Any other behavior type leaves the peek height
        // at its default.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            // set the peek height
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int height = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });

        }
    }
}
