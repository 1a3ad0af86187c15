/*
 * Page-load callback, overloaded for a boolean flag alone or with a View.
 */
package com.quavodor.school.common;

import android.view.View;

public interface OnPageLoaded {

	void pageLoaded(boolean tabFourth);

	void pageLoaded(boolean tabFifth, View view);

}
