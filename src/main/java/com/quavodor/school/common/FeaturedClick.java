/*
 * Two no-argument callbacks, enableFeed and dissableFeed, for implementers to define.
 */
package com.quavodor.school.common;

public interface FeaturedClick {

	public abstract void enableFeed();
	public abstract void dissableFeed();
	
}
