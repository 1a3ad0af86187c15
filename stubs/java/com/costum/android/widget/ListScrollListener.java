// Stand-in for ListScrollListener of the LoadMoreListView library (com.costum.android.widget),
// which is not served: told by LoadMoreListView whenever the list scrolls.
package com.costum.android.widget;

public interface ListScrollListener {
    void onScroll();
}
