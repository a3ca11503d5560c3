/*
 * Shows a paged list of entries fetched with server request "204", ten at a time. Any cached copy
 * of the list is shown first. Pulling down reloads page 0, and pulling up asks for the next page.
 * The shared fields currentPage and isLoadMore are set before each requestBidList call and read
 * back in refresh, which receives the answer as param[0] (the request code) and param[1] (a
 * ResponseResult). The adapter holds the same items list, so changing it and calling
 * notifyDataSetChanged updates the screen.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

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

public class ConvertHourseActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private ConvertHourseAdapter mAdapter;
    /**
     * Shared with ConvertHourseAdapter by reference. It must be changed in place, never replaced,
     * or the adapter would keep showing the old list.
     */
    private ArrayList<HashMap> items = new ArrayList<HashMap>();
    UserAPI userApi = new UserAPI();
    /**
     * Zero-based page index sent as "Index". refresh decrements it again when a pull-up fails.
     */
    int currentPage = 0;
    /**
     * Tells refresh whether to append the answer (pull-up) or replace the list (first load or
     * pull-down).
     */
    boolean isLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bid_record);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.module3_hint));
        title_left.setOnClickListener(this);
        displayRight(false);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        ListView mListView = pullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);

        View mEmptyView = View.inflate(this, R.layout.activity_url_error, null);
        pullToRefreshListView.setEmptyView(mEmptyView);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                currentPage = 0;
                isLoadMore = false;
                requestBidList();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                currentPage++;
                isLoadMore = true;
                requestBidList();
            }
        });
        // Cached data under key "204" is shown at once while the fresh request runs. An empty or
        // missing cache leaves the list empty.
        List listData=(List) FileUtils.getDataFromCache(app, "204");
        if(listData!=null && listData.size()!=0){
            items.addAll(listData);
        }
        mAdapter = new ConvertHourseAdapter(ConvertHourseActivity.this, items);
        pullToRefreshListView.setAdapter(mAdapter);

        // The first load behaves like a pull-down: page 0, replacing whatever the cache put in.
        currentPage = 0;
        isLoadMore = false;
        requestBidList();
    }

    /**
     * Builds the request body from the current page with empty filter fields and a page size of
     * 10. A JSONException while filling it is ignored, and the request is still sent.
     */
    void requestBidList() {
        MyJSONObject json = new MyJSONObject();
        try {
            json.put2("Area", "");
            json.put2("Index", currentPage);
            json.put2("Name", "");
            json.put2("RangeNum", "");
            json.put2("Size", 10);
        } catch (JSONException e) {
        }
        // The answer comes back later through refresh, with 204 as the code that the switch
        // matches.
        userApi.requestServer("204", this, json, 204);
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // Stopping the pull indicator first means it stops even when refresh returns early below.
        pullToRefreshListView.onRefreshComplete();
        // Calls with fewer than two arguments carry no server result, so there is nothing to
        // apply.
        if (param.length < 2) {
            return;
        }

        ResponseResult re = (ResponseResult) param[1];
        ResponseBasis responseBasis = re.getBasis();
        // Only state 200 counts as success. Otherwise the server message is shown and the list is
        // left as it was; a failed pull-up gives its page back, so the next one asks for it again.
        if (responseBasis.getState() != 200) {
            if (isLoadMore) currentPage--;
            ToastMaster.showMiddleToast(this, responseBasis.getMsg());
            return;
        }
        switch (Integer.parseInt(param[0].toString())) {
            case 204:
                // Example: a pull-down sets page 0, so the list is cleared and gets rows 1–10. A
                // later pull-up (page 1) keeps those and appends rows 11–20.
                if (!isLoadMore) {
                    items.clear();
                }
                items.addAll((List<HashMap>) re.getResult());
                mAdapter.notifyDataSetChanged();
                // The whole accumulated list is cached, so the next launch shows every page loaded
                // so far.
                FileUtils.saveDataToCache(app, "204", items);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == title_left) {
            finish();
        }
    }
}
