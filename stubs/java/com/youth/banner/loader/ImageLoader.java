package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the youth Banner library (com.youth.banner), a small replacement written for this
 * app: how the banner puts one of its images into an ImageView.
 */
public abstract class ImageLoader {

	/** Shows {@code path} (one entry of the list given to Banner.setImages) in {@code imageView}. */
	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
