// Stand-in for PageIndicator of ViewPagerIndicator (com.viewpagerindicator), of which only an
// apklib is served and it does not compile against SDK 35. The app only declares fields of this
// type (its screens draw their own dots), so no member beyond the page-change callbacks is needed.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
