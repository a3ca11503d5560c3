/*
 * Shows a paged list from request 204 under a header image sized from the screen width and a fixed
 * footer tip, with pull-down to reload and pull-up to load the next page. initView fills the rows
 * from cache key "204", resets paging and asks for page 0. refresh receives the reply, replaces or
 * appends rows according to isLoadMore and saves the whole list back to the cache. Each caller
 * sets currentPage and isLoadMore before requestBidList, and refresh reads them again.
 */
package com.evmeza.mayiyihuo.function.outhermodule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseAdapter;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ScreenUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Module3 extends BaseFragment  {

    private Context context;
    private PullToRefreshListView pullToRefreshListView;
    private ConvertHourseAdapter mAdapter;
    private ArrayList<HashMap> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = SApplication.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_pull_to_list_view, container, false);

        initView(v);
        return v;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.setEmptyView(View.inflate(getActivity(), R.layout.activity_url_error, null));

        // 头图高度约为屏幕宽度的三分之二
        float  headerHeight = ScreenUtils.getScreenWidth(getActivity())*0.667F;
        ListView listView = pullToRefreshListView.getRefreshableView();

        AbsListView.LayoutParams layoutParamsWW =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Header height in whole pixels: a 1080-pixel-wide screen gives 1080 * 0.667 = 720.36, cut
        // to 720.
        layoutParamsWW.height = (int) headerHeight;

        ImageView top = new ImageView(getActivity());
        top.setImageResource(R.drawable.convert_hourse_home);
        top.setLayoutParams(layoutParamsWW);
        // Mode BOTH turns on pull-down and pull-up, which the listener below maps to reload and
        // next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.addHeaderView(top);

        View footView =  View.inflate(getActivity(), R.layout.activity_convert_hourse_type_footer, null);
        TextView tip = (TextView) footView.findViewById(R.id.txt_title);
        tip.setText("更多优质项目即将上线，敬请关注！");
        listView.addFooterView(footView);

        //下拉上拉事件
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新都是清空当前，重新读取
                currentPage = 0;
                isLoadMore = false;
                requestBidList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载都是累加下一页，原有的list不清空
                currentPage++;
                isLoadMore = true;
                requestBidList();

            }
        });
        // Rows saved under "204" by the last successful reply give the screen content before the
        // network answers.
        List<HashMap> mapCache = (List<HashMap>) FileUtils.getDataFromCache(app, "204");

        // A recreated view starts again from the cache, not from the rows of the old one.
        items.clear();
        if (mapCache != null && mapCache.size() > 0)
            items.addAll(mapCache);
        mAdapter = new ConvertHourseAdapter(getActivity(), items);
        pullToRefreshListView.setAdapter(mAdapter);
        // Paging fields are instance fields that outlive the view, so they are reset here along
        // with the rows before page 0 is requested.
        currentPage = 0;
        isLoadMore = false;
        requestBidList();

    }

    /**
     * Sends empty filters with the current page and a page size of 10 under key 204.
     */
    void requestBidList() {
        MyJSONObject obj = new MyJSONObject();

        try {
            obj.put2("Area", "");
            obj.put2("Index", currentPage);
            obj.put2("Name", "");
            obj.put2("RangeNum", "");
            obj.put2("Size", 10);
        } catch (JSONException e) {
        }

        userApi.requestServer("204", Module3.this, obj, 204);
    }

    UserAPI userApi = new UserAPI();
    int currentPage = 0;
    boolean isLoadMore;

    /**
     * Stops the pull spinner first, then ignores calls with fewer than two params, which carry no
     * reply.
     */
    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        pullToRefreshListView.onRefreshComplete();
        if (params.length < 2) return;

        ResponseResult result = (ResponseResult) params[1];

        ResponseBasis basis = result.getBasis();

        // State is checked before the key, so a non-200 reply to any request shows its message.
        // A failed pull-up gives its page back, so the next one asks for it again.
        if (basis.getState() != 200) {
            if (isLoadMore) currentPage--;
            ToastMaster.showMiddleToast(getActivity(), basis.getMsg());
            return;
        }

        // The key is read only after a successful state, and only 204 touches the list.
        int key = Integer.parseInt(params[0].toString());
        if (key == 204) {

            // Page 0 replaces the rows and a pull-up appends; after two pull-ups items holds pages
            // 0 to 2 and all of them go to the cache, so the next start shows every loaded page.
            if (!isLoadMore) items.clear();

            items.addAll((List<HashMap>)result.getResult());

            mAdapter.notifyDataSetChanged();

            FileUtils.saveDataToCache(app, "204", items);
        }
    }

}
