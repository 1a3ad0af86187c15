package com.quavodor.school.modules.content.model.listener;

import android.view.View;

/** Taps and long presses on a list row. */
public interface ItemClickListener {

    void onClick(int position, View view);

    void onLongClick(int position, View view);
}
