/*
 * Binds each micro product to a card row that shows an icon, name, price and, when one is set, a
 * struck-through price. A tapped card reports its product id through AskForPaymentCallback. The
 * adapter keeps the list it is given in the constructor, and getItemCount reads that list's
 * current size.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;

import java.util.ArrayList;
import java.util.List;

public class MicroProductListAdapter extends RecyclerView.Adapter<MicroProductListAdapter.ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to that list also
     * change what this adapter shows.
     */
    private List<MicroProduct> productList = new ArrayList<MicroProduct>();
    /**
     * Receives the product id bundle when a card is tapped; MicroProductListActivity passes itself
     * here.
     */
    private AskForPaymentCallback askForPaymentCallback;

    public MicroProductListAdapter(Context context, List<MicroProduct> productList,AskForPaymentCallback askForPaymentCallback) {
        this.context = context;
        this.productList = productList;
        this.askForPaymentCallback = askForPaymentCallback;
    }
    @Override
    public MicroProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_litview_adapter, viewGroup, false);
        return new MicroProductListAdapter.ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        private CardView card_view;
        private TextView tvSubscriptionName;
        private TextView tvPrice;
        private TextView tvStrikePrice;
        private ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            tvSubscriptionName = (TextView) view.findViewById(R.id.tvSubscriptionName);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            tvStrikePrice = (TextView) view.findViewById(R.id.tvStrikePrice);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            card_view = (CardView) view.findViewById(R.id.card_view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setData(holder,position);
    }

    private void setData(ViewHolder holder,int position) {
        final MicroProduct product = getItem(position);

        // Icon by product type
        switch (product.getProductType()) {
            case 2:
                holder.ivIcon.setImageResource(R.drawable.category_ask_answer);
                break;
            case 6:
                holder.ivIcon.setImageResource(R.drawable.category_test_generator);
                break;
            case 5:
                holder.ivIcon.setImageResource(R.drawable.olympiad_maths_science);

                break;
            case 3:
                holder.ivIcon.setImageResource(R.drawable.olympiad_science);

                break;
            case 4:
                holder.ivIcon.setImageResource(R.drawable.olympiad_maths);
                break;
        }

        String productPrice ;
        // Subscription type "0" shows the bare amount after the rupee sign, for example ₹499; any
        // other type adds /month, for example ₹499/month.
        if(product.getSubscriptionType().equals("0")){
            productPrice="\u20B9"+ product.getPrice();
        }else{
            productPrice="\u20B9"+ product.getPrice()+ "/"+"month";
        }
        holder.tvPrice.setText(productPrice);
        holder.tvSubscriptionName.setText(product.getProductName());
        showOfferCard(holder, product);
    }

    private void showOfferCard(ViewHolder holder, final MicroProduct product) {

           // A strike-through price of 0 hides the view; any other value is formatted like the
           // main price and shown crossed out. Both branches set visibility, so a recycled row
           // does not keep showing a previous product's strike price.
           if(product.getStrikeThroughPrice() != 0) {
               holder.tvStrikePrice.setVisibility(View.VISIBLE);
               String productStrikePrice ;
               if(product.getSubscriptionType().equals("0")){
                   productStrikePrice="\u20B9"+ product.getStrikeThroughPrice();
               }else{
                   productStrikePrice="\u20B9"+ product.getStrikeThroughPrice()+ "/"+"month";
               }
               holder.tvStrikePrice.setText(productStrikePrice);

               // OR-ing adds the strike-through flag while keeping the view's other paint flags.
               holder.tvStrikePrice.setPaintFlags(holder.tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
           }else{
               holder.tvStrikePrice.setVisibility(View.GONE);
           }
            // The listener is set on every bind and replaces any earlier one on this row, so a tap
            // reports the product the row currently shows.
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("productId",product.getProductId());
                    askForPaymentCallback.askForPayment(bundle);
                }
            });
        }

    private MicroProduct getItem(int position) {
        return productList.get(position);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
