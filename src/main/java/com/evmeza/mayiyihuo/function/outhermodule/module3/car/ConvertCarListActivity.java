/*
 * Lists cars available for exchange, ten per page, with pull-to-refresh. The last list saved under
 * the cache key "307" is shown at once, then page 0 is requested as request 208. Pull-down reloads
 * from page 0 and pull-up asks for the next page. Each successful reply replaces or extends the
 * shared items list, refreshes the adapter and saves the list back to the cache.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3.car;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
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

/**
 * @description 换车申请列表
 */
public class ConvertCarListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Tells refresh whether a reply should be appended (pull-up) or should replace the list
     * (pull-down or first load).
     */
    boolean isLoadMore;

    private ConvertCarListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so changing it here and calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<HashMap> items;
    UserAPI userApi;

    public ConvertCarListActivity(){
        items = new ArrayList();
        userApi =new UserAPI();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bid_record);
        initView();
    }
    @Override
    public void initView() {
        super.initView();
        setTitle("换车");
        displayRight(false);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.getRefreshableView().setDivider(ResourcesCompat.getDrawable(
                getResources(), R.drawable.shape_deshad_line, null));
        pullToRefreshListView.getRefreshableView().setDividerHeight(1);
        pullToRefreshListView.setEmptyView(View.inflate(this, R.layout.activity_url_error, null));
        title_left.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 0 with isLoadMore false makes the reply replace the whole
                // list.
                currentPage = 0;
                isLoadMore = false;
                requestBidList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is increased before the request; if it fails, refresh lowers it again
                // so the next pull-up asks for the same page.
                currentPage = currentPage + 1;
                isLoadMore = true;
                requestBidList();
            }
        });
        List<HashMap> carList= (List<HashMap>) FileUtils.getDataFromCache(app, "307");
        if(carList!=null&&carList.size()>0){
            items.addAll(carList);
        }
        mAdapter = new ConvertCarListAdapter(this, items);
        pullToRefreshListView.setAdapter(mAdapter);
        // The first load runs with isLoadMore false, so any cached rows are replaced by page 0
        // once the reply succeeds.
        requestBidList();
    }
    int currentPage=0;
    void requestBidList() {
        MyJSONObject params = new MyJSONObject();
        try {
            params.put2("Index", currentPage);
            params.put2("Size", 10);
        } catch (JSONException e) {
        }
        userApi.requestServer("208", this, params, 208);
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // Called before any checks, so the pull spinner stops even when the reply is missing or
        // failed.
        pullToRefreshListView.onRefreshComplete();
        if (params.length == 1) {
            return;
        }
        int id=Integer.parseInt(params[0].toString());
        ResponseResult result = (ResponseResult) params[1];
        ResponseBasis basis = result.getBasis();
        if (basis.getState() != 200) {
            if (isLoadMore) currentPage--;
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        switch (id){
            case 208:
                if (!isLoadMore) {
                    items.clear();
                }
                items.addAll((List<HashMap>) result.getResult());
                mAdapter.notifyDataSetChanged();
                // The whole accumulated list is saved, including pages added by pull-up, so the
                // next launch starts from it.
                FileUtils.saveDataToCache(app, "307", items);
        }
    }
}
