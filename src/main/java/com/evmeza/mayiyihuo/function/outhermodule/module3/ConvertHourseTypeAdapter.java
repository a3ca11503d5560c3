/*
 * Lists house-type entries, each a map whose values are read as strings, in cells showing a
 * thumbnail, coin count, average price, type, facing, floor area and a sold-out marker. Cells are
 * recycled through a ViewHolder kept in the view's tag. A tap on a cell's area opens
 * ConvertHourseTypeInfoActivity with the entry's id, url, coin count and the whole map. Every key
 * read in getView must be present, since each value is turned into a string without a null check.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogInputWindow;

import java.util.HashMap;
import java.util.List;

public class ConvertHourseTypeAdapter extends BaseAdapter {
    private List<HashMap> persons;
    Context context;
    DialogInputWindow.DialogOperationListener delegate;
    public ConvertHourseTypeAdapter(Context context, List<HashMap> persons, DialogInputWindow.DialogOperationListener delegate){
        this.persons=persons;
        this.context=context;
        this.delegate=delegate;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so getView is never asked for a position.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The map is declared final so the click listener below captures the entry bound at this
        // moment.
        final  HashMap person = (HashMap) getItem(position);
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_convert_hourse_type_item, null);
            viewHolder = new ViewHolder();

            viewHolder.rl_convert_area=(RelativeLayout)convertView.findViewById(R.id.rl_convert_area);
            viewHolder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
            viewHolder.txt_pro_name=(TextView)convertView.findViewById(R.id.txt_pro_name);
            viewHolder.txt_pro_yihuobi=(TextView)convertView.findViewById(R.id.txt_pro_yihuobi);
            viewHolder.txt_pro_price=(TextView)convertView.findViewById(R.id.txt_pro_price);
            viewHolder.txt_pro_type=(TextView)convertView.findViewById(R.id.txt_pro_type);
            viewHolder.txt_pro_chaoxiang=(TextView)convertView.findViewById(R.id.txt_pro_chaoxiang);
            viewHolder.txt_pro_area=(TextView)convertView.findViewById(R.id.txt_pro_area);
            viewHolder.iv_over=(ImageView)convertView.findViewById(R.id.iv_over);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }
        ImageLoader.getInstance().displayImage(person.get("thmimg_src").toString(), viewHolder.img_photo,SApplication.options1);

        // The name text is always hidden in this list.
        viewHolder.txt_pro_name.setVisibility(View.GONE);
        // coin_count must parse as an int, otherwise NumberFormatException; the shortened value is
        // wrapped in a font colour through Html.fromHtml.
        viewHolder.txt_pro_yihuobi.setText(Html.fromHtml("<font color='#EC7300'>" + converToWan(Integer.parseInt(person.get("coin_count").toString())) + "</font>"));
        viewHolder.txt_pro_price.setText(Html.fromHtml("<font color='#C7201A'>" + person.get("avg_price").toString() + "元/平米</font>"));
        viewHolder.txt_pro_type.setText(person.get("house_type").toString());
        viewHolder.txt_pro_chaoxiang.setText(person.get("facing").toString());
        // floor_area is parsed as a double, so "89" is shown as "89.0" followed by the unit text.
        viewHolder.txt_pro_area.setText(Double.parseDouble(person.get("floor_area").toString())+"平米");
            // A new listener replaces the old one on every bind, so a recycled cell opens its
            // current entry, not the one it showed before.
            viewHolder.rl_convert_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConvertHourseTypeAdapter.this.toDetail(person);
                }
            });

        // Only "true", in any letter case, shows the marker; both branches set visibility so a
        // recycled cell does not keep the previous state.
        if(Boolean.parseBoolean(person.get("is_sell_out").toString())){
            viewHolder.iv_over.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_over.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Above 9999 the count is divided by 10000 as a double and given the suffix, so 25000 gives
     * "2.5" and 10000 gives "1.0"; 9999 and below, negatives included, are shown unchanged.
     */
    String converToWan(int yihuobi){
        if(yihuobi>9999) {
            return (double) yihuobi / 10000 + "万";
        }else {
            return yihuobi+"";
        }
    }

    /**
     * photoid must parse as an int and url must be present or this throws; the whole map goes in
     * as a Serializable extra, so its values must be serializable too.
     */
    void toDetail(HashMap map){
        Intent intent=new Intent();
        intent.putExtra("hourse_type_id",Integer.parseInt(map.get("photoid").toString()));
        intent.putExtra("url", map.get("url").toString());
        intent.putExtra("pro_param",map);
        // A missing coin_count falls back to 0 here, unlike getView, which requires it.
        intent.putExtra("coin_count",map.get("coin_count")==null?0:Integer.parseInt(map.get("coin_count").toString()));
        intent.setClass(context,ConvertHourseTypeInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the cell's views, found once at inflation, so recycled cells skip findViewById.
     */
    public class ViewHolder {
        RelativeLayout rl_convert_area;
        ImageView img_photo;
        TextView txt_pro_name;
        TextView txt_pro_yihuobi;
        TextView txt_pro_price;
        TextView txt_pro_type;
        TextView txt_pro_chaoxiang;
        TextView txt_pro_area;
        ImageView iv_over;
    }
}
