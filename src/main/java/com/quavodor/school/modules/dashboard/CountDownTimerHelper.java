package com.quavodor.school.modules.dashboard;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavodor.school.application.controller.BaseActivity;

import java.util.Locale;

/**
 * Counts down to a moment and shows the hours, minutes and seconds left in three TextSwitchers
 * (two digits each, "00" when over). The caller keeps the returned timer to cancel it.
 */
public class CountDownTimerHelper {

    private final BaseActivity activity;
    private int color = Color.BLACK;

    public CountDownTimerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /** Text colour of the digits; set it before setTimer. */
    public void setColor(int color) {
        this.color = color;
    }

    public CountDownTimer setTimer(long millis, final TextSwitcher sec, final TextSwitcher min, final TextSwitcher hour) {
        prepare(sec);
        prepare(min);
        prepare(hour);
        show(Math.max(millis, 0), sec, min, hour);
        if (millis <= 0) {
            return null;
        }
        return new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished, sec, min, hour);
            }

            @Override
            public void onFinish() {
                show(0, sec, min, hour);
            }
        }.start();
    }

    private void prepare(TextSwitcher switcher) {
        if (switcher != null && switcher.getChildCount() == 0) {
            switcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView tv = new TextView(activity);
                    tv.setTextColor(color);
                    tv.setGravity(Gravity.CENTER);
                    return tv;
                }
            });
        }
    }

    private static void show(long millis, TextSwitcher sec, TextSwitcher min, TextSwitcher hour) {
        long seconds = millis / 1000;
        set(sec, seconds % 60);
        set(min, (seconds / 60) % 60);
        set(hour, seconds / 3600);
    }

    /** Changes the text only when the number changed, so the switch animation runs once a step. */
    private static void set(TextSwitcher switcher, long value) {
        if (switcher == null) {
            return;
        }
        String text = String.format(Locale.US, "%02d", value);
        TextView current = (TextView) switcher.getCurrentView();
        if (current == null || !text.contentEquals(current.getText())) {
            switcher.setText(text);
        }
    }
}
