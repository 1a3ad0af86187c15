package com.quavodor.school.modules.askandanswer.utils;

/**
 * Opens the search screen with the given starting text.
 */
public interface StartSearchListener {

	void startSearch(String key);
}
