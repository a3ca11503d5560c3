/*
 * Binds each map in the activity's list to one row showing serial number, date, content and a
 * status label. Only rows whose state is 0 show a cancel button, which opens a DialogInputWindow
 * for that row's position and hands it the activity as listener. Recycled row views keep their
 * child views in a ViewHolder stored as the view's tag.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

import java.util.HashMap;
import java.util.List;

public class UserConvertCarAdapter extends BaseAdapter {

    /**
     * The same list object the activity fills, so its changes show after notifyDataSetChanged.
     */
    private List<HashMap> persons;
    Context context;
    DialogInputWindow.DialogOperationListener delegate;


    public UserConvertCarAdapter(Context context, List<HashMap> list, DialogInputWindow.DialogOperationListener delegate) {
        this.persons = list;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap person = (HashMap) getItem(position);
        UserConvertCarAdapter.ViewHolder holder;

        // Inflates and looks up the child views only when no recycled view is given, then stores
        // them in the tag for reuse.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新建convertView,position=" + position);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_user_convert_car_item, null);
            holder = new UserConvertCarAdapter.ViewHolder();
            holder.txt_bid_no_trade = (TextView) convertView.findViewById(R.id.txt_bid_no_trade);
            holder.txt_bid_date = (TextView) convertView.findViewById(R.id.txt_bid_date);
            holder.txt_bid_des = (TextView) convertView.findViewById(R.id.txt_bid_des);
            holder.txt_bid_status = (TextView) convertView.findViewById(R.id.txt_bid_status);
            holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        } else {
            holder = (UserConvertCarAdapter.ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
        }
        // Each row map must hold "serial_no", "created_time", "content" and "state", with "state"
        // holding an integer.
        holder.txt_bid_no_trade.setText("流水号：" + person.get("serial_no").toString());
        holder.txt_bid_date.setText(person.get("created_time").toString());
        holder.txt_bid_des.setText(person.get("content").toString());
        int status = Integer.parseInt(person.get("state").toString());
        // Hidden first because a recycled view may still show the button from an earlier row in
        // state 0.
        holder.btn_cancel.setVisibility(View.GONE);
        // Only states 0, 2, 5 and 10 set a label; any other state leaves the label untouched.
        if (status == 0) {
            holder.btn_cancel.setVisibility(View.VISIBLE);
            holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each dialog gets this row's position and the activity as its listener.
                    DialogInputWindow mMyDialog = new DialogInputWindow(context, R.style.ActionSheetDialogStyle, position);
                    mMyDialog.setCanceledOnTouchOutside(false);
                    mMyDialog.setDelegate(delegate);
                    mMyDialog.show();
                }
            });
            holder.txt_bid_status.setText("已提交申请");
        } else if (status == 2) {
            holder.txt_bid_status.setText("已取消");
        } else if (status == 5) {
            holder.txt_bid_status.setText("审核中");
        } else if (status == 10) {
            holder.txt_bid_status.setText("已兑换完成");
        }

        return convertView;
    }

    public class ViewHolder {
        TextView txt_bid_no_trade;
        TextView txt_bid_date;
        TextView txt_bid_des;
        Button btn_cancel;
        TextView txt_bid_status;
    }
}
