/*
 * Binds each map in the list to a row with a photo, name, red-coloured average price, type and
 * province-plus-city text. Tapping a row opens ConvertHourseDetailActivity with the entry's id and
 * name, or the login screen if no user is logged in. Views are recycled through a holder kept in
 * the row's tag.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.function.login.LoginActivity;

import java.util.HashMap;
import java.util.List;

public class ConvertHourseAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the owning activity's list changes show up after notifyDataSetChanged.
     */
    private List<HashMap> persons;


    public ConvertHourseAdapter(Context context, List<HashMap> persons) {
        this.persons = persons;
        this.context = context;
    }

    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    public Object getItem(int i) {
        return persons.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView,
                        final ViewGroup viewGroup) {

        final HashMap person = (HashMap) getItem(i);
        ViewHolder holder = null;

        // Only a freshly inflated row needs its five child views looked up. Reused rows take them
        // from the tag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + i);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_convert_hourse_item, null);
            holder = new ViewHolder();
            holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.txt_pro_name = (TextView) convertView.findViewById(R.id.txt_pro_name);
            holder.txt_pro_price = (TextView) convertView.findViewById(R.id.txt_pro_price);
            holder.txt_pro_type = (TextView) convertView.findViewById(R.id.txt_pro_type);
            holder.txt_pro_address = (TextView) convertView.findViewById(R.id.txt_pro_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + i);
        }
        // A missing "img_url" is passed as an empty string rather than null, so ImageLoader still
        // runs with options1 for that row.
        ImageLoader.getInstance().displayImage(person.get("img_url") == null ? "" : person.get("img_url").toString(), holder.img_photo, SApplication.options1);
        // "name", "avg_price", "type_path_name", "province" and "city" must all be present. A
        // missing one makes toString throw a NullPointerException.
        holder.txt_pro_name.setText(person.get("name").toString());
        // Only the price is wrapped in a font tag, so it shows in red, followed by the unit text
        // in the default colour.
        holder.txt_pro_price.setText(Html.fromHtml( "<font color='#C7201A'>" +person.get("avg_price").toString()+"</font>"+"元/平米"));
        holder.txt_pro_type.setText(person.get("type_path_name").toString());
        holder.txt_pro_address.setText(person.get("province").toString()+person.get("city").toString());
        // The listener is set again on every bind. A recycled row therefore opens the item it now
        // shows, captured in the final person variable.
        convertView.setOnClickListener(new View.OnClickListener () {
            public void onClick(View arg0) {
                toDetail(person);
            }
        });
        return convertView;
    }

    /**
     * If the app's logged-in user is not logged in, only the login screen opens and the detail
     * screen is not reached.
     */
    void toDetail(HashMap map) {
        if(!SApplication.getInstance().loginUser.isLogined()){
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        // "id" must hold a number; a non-numeric value throws NumberFormatException before any
        // screen starts.
        intent.putExtra("convert_id", Integer.parseInt(map.get("id").toString()));
        intent.putExtra("convert_name", map.get("name").toString());
        intent.setClass(context, ConvertHourseDetailActivity.class);
        context.startActivity(intent);
    }

    public class ViewHolder {
        ImageView img_photo;
        TextView txt_pro_name;
        TextView txt_pro_price;
        TextView txt_pro_type;
        TextView txt_pro_address;
    }
}
