/*
 * Adapter that turns each bid record map into a list row showing its supply number, quote, date,
 * name, region and a three-step progress bar. getView inflates the row layout only when it is
 * given no recycled view, and caches the row's text views in a ViewHolder stored as the view's
 * tag. It then fills every field from the map at that position. setProgress colours the steps
 * according to the record's numeric state.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

import java.util.HashMap;
import java.util.List;

public class UserBidRecordAdapter extends BaseAdapter {
	/**
	 * This is the list object passed in by the caller, not a copy, so the caller's later additions
	 * appear after notifyDataSetChanged.
	 */
	private List<HashMap> persons;

	Context context;

	public UserBidRecordAdapter(Context c, List<HashMap> persons) {
		this.persons = persons;
		this.context=c;
	}

	public int getCount() {
		// A null list counts as empty and gives no rows.
		return persons == null ? 0 : persons.size();

	}

	public Object getItem(int position) {
		return persons.get(position);
	}

	public long getItemId(int position) {
		// Ids follow positions, not the records themselves.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap item = (HashMap) getItem(position);

		ViewHolder holder;
		// A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {

			Log.d("MyBaseAdapter", "新建convertView,position=" + position);

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.activity_user_bid_record_item, null);

			holder = new ViewHolder();
			
			holder.txt_progress_1 = (TextView) convertView.findViewById(R.id.txt_progress_1);
			holder.txt_progress_2 = (TextView) convertView.findViewById(R.id.txt_progress_2);
			holder.txt_progress_3 = (TextView) convertView.findViewById(R.id.txt_progress_3);
			
			holder.txt_progress_1_des = (TextView) convertView.findViewById(R.id.txt_progress_1_des);
			holder.txt_progress_2_des = (TextView) convertView.findViewById(R.id.txt_progress_2_des);
			holder.txt_progress_3_des = (TextView) convertView.findViewById(R.id.txt_progress_3_des);
			
			holder.txt_bid_no_trade = (TextView) convertView.findViewById(R.id.txt_bid_no_trade);
			holder.txt_bid_no = (TextView) convertView.findViewById(R.id.txt_bid_no);
			holder.txt_bid_date = (TextView) convertView.findViewById(R.id.txt_bid_date);
			holder.txt_bid_name = (TextView) convertView.findViewById(R.id.txt_bid_name);
			holder.txt_bid_area = (TextView) convertView.findViewById(R.id.txt_bid_area);
		
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

			Log.d("MyBaseAdapter", "旧的convertView,position=" + position);

		}

		// Every field is rewritten on each call, so nothing from a recycled row's previous record
		// stays visible.
		holder.txt_bid_no_trade.setText("供货编号："+item.get("serial_no").toString());
		// Only quote_content may be missing, and then it shows as empty. The other keys, including
		// state below, must be present, or toString throws NullPointerException.
		holder.txt_bid_no.setText((item.get("quote_content")==null?"":item.get("quote_content").toString()));
		holder.txt_bid_date.setText(item.get("created_date").toString());
		holder.txt_bid_name.setText(item.get("release_name").toString());
		// Province and city are joined with no separator between them.
		holder.txt_bid_area.setText(item.get("province").toString()+item.get("city").toString());
		
		//5：未中标，10：已中标
		setProgress(holder,Integer.parseInt(item.get("state").toString()));
		
		return convertView;
	}

	/**
	 * Plain holder with one field per text view. It is created once per inflated row and travels
	 * with the view through its tag.
	 */
	public class ViewHolder {
		TextView txt_progress_1,txt_progress_2,txt_progress_3;
		TextView txt_progress_1_des,txt_progress_2_des,txt_progress_3_des;
		TextView txt_bid_no_trade,txt_bid_no,txt_bid_date,txt_bid_name,txt_bid_area;
	}
	
	
	/**
	 * Steps light up red from left to right: -1 lights step 1, 0 lights steps 1–2, and any other
	 * state lights all three. States 5 and 10 put the outcome in the step 1 text; other states
	 * show 已提交 there, also on a row recycled from a decided record.
	 */
	public void setProgress(ViewHolder holder,int state){
		holder.txt_progress_1_des.setText("已提交");
		if(state==-1){
			// Every branch sets all three steps, both background and text colour, so a recycled
			// row never keeps the colours of an earlier state.
			holder.txt_progress_1.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_1_des.setTextColor(context.getResources().getColor(R.color.commom_red));
			holder.txt_progress_2.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_gray));
			holder.txt_progress_2_des.setTextColor(context.getResources().getColor(R.color.commom_black));
			holder.txt_progress_3.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_gray));
			holder.txt_progress_3_des.setTextColor(context.getResources().getColor(R.color.commom_black));
		}else if(state==0){
			holder.txt_progress_1.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_1_des.setTextColor(context.getResources().getColor(R.color.commom_red));
			holder.txt_progress_2.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_2_des.setTextColor(context.getResources().getColor(R.color.commom_red));
			holder.txt_progress_3.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_gray));
			holder.txt_progress_3_des.setTextColor(context.getResources().getColor(R.color.commom_black));
		}else{
			// Example: state 10 shows 已中标 under step 1 with all three steps red. State 3 keeps 已提交
			// there and still lights all three steps.
			if(state==5) holder.txt_progress_1_des.setText("未中标");
			else if(state==10) holder.txt_progress_1_des.setText("已中标");
			
			holder.txt_progress_1.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_1_des.setTextColor(context.getResources().getColor(R.color.commom_red));
			holder.txt_progress_2.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_2_des.setTextColor(context.getResources().getColor(R.color.commom_red));
			holder.txt_progress_3.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_circel_red));
			holder.txt_progress_3_des.setTextColor(context.getResources().getColor(R.color.commom_red));
		}
	}

}
