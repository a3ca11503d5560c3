package com.simple.imagebrowser.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the image-browser library's adapter type (no registry serves that library):
 * the pages that ImageBrowser shows, one view per image.
 */
public interface ImageAdapter {

	int getCount();

	/** The view that shows image {@code position}; the browser adds it to {@code container}. */
	View getView(ViewGroup container, int position);
}
