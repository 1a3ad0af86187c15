/*
 * Spacing is set only as a bottom offset in pixels and nothing is drawn, so the list background
 * shows in each gap.
 */
package com.quavodor.school.modules.content.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space below every row of a list but the last. */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public VerticalSpaceItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last position is itemCount minus one: with 5 items, positions 0 to 3 get the space.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacePx;
        }
    }
}
