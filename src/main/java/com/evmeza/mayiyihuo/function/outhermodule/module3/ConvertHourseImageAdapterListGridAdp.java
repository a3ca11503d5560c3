/*
 * Binds one section's list of image maps to grid cells, each showing the "thmimg_src" image
 * through the shared ImageLoader. Every bound image carries a {section, position} tag and uses the
 * owning ConvertHourseImageFragment as its click listener, so the fragment can turn a tap into an
 * index over all sections. Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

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

public class ConvertHourseImageAdapterListGridAdp extends BaseAdapter {
    List<HashMap> data_list=new ArrayList<HashMap>();
    ConvertHourseImageFragment fragment;
    int section;
    /**
     * section is this list's index among the fragment's sections; it is copied unchanged into each
     * image's tag.
     */
    public ConvertHourseImageAdapterListGridAdp(ConvertHourseImageFragment fragment, List<HashMap> data_list, int section){
        this.data_list=data_list;
        this.fragment=fragment;
        this.section=section;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so getView is never asked for a position.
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
        ViewHolder viewHolder = null;

        // Only a new view needs inflating and its ImageView looked up; a recycled view brings its
        // holder along in the tag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);

            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.activity_convert_hourse_image_item, null);
            viewHolder = new ViewHolder();

            viewHolder.iv_photo=(ImageView)convertView.findViewById(R.id.iv_photo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }
        // The image is set on every bind because a recycled cell still shows its previous image; a
        // map without "thmimg_src" throws NullPointerException here.
        ImageLoader.getInstance().displayImage(data_list.get(position).get("thmimg_src").toString(), viewHolder.iv_photo,SApplication.options1);
        // tag carries {section, position} so the fragment can find the image's overall index
        viewHolder.iv_photo.setTag(new int[]{section,position});
        // The tag is rewritten on every bind, so after recycling the fragment's onClick reads the
        // position now shown rather than an old one.
        viewHolder.iv_photo.setOnClickListener(fragment);
        return convertView;
    }
    public class ViewHolder {
        ImageView iv_photo;
    }
}
