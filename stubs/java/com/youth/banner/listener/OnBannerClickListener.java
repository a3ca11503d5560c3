package com.youth.banner.listener;

/**
 * Stand-in for the youth Banner library (com.youth.banner), a small replacement written for this
 * app: told when an image of the banner is tapped.
 */
public interface OnBannerClickListener {

	/** {@code position} is 1-based: 1 is the first image. */
	void OnBannerClick(int position);
}
