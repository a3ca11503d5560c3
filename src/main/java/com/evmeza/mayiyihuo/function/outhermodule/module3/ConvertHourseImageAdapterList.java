/*
 * Lists image categories from a map of type key to photo maps. Each row shows the category's
 * display title, its photo count and a nested grid of its photos. The constructor also flattens
 * every photo url into the fragment's allImgToBrowser list and records one HourseImageItem per
 * category with its start index and length. The browser can then map a flat index back to a
 * category. Row order and section order both follow one pass over the map, so they match.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.entity.HourseImageItem;
import com.evmeza.mayiyihuo.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvertHourseImageAdapterList extends BaseAdapter {

    ConvertHourseImageFragment fragment;
    /**
     * Maps the known type keys to display titles. A key not listed here yields a null title.
     */
    HashMap<String, String> imgTypeLists = new HashMap<String, String>();
    /**
     * Type keys in the map's iteration order; position i in this adapter is imgTypeKeySets.get(i).
     */
    List<String> imgTypeKeySets = new ArrayList<String>();
    HashMap hashMapData;



    public ConvertHourseImageAdapterList(ConvertHourseImageFragment fragment, HashMap hashMapData) {
        this.hashMapData = hashMapData;
        this.fragment = fragment;
        // With no data the adapter stays empty: getCount returns 0, and the fragment's lists are
        // left as they were.
        if(hashMapData==null){
            return;
        }
        imgTypeLists.put("Project_Cover", "概览图");
        imgTypeLists.put("Project_Details", "详情图");
        imgTypeLists.put("Project_Effect", "效果图");
        imgTypeLists.put("Project_Live_Action", "实景图");
        imgTypeLists.put("Project_Traffic", "交通图");
        imgTypeLists.put("Project_Hv", "配套图");
        imgTypeLists.put("Project_House_Type", "户型图");
        imgTypeLists.put("Project_Templet", "样板间");
        imgTypeLists.put("Project_Floorplan", "平面图");

        // Flattens all image urls for the browser and records where each type's section starts
        int start_idx=0;
        for(Map.Entry element:(Set<Map.Entry>)hashMapData.entrySet()){
            String key=element.getKey().toString();
            List list=(List) element.getValue();

            imgTypeKeySets.add(key);

            // The fragment's lists are created only if still null. Otherwise this pass appends to
            // them, so building a second adapter on the same fragment adds the urls again.
            if(fragment.allImgToBrowser==null){
                fragment.allImgToBrowser=new ArrayList<String>();
                fragment.browserImgSections=new ArrayList<HourseImageItem>();
            }
            int length=list.size();
            // Example: a first category with 3 photos and a second with 2 give sections (start 0,
            // length 3) and (start 3, length 2), with urls at indices 0–4.
            HourseImageItem sectionItem=new HourseImageItem(imgTypeLists.get(key),start_idx,length);
            fragment.browserImgSections.add(sectionItem);


            for(int i=0;i<length;i++){
                // Every photo map must carry "url", or toString throws a NullPointerException.
                fragment.allImgToBrowser.add(((HashMap)list.get(i)).get("url").toString());
            }

            start_idx+=length;
        }
    }

    public int getCount() {
        // Counts the map's keys directly, which equals the number of keys recorded in the
        // constructor.
        return hashMapData == null ? 0 : hashMapData.keySet().size();
    }

    public Object getItem(int i) {
        // Returns the category's photo list, not a single photo.
        return hashMapData.get(imgTypeKeySets.get(i));
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup viewGroup) {

        ViewHolder holder = null;

        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.activity_convert_hourse_image_list, null);
            holder = new ViewHolder();
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_img_count = (TextView) convertView.findViewById(R.id.txt_img_count);
            holder.my_grid_view = (MyGridView) convertView.findViewById(R.id.my_grid_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }

        String typeKey=imgTypeKeySets.get(position);
        List<HashMap> list = (ArrayList<HashMap>) hashMapData.get(typeKey);
        holder.txt_title.setText(imgTypeLists.get(typeKey));
        holder.txt_img_count.setText(list.size() + "");
        // A new grid adapter is created on every bind. The row position is passed along so the
        // nested grid knows its category.
        holder.my_grid_view.setAdapter(new ConvertHourseImageAdapterListGridAdp(fragment,list,position));
        return convertView;
    }
    public class ViewHolder {
        TextView txt_title;
        TextView txt_img_count;
        MyGridView my_grid_view;
    }

}
