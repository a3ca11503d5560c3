/*
 * Demo of a pull-to-refresh list: onCreate fills items with ten generated rows, binds them through
 * a ListViewAdapter and registers the pull listeners. Pulling down waits two seconds, then
 * rebuilds items with ten new rows and a new adapter; pulling up waits two seconds and appends one
 * DemoInfo. Both paths copy the incremented shared counter into start, which geneItems writes into
 * each row's desc, and both end with onLoad so the header or footer stops spinning.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class XListviewDemoActivity extends BaseActivity
{
    private ArrayList<DemoInfo> items = new ArrayList<DemoInfo>();
    private ListViewAdapter mAdapter;
    private int start = 0;

    /**
     * Static, so the count carries over to later instances of this activity in the same process;
     * start only picks it up after a pull.
     */
    private static int refreshCnt = 0;

    PullToRefreshListView mPullRefreshListView;

    private Handler mHandler;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_percent);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);


        // The (false, true) proxy holds the bottom pull-up labels and the (true, false) proxy the
        // top pull-down labels.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");

        // 下拉刷新与上拉加载
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {

                // mHandler is assigned at the end of onCreate; this listener runs only on a later
                // user pull, by which time it is set.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Pre-increment: on the first pull refreshCnt goes from 0 to 1 and start
                        // becomes 1, so the rows read 第1次刷新 第1行 through 第1次刷新 第10行.
                        start = ++refreshCnt;
                        items.clear();
                        geneItems();
                        // The new adapter wraps the same items list that was just cleared and
                        // refilled.
                        mAdapter = new ListViewAdapter(XListviewDemoActivity.this, items);
                        mPullRefreshListView.setAdapter(mAdapter);
                        onLoad();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("刚刚");
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {

                mHandler.postDelayed(new Runnable()
                {


                    @Override
                    public void run()
                    {
                        start = ++refreshCnt;
                        // addA appends to the same items list the adapter was built on; the new
                        // row shows its position like every other row.
                        mAdapter.addA(new DemoInfo());

                        // notifyDataSetChanged makes the list redraw with the extra row.
                        mAdapter.notifyDataSetChanged();


                        onLoad();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("刚刚");
                    }
                }, 2000);
            }
        });
        mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>()
        {
            @Override
            public void onPullEvent(final PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
            {
                // Every pull state change, such as pulling or releasing, is toasted by its State
                // name.
                ToastMaster.showMiddleToast(XListviewDemoActivity.this, state + "");
            }
        });
        // The initial fill runs with start still 0, giving rows 第0次刷新 第1行 through 第0次刷新 第10行.
        geneItems();
        mAdapter = new ListViewAdapter(this, items);
        mPullRefreshListView.setAdapter(mAdapter);
        mHandler = new Handler();

    }

    private void geneItems()
    {
        for (int i = 0; i < 10; i++)
        {
            DemoInfo item = new DemoInfo();
            // i + 1 numbers rows from 1; each call appends ten rows, so a caller replacing the
            // list clears items first.
            item.setDesc("第" + start + "次刷新 第" + (i + 1) + "行");
            items.add(item);
        }
    }

    private void onLoad()
    {
        // onRefreshComplete ends the refreshing state so the loading header or footer can close.
        mPullRefreshListView.onRefreshComplete();
    }


}
