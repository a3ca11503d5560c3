package com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmeza.mayiyihuo.SApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.List;

/**
 * Pages of the image browser: one ImageView per url, loaded with Universal Image Loader.
 */
public class UILImagePagerAdapter implements ImageAdapter {

    private final Context context;
    private final List<String> urls;

    public UILImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, SApplication.options1);
        return imageView;
    }
}
