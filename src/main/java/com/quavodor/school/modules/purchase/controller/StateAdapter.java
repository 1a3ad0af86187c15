package com.quavodor.school.modules.purchase.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.modules.purchase.model.data.StateData;

import java.util.ArrayList;

/**
 * Spinner rows showing each state's name.
 */
public class StateAdapter extends ArrayAdapter<StateData> {

    public StateAdapter(Context context, ArrayList<StateData> states) {
        super(context, android.R.layout.simple_spinner_item, states);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    private View named(View view, int position) {
        ((TextView) view).setText(getItem(position).getStateName());
        return view;
    }
}
