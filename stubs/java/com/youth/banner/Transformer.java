package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the youth Banner library (com.youth.banner), a small replacement written for this
 * app: the page animations a banner can use.
 */
public class Transformer {

	/** Plain slide: pages move side by side, flat and fully shown. */
	public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		}
	};
}
