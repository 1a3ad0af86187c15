/*
 * Dialog fragment for picking a date. getInstance sets the starting year, a 1-based month and the
 * day. The picked date goes to an OnDateChangeListener, taken from the context in onAttach or from
 * the activity in onCreateDialog. Either lookup throws RuntimeException when the host does not
 * implement it. Months become 0-based for the platform picker and 1-based again when reported. The
 * latest date that can be picked is four years before today.
 */
package com.quavodor.school.modules.user.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import java.util.Calendar;

public class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateChangeListener {
        /**
         * Receives the month 1-based, for example 3 for March.
         */
        void updateDOBDisplay(final int _year, final int _month, final int _day);
    }
    /**
     * startMonth is 1-based; a startYear of 0 means no date has been set.
     */
    int startYear,startDay,startMonth;
    private OnDateChangeListener onDateChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof OnDateChangeListener)
            onDateChangeListener = (OnDateChangeListener) context;
        else
            throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
    }

    public static StartDatePicker getInstance(int startYear, int startMonth, int startDay) {
        Bundle bundle = new Bundle();
        bundle.putInt("startYear", startYear);
        bundle.putInt("startMonth", startMonth);
        bundle.putInt("startDay", startDay);

        StartDatePicker startDatePicker = new StartDatePicker();
        startDatePicker.setArguments(bundle);

        return startDatePicker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the three fields keep their default of 0.
        if (args != null) {
            startYear = args.getInt("startYear");
            startMonth = args.getInt("startMonth");
            startDay = args.getInt("startDay");
        }

        // create a DatePickerDialog preset to the date passed in the arguments (month is 1-based there)
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, startYear , startMonth-1, startDay);

        // fall back to the activity as the date change listener
        if(onDateChangeListener== null) {
            // Before API level 23 the framework does not call onAttach(Context), so the listener
            // can still be null here.
            if(getActivity() instanceof OnDateChangeListener)
                onDateChangeListener = (OnDateChangeListener) getActivity();
            else
                throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
        }

        // latest selectable date is four years before today
        Calendar cal = (Calendar) Calendar.getInstance();
        cal.add(Calendar.YEAR, -4);
        // For example, on a given day in 2024 the latest selectable day is the same day in 2020.
        long date = cal.getTime().getTime();
        dpd.getDatePicker().setMaxDate(date);
        dpd.setCancelable(true);
        dpd.setCanceledOnTouchOutside(false);
        dpd.show();
        return  dpd;
    }

    @Override
    public void onDateSet(final DatePicker picker, int year, int month, int day) {
        startYear = year;
        // The picker reports months 0-based, so a pick in March (2) is stored as 3.
        startMonth = month+1;
        startDay = day;
        updateStartDateDisplay();
    }

    private void updateStartDateDisplay() {
        // No callback is made while startYear is 0 or no listener was found.
        if(startYear != 0 && onDateChangeListener != null)
            onDateChangeListener.updateDOBDisplay(startYear, startMonth, startDay);
    }
}
