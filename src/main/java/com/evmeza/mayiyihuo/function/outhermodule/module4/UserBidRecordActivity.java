/*
 * Paged list of the user's bid records, loaded ten at a time through request 305. initView first
 * fills the list from the cache stored under key 305, so earlier data appears at once, then asks
 * for page 0. Pulling down reloads from page 0, and pulling up asks for the next page. refresh
 * replaces or appends rows in the shared items list, notifies the adapter and writes the whole
 * list back to the cache.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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

public class UserBidRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<HashMap> items = new ArrayList<HashMap>();
	private UserBidRecordAdapter mAdapter;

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

		setTitle(getResources().getString(R.string.yihuo_bid_record));
		displayRight(false);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		pullToRefreshListView.setEmptyView(View.inflate(this,R.layout.activity_url_error,null));
		title_left.setOnClickListener(this);
		
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage=0;
						isLoadMore=false;
						requestBidList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: the first load sends Index 0, and two pull-ups then send Index
						// 1 and Index 2. isLoadMore tells refresh to append rather than replace.
						currentPage++;
						isLoadMore=true;
						requestBidList();
					}
				});

		
		List<HashMap> cacheList = (List<HashMap>)FileUtils.getDataFromCache(app,"305");
		if(cacheList!=null&&cacheList.size()>0)
		items.addAll(cacheList);
		
		mAdapter = new UserBidRecordAdapter(this, items);
		pullToRefreshListView.setAdapter(mAdapter);
		
		requestBidList();
	}
	
	int currentPage=0;
	void requestBidList(){
		MyJSONObject requestObj=new MyJSONObject();
		try {
			requestObj.put2("Index", currentPage);
			requestObj.put2("Size", 10);
		} catch (JSONException e) {
		}
		userApi.requestServer("305", this,
				requestObj, 305);
	}

	@Override
	public void onClick(View v) {
		if (v == title_left) {
			finish();
		}
	}
	boolean isLoadMore;

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// The pull indicator is stopped before any check, so it also ends when the response is an
		// error or carries no result.
		pullToRefreshListView.onRefreshComplete();
		if (param.length == 1)
			return;
		int requestId = Integer.parseInt(param[0].toString());
		ResponseResult resp = (ResponseResult) param[1];
		ResponseBasis basis = resp.getBasis();
		if (basis.getState() != 200) {
			// A failed pull-up gives its page back, so the next one asks for it again.
			if (isLoadMore) currentPage--;
			ToastMaster.showMiddleToast(this, basis.getMsg());
			return;
		}
		if (requestId == 305) {
			// The first load or a pull-down replaces the cached rows; a pull-up appends after
			// them.
			if(!isLoadMore)items.clear();
			items.addAll((List<HashMap>)resp.getResult());
			mAdapter.notifyDataSetChanged();
			// The saved list holds every page loaded so far, and initView reads it back on the
			// next visit.
			FileUtils.saveDataToCache(app,"305",items);
		}
	}
}
