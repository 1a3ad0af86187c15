/*
 * Callback contract asking an implementer to refresh its fragment view.
 */
package com.quavodor.school.common;

public interface FeatureTabViewCallbackHandler {

	void updateFragmentView();

}
