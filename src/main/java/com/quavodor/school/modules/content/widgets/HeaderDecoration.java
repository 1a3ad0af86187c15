/*
 * Draws one inflated header view above adapter position 0 without adding it to the list:
 * getItemOffsets measures it and reserves its height on that row, and onDraw paints it into that
 * gap.
 */
package com.quavodor.school.modules.content.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/** Draws a header layout above the first row of a list. */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View mHeader;

    public HeaderDecoration(Context context, RecyclerView parent, int headerLayoutRes) {
        mHeader = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
    }

    /**
     * Measures at exactly the list's width with free height, then lays out by hand, because the
     * header has no parent to do it.
     */
    private void measure(RecyclerView parent) {
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mHeader.measure(width, height);
        mHeader.layout(parent.getLeft(), 0, parent.getRight(), mHeader.getMeasuredHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            measure(parent);
            outRect.top = mHeader.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                c.save();
                // Puts the header's bottom on the first row's top: a row top of 200 and a header
                // 80 tall draw it from 120.
                c.translate(0, child.getTop() - mHeader.getMeasuredHeight());
                mHeader.draw(c);
                c.restore();
            }
        }
    }
}
