/*
 * Adapts a list of car maps into rows showing a photo, name and coin price, and opens
 * ConvertCarInfoActivity when a row is tapped. The list is the caller's own object, so rows follow
 * the caller's changes after notifyDataSetChanged. Each map needs "name", "need_coin" and "id"
 * entries; "img_url" may be missing.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3.car;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;

import java.util.HashMap;
import java.util.List;

public class ConvertCarListAdapter extends BaseAdapter {

    private List<HashMap> persons; // 数据源
    Context context;

    public ConvertCarListAdapter(Context context, List<HashMap> persons) {
        super();
        this.persons = persons;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null source list is shown as zero rows.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {

        return persons.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever items are inserted or removed ahead
        // of a row.
        return position; // 返回的是数据源也就是构造方法传过来的集合里对象的位置
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap person = (HashMap) getItem(position);
        ViewHolder viewHelper = null;


        // Recycled views keep their ViewHolder in the tag, so the three child views are looked up
        // only when a new row view is inflated.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_convert_car_item , null);
            viewHelper = new ViewHolder(); // 建立辅助类
            viewHelper.img_photo = (ImageView) convertView
                    .findViewById(R.id.img_photo);

            viewHelper.txt_name = (TextView) convertView
                    .findViewById(R.id.txt_name);
            viewHelper.txt_price = (TextView) convertView
                    .findViewById(R.id.txt_price);

            convertView.setTag(viewHelper); // 把辅助类绑定在convertView
        } else { // 不为空则直接取得已经绑定在convertView上的辅助类
            viewHelper = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }

        // A missing "img_url" is passed as an empty string so toString is never called on null.
        ImageLoader.getInstance().displayImage(
                person.get("img_url")==null?"":person.get("img_url").toString(),
                viewHelper.img_photo,
                SApplication.options1);
        viewHelper.txt_name.setText(person.get("name").toString());
        viewHelper.txt_price.setText("易货币："+person.get("need_coin").toString());

        // The listener is replaced on every bind, so a recycled row opens the car it currently
        // shows rather than an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(context,ConvertCarInfoActivity.class);
                // "id" and "need_coin" must hold integer text, otherwise parseInt throws on tap.
                // coin_count becomes the price the detail screen checks against the balance.
                intent.putExtra("car_id",Integer.parseInt(person.get("id").toString()));
                intent.putExtra("coin_count",Integer.parseInt(person.get("need_coin").toString()));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder { //避免每次都要调findviewbyId方法
        ImageView img_photo;
        TextView txt_name;
        TextView txt_price;

    }



}
