/*
 * Turns a list of listing maps into rows showing the image, serial, name, city, quantity, deadline
 * day and applicant count. An over mark appears once the deadline day has ended. Rows are recycled
 * through a ViewHolder stored as the view's tag. Tapping a row sends a logged-out user to login
 * and otherwise opens the detail screen with the row's id and count.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.function.login.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YihuoListAdapter extends BaseAdapter {
    Context context;
    /**
     * One formatter per adapter, reused for each row's deadline parse.
     */
    SimpleDateFormat dateformat;
    public YihuoListAdapter(Context context, List<HashMap> persons) {
        this.persons = persons;
        this.context = context;
        dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private List<HashMap> persons;

    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return persons == null ? 0 : persons.size();
    }

    public Object getItem(int position) {
        return persons.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are added or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Declared final so the row's click listener captures this row's map.
        final HashMap person = (HashMap) getItem(position);
        // A row is inflated only when no recycled view is given. Its holder is kept as the view's
        // tag and read back on reuse, so every field below is rewritten for the current position.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_yihuo_list_item_v2, null);

            holder = new ViewHolder();

            holder.ll_main_area=(LinearLayout) convertView.findViewById(R.id.ll_main_area);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.txt_bid_no = (TextView) convertView.findViewById(R.id.txt_bid_no);
            holder.txt_bid_name = (TextView) convertView.findViewById(R.id.txt_bid_name);
            holder.txt_bid_area = (TextView) convertView.findViewById(R.id.txt_bid_area);
            holder.txt_project_num = (TextView) convertView.findViewById(R.id.txt_project_num);
            holder.txt_bid_date = (TextView) convertView.findViewById(R.id.txt_bid_date);
            holder.txt_person_num = (TextView) convertView.findViewById(R.id.txt_person_num);
            holder.iv_over = (ImageView) convertView.findViewById(R.id.iv_over);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast UI access instead of inflate
            holder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }
        // "img_url", "name", "city", "num", "unit" and "deadline" must be present, since toString
        // is called on each; a missing "serial_no" prints as "null".
        ImageLoader.getInstance().displayImage(person.get("img_url").toString(), holder.imageView, SApplication.options1);
        holder.txt_bid_no.setText("编号："+person.get("serial_no"));
        holder.txt_bid_name.setText(person.get("name").toString());
        holder.txt_bid_area.setText("项目地："+person.get("city").toString());
        holder.txt_project_num.setText("工程量："+person.get("num").toString()+person.get("unit").toString());

        String deadlineDay = person.get("deadline").toString().substring(0, 10);
        holder.txt_bid_date.setText(deadlineDay + "截止");

        // A missing "bid_count" shows as 0, matching what toDetail sends.
        String bidCount = person.get("bid_count")==null?"0":person.get("bid_count").toString();
        holder.txt_person_num.setText("已申请" + bidCount + "家");

        boolean isDead;

        // A deadline day D becomes "D 23:59:59", and the mark shows only when the current time is
        // later. A parse failure leaves after at 0, which shows the mark.
        String after_str = deadlineDay + " 23:59:59";
        long after = 0;
        try {
            Date d1 = dateformat.parse(after_str);
            after = d1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long current = System.currentTimeMillis();
        isDead = after < current;
        if(isDead){
            holder.iv_over.setVisibility(View.VISIBLE);
        }else {
            holder.iv_over.setVisibility(View.GONE);
        }



        final boolean finalIsDead = isDead;

        // The listener is set again on each bind, replacing the one from the row's previous
        // position.
        holder.ll_main_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at bind time; a logged-in user gets the detail
                // screen whether or not the deadline has passed.
                if(!SApplication.getInstance().loginUser.isLogined()){
                    context.startActivity(new Intent(context,LoginActivity.class));
                }else{
                    if(finalIsDead){
                        toDetail(person);
                    }else{
                        toDetail(person);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * "id" and "bid_count" must be integer text; a missing "bid_count" is sent as 0, as the row
     * shows it. The detail screen reads them as "bid_id" and "bid_count".
     */
    void  toDetail(HashMap person){
        Intent intent = new Intent();
        intent.setClass(context, YihuoDetailsActivity.class);
        intent.putExtra("bid_id", Integer.parseInt(person.get("id").toString()));
        intent.putExtra("bid_count", person.get("bid_count") == null ? 0 : Integer.parseInt(person.get("bid_count").toString()));

        context.startActivity(intent);
    }

    /**
     * Opens the listing's award notice page in WebViewActivity, built from the row's "id".
     */
    void  toResult(HashMap person){
        Intent intent = new Intent();
        intent.putExtra("url","http://mob.example/app/BidResult/"+person.get("id").toString()+".html");
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the row's views, found once at inflation, so recycled rows skip the lookups.
     */
    public class ViewHolder {
        LinearLayout ll_main_area;
        ImageView imageView;
        TextView txt_bid_no, txt_bid_name, txt_bid_area, txt_project_num, txt_bid_date, txt_person_num;

        ImageView iv_over;
    }
}
