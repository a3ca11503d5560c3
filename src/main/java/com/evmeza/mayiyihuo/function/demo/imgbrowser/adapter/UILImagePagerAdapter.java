package com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmeza.mayiyihuo.SApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.List;

/**
 * Pages of the image browser: one ImageView per url, loaded with Universal Image Loader.
 */
public class UILImagePagerAdapter implements ImageAdapter {

    private final Context context;
    private final List<String> urls;
    // options1 with a plain displayer: its rounded drawable has no size of its own, so FIT_CENTER would stretch it
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cloneFrom(SApplication.options1).displayer(new SimpleBitmapDisplayer()).build();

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
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
        return imageView;
    }
}
