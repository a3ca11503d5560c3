/*
 * Feeds a grid of images whose entries are image address strings, each loaded into its cell by the
 * shared ImageLoader with SApplication.options1. Every cell's ImageView shares the single click
 * listener passed in, and carries its position as a tag so that listener can tell which image was
 * tapped.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class YihuoDetailGridViewAdp extends BaseAdapter {
    List<String> data_list = new ArrayList<String>();
    View.OnClickListener listener;
    BaseActivity context;

    public YihuoDetailGridViewAdp(BaseActivity context, View.OnClickListener listener, List<String> data_list) {
        this.data_list = data_list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        return (data_list == null) ? 0 : data_list.size();
    }

    @Override
    public Object getItem(int i) {
        return data_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new cell is inflated only when there is no recycled view; otherwise the ViewHolder
        // stored in the view's tag is reused.
        if (view == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + i);
            view = LayoutInflater.from(context).inflate(R.layout.activity_convert_hourse_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + i);
        }
        ImageLoader.getInstance().displayImage(data_list.get(i), viewHolder.iv_photo,SApplication.options1);
        // Tagging with the position on each bind keeps a recycled cell pointing at its current
        // item, not the one it showed before.
        viewHolder.iv_photo.setTag(i);
        viewHolder.iv_photo.setOnClickListener(listener);
        return view;
    }

    public class ViewHolder {
        ImageView iv_photo;
    }
}
