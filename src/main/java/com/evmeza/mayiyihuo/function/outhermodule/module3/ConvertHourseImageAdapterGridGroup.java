/*
 * Feeds a sticky-header grid from a flat list of HourseImageItem. Each cell shows the item's
 * image, and getHeaderId returns the item's section, so a run of items with the same section
 * shares one header. The header shows the title and count of its first item. Image taps go to the
 * owning fragment, which learns the position from the view's tag.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.entity.HourseImageItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class ConvertHourseImageAdapterGridGroup implements StickyGridHeadersSimpleAdapter {

    private List<HourseImageItem> list;
    private LayoutInflater mInflater;
    private ConvertHourseImageFragment mFragment;

    /**
     * The list is raw-typed but each element is cast to HourseImageItem when read. The fragment
     * must be attached when this runs, since the inflater comes from its activity.
     */
    public ConvertHourseImageAdapterGridGroup(ConvertHourseImageFragment fragment, List list) {
        mFragment=fragment;
        this.list = list;
        mInflater = LayoutInflater.from(mFragment.getActivity());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching keeps the layout parameters of the
            // item layout.
            convertView = mInflater.inflate(R.layout.activity_convert_hourse_image_item, parent, false);
            holder.iv_photo=(ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUrl(), holder.iv_photo,SApplication.options1);
        // The position is stored on the image view so the shared click listener in the fragment
        // can tell which image was tapped.
        holder.iv_photo.setTag(position);
        holder.iv_photo.setOnClickListener(mFragment);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.activity_convert_hourse_image_header, parent, false);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_img_count = (TextView) convertView.findViewById(R.id.txt_img_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header uses the item at the first position of its section for its title and count.
        holder.txt_title.setText(list.get(position).getTitle());
        holder.txt_img_count.setText(list.get(position).getNum()+"");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Header grouping depends on items of one section being next to each other in the list;
        // the section value itself is the header id.
        return list.get(position).getSection();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Grid item selection is off for every position, so taps reach only the image view's own
        // listener.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even for an empty list.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public static class ViewHolder {
        public ImageView iv_photo;
    }

    public static class HeaderViewHolder {
        TextView txt_title ;
        TextView txt_img_count;
    }
}
