// Stand-in for LoadMoreListView (com.costum.android.widget), which is not served: a working ListView
// with a progress footer that calls OnLoadMoreListener once when the user scrolls to its last row, until
// onLoadMoreComplete(); it also reports scrolls to a ListScrollListener and measures its content
// height (computeScrollY/getListHeight).
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final ProgressBar footerProgress;
    private OnLoadMoreListener onLoadMoreListener;
    private ListScrollListener listScrollListener;
    private boolean loadingMore;
    private int scrollState = SCROLL_STATE_IDLE;
    private int listHeight;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setListScrollListener(ListScrollListener listener) {
        listScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listScrollListener != null) {
            listScrollListener.onScroll();
        }
        // Only a scroll by the user asks for more: laying out a short first page does not.
        if (onLoadMoreListener == null || loadingMore || visibleItemCount == 0 || scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        int dataRows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (dataRows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            footerProgress.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    /** Ends the current load: hides the footer progress and allows the next load at the end. */
    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
    }

    /** Measures every row (headers and footers included) at the list's width and keeps the sum. */
    public void computeScrollY() {
        ListAdapter adapter = getAdapter();
        int height = 0;
        if (adapter != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, this);
                if (row.getLayoutParams() == null) {
                    row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }
                row.measure(widthSpec, heightSpec);
                height += row.getMeasuredHeight();
            }
        }
        listHeight = height;
    }

    public int getListHeight() {
        return listHeight;
    }
}
