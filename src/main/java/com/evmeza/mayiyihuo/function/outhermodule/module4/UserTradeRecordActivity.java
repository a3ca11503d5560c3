/*
 * Shows the user's trade records as a pull-to-refresh list backed by request 303 and a local
 * cache. initView wires the pull listeners, fills items from the cache under key "303", binds the
 * adapter and asks for page 0. refresh then handles every server reply. Pull-down resets
 * currentPage to 0 and replaces the rows; pull-up moves to the next page and appends. isLoadMore
 * tells refresh which of the two happened. items is the same list the adapter reads, so each reply
 * changes it in place, calls notifyDataSetChanged and writes the whole list back to the cache.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 易货币交易记录：下拉刷新第一页，上拉加载下一页（请求 303），列表缓存在 "303"。
 */
public class UserTradeRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Shared with TradeRecordAdapter by reference, so it is never replaced, only cleared and
	 * refilled.
	 */
	private ArrayList<HashMap> items = new ArrayList<HashMap>();
	private TradeRecordAdapter mAdapter;

	UserAPI userApi=new UserAPI();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bid_record);

		initView();
	}

	@Override
	public void initView() {
		super.initView();

		setTitle("交易记录");
		displayRight(false);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		// The list shows this whenever the adapter reports zero rows, for example on a first visit
		// with no cache before any record arrives.
		pullToRefreshListView.setEmptyView(View.inflate(this,R.layout.activity_url_error,null));
		title_left.setOnClickListener(this);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage=0;
						isLoadMore=false;
						requestTradeList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage++;
						isLoadMore=true;
						requestTradeList();
					}
				});

		// 先显示上次缓存的列表，再向服务器请求第一页
		List<HashMap> cacheList = (List<HashMap>)FileUtils.getDataFromCache(app,"303");
		if(cacheList!=null&&cacheList.size()>0)
		items.addAll(cacheList);

		mAdapter = new TradeRecordAdapter(this, items);
		pullToRefreshListView.setAdapter(mAdapter);

		// isLoadMore is still false here, so this reply replaces the cached rows instead of
		// appending to them.
		requestTradeList();
	}

	/**
	 * Zero-based page index sent as Index. Only the pull listeners move it forward, and refresh
	 * steps it back after a failed or empty pull-up.
	 */
	int currentPage=0;
	void requestTradeList(){
		MyJSONObject requestObj=new MyJSONObject();
		try {
			requestObj.put2("Index", currentPage);
			requestObj.put2("Size", 10);
		} catch (JSONException e) {
		}
		// refresh compares param[0] with 303, the id passed here, to pick its branch.
		userApi.requestServer("303", this,
				requestObj, 303);
	}

	@Override
	public void onClick(View v) {
		if (v == title_left) {
			finish();
		}
	}
	/**
	 * Set by the pull listeners before each request. The first request from initView leaves it at
	 * its default of false.
	 */
	boolean isLoadMore;

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// Runs before any check, so the spinner also stops on failures and early returns.
		pullToRefreshListView.onRefreshComplete();
		// With only one parameter there is no ResponseResult to read, so only the spinner is
		// stopped.
		if (param.length == 1)
			return;
		int requestId = Integer.parseInt(param[0].toString());
		ResponseResult resp = (ResponseResult) param[1];
		ResponseBasis basis = resp.getBasis();
		// Any state other than 200 leaves items and the cache unchanged.
		if (basis.getState() != 200) {
			// 加载更多失败时页码退回，下次上拉仍请求这一页
			if (isLoadMore && currentPage > 0) currentPage--;
			ToastMaster.showMiddleToast(this, basis.getMsg());
			return;
		}
		if (requestId == 303) {
			List<HashMap> page = (List<HashMap>)resp.getResult();
			// Pull-down, and the first load, drop the cached and earlier rows before page 0 is
			// added.
			if(!isLoadMore)items.clear();
			items.addAll(page);
			// 上拉没有更多数据时页码退回
			if (isLoadMore && page.size() == 0) {
				// For example, on page 2 a pull-up asks for page 3. An empty reply adds nothing
				// and steps currentPage back to 2, so the next pull-up asks for page 3 again.
				currentPage--;
				ToastMaster.showMiddleToast(this, "没有更多记录了");
			}
			mAdapter.notifyDataSetChanged();
			// The whole accumulated list is cached, so the next visit first shows every page
			// loaded so far.
			FileUtils.saveDataToCache(app,"303",items);
		}
	}

	/**
	 * 每行一条交易记录：编号、时间、说明、金额（正数前加 "+"）。
	 */
	static class TradeRecordAdapter extends BaseAdapter {
		/**
		 * The activity's items list, read afresh on every getCount and getView.
		 */
		private List<HashMap> records;
		Context context;

		TradeRecordAdapter(Context c, List<HashMap> records) {
			this.records = records;
			this.context = c;
		}

		public int getCount() {
			return records == null ? 0 : records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap item = (HashMap) getItem(position);
			ViewHolder holder;
			// Each row is inflated once and then recycled. The ViewHolder kept in the tag saves
			// the four findViewById lookups on every later bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_user_trade_record_item, null);
				holder = new ViewHolder();
				holder.txt_trade_no = (TextView) convertView.findViewById(R.id.txt_trade_no);
				holder.txt_trade_date = (TextView) convertView.findViewById(R.id.txt_trade_date);
				holder.txt_trade_content = (TextView) convertView.findViewById(R.id.txt_trade_content);
				holder.txt_trade_amount = (TextView) convertView.findViewById(R.id.txt_trade_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each value is read with toString, so every record is expected to carry serial_no,
			// created_time, content and amount.
			holder.txt_trade_no.setText("交易编号：" + item.get("serial_no").toString());
			holder.txt_trade_date.setText(item.get("created_time").toString());
			holder.txt_trade_content.setText(item.get("content").toString());
			String amount = item.get("amount").toString();
			// The sign decides the style: "-12.5" is shown as is in black, "12.5" becomes "+12.5"
			// in red, and "0" becomes "+0" in red.
			if (amount.startsWith("-")) {
				holder.txt_trade_amount.setText(amount);
				holder.txt_trade_amount.setTextColor(context.getResources().getColor(R.color.commom_black));
			} else {
				holder.txt_trade_amount.setText("+" + amount);
				holder.txt_trade_amount.setTextColor(context.getResources().getColor(R.color.commom_red));
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_trade_no, txt_trade_date, txt_trade_content, txt_trade_amount;
		}
	}
}
