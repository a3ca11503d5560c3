/*
 * Bridges the banner library's loader to Universal Image Loader. Each path must be a String,
 * because it is cast before being parsed.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		Uri uri = Uri.parse((String) path);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(uri.toString(), imageView);
	}
}
