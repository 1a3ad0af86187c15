package com.quavodor.school.modules.dashboard.controller;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quavodor.school.R;

/**
 * Holder of the "today's test" card (pramotional_card_for_today_test): subject icon, test name,
 * hours/minutes/seconds left and a go button. countDownTimer is the running countdown, kept so a
 * rebind can cancel it.
 */
public class PromotionDailyDoseCardViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivSubjectIcon;
    public TextView tvProductType;
    public TextSwitcher tvHour, tvMinute, tvSecond;
    public View container;
    public View ivGo;
    public CountDownTimer countDownTimer;

    public PromotionDailyDoseCardViewHolder(View v) {
        super(v);
        ivSubjectIcon = (ImageView) v.findViewById(R.id.ivSubjectIcon);
        tvProductType = (TextView) v.findViewById(R.id.tvProductType);
        tvHour = (TextSwitcher) v.findViewById(R.id.tvHour);
        tvMinute = (TextSwitcher) v.findViewById(R.id.tvMinute);
        tvSecond = (TextSwitcher) v.findViewById(R.id.tvSecond);
        container = v.findViewById(R.id.container);
        ivGo = v.findViewById(R.id.ivGo);
    }
}
