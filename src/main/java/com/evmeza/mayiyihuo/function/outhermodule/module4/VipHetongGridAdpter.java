/*
 * Supplies one thumbnail per map in the list, loading that map's "url" through the shared
 * ImageLoader with SApplication.options1. Row views are recycled with a ViewHolder stored in the
 * row's tag. Each thumbnail's own tag holds its position and its click listener is the owning
 * VipHetongActivity, which uses that position to open the image browser.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缩略图布局
 */
public class VipHetongGridAdpter extends BaseAdapter {

    List<HashMap> data_list = new ArrayList<>();

    /**
     * Typed as the activity rather than a plain Context because it also serves as the click
     * listener for every thumbnail.
     */
    VipHetongActivity context;

    public VipHetongGridAdpter(VipHetongActivity context, List<HashMap> data_list) {
        this.data_list = data_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return data_list == null ? 0 : data_list.size();
    }

    @Override
    public Object getItem(int position) {
        return data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            // Inflated with a null parent, so the grid cell uses default layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_convert_hourse_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();// 复用旧的View，并通过Tag获取对应的ViewHolder
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }

        ImageLoader.getInstance().displayImage(data_list.get(position).get("url").toString(), viewHolder.iv_photo, SApplication.options1);
        // Set on every bind, so a recycled view reports its current position on click, not the one
        // it first showed.
        viewHolder.iv_photo.setTag(position);
        viewHolder.iv_photo.setOnClickListener(context);
        return convertView;
    }


    public class ViewHolder {
        ImageView iv_photo;
    }
}
