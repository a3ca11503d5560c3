/*
 * Shows the user's records as a pull-to-refresh list, first filled from the cache under key "306"
 * and then replaced by server request 306, which asks for 10 rows per page. Pull-down reloads page
 * 0 and replaces the list, while pull-up asks for the next page and appends it. Every reply comes
 * back through refresh(), which dispatches on its request code. The adapter opens a
 * DialogInputWindow per row with this activity as its listener: onDisplay stores a row index,
 * sendVerify asks for a code, and onOperationClick sends request 309 for the stored row, after
 * which page 0 is loaded again.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the DialogInputWindow listener so the dialogs the adapter opens report back here.
 */
public class UserConvertRecordActivity extends BaseActivity implements View.OnClickListener, DialogInputWindow.DialogOperationListener {
    private PullToRefreshListView pullToRefreshListView;
    private UserConvertRecordAdapter mAdapter;
    /**
     * The adapter keeps this same list object, so clearing or adding here and then calling
     * notifyDataSetChanged is what changes the rows.
     */
    private ArrayList<HashMap> items = new ArrayList<>();
    UserAPI userApi = new UserAPI();
    /**
     * Written only by onDisplay and read by onOperationClick; it starts at 0 until onDisplay runs.
     */
    int currentRecordIndex;
    /**
     * Zero-based page number sent as "Index" in each list request.
     */
    int currentPage = 0;
    /**
     * Decides in refresh whether a reply is appended (true) or replaces the list (false).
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
        setTitle(getResources().getString(R.string.yihuo_convert_record));
        displayRight(false);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        ListView lv = pullToRefreshListView.getRefreshableView();
        lv.setDivider(null);
        // Shown by the list whenever the adapter reports no rows.
        pullToRefreshListView.setEmptyView(View.inflate(UserConvertRecordActivity.this, R.layout.activity_url_error, null));

        title_left.setOnClickListener(this);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over at page 0 so the reply replaces every row, including
                // cached ones.
                currentPage = 0;
                isLoadMore = false;
                requestBidList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 0 and 1 it asks for page 2 and appends rows 21 to 30; a
                // failed reply sets it back to 1.
                currentPage++;
                isLoadMore = true;
                requestBidList();
            }
        });

        // Seeds the list so earlier results show before the first reply; refresh saves under the
        // same key.
        List<HashMap> tempItems = (List<HashMap>) FileUtils.getDataFromCache(app, "306");
        if (tempItems != null && tempItems.size() > 0) {
            items.addAll(tempItems);
        }

        mAdapter = new UserConvertRecordAdapter(this, items, this);
        pullToRefreshListView.setAdapter(mAdapter);

        // The first request goes out with page 0 and isLoadMore false, so its reply replaces the
        // cached rows.
        requestBidList();
    }

    /**
     * Requests page currentPage with "Size" fixed at 10; any JSONException while building is
     * ignored and the request is still sent.
     */
    void requestBidList() {
        MyJSONObject passParam = new MyJSONObject();
        try {
            passParam.put2("Index", currentPage);
            passParam.put2("Size", 10);
        } catch (JSONException e) {

        }
        // refresh handles the reply to this request under what == 306.
        userApi.requestServer("306", this, passParam, 306);
    }

    @Override
    public void onClick(View v) {
        // The title's back button ends the screen with result code 100 and "is_success" set to 0.
        if (v == this.title_left) {
            Intent intent = new Intent();
            intent.putExtra("is_success", 0);
            setResult(100, intent);
            this.finish();
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // Runs before every early return so the pull indicator stops on each callback, failed ones
        // included.
        pullToRefreshListView.onRefreshComplete();
        // With fewer than two arguments there is no request code or response to dispatch.
        if (params.length < 2)
            return;
        // params[0] holds the request code and params[1] the ResponseResult.
        int what = Integer.parseInt(params[0].toString());
        ResponseResult resp = (ResponseResult) params[1];
        ResponseBasis basis = resp.getBasis();
        // Any state other than 200 only shows the message as a toast. The list and the cache stay
        // as they were; a failed pull-up gives its page back, so the next one asks for it again.
        if (basis.getState() != 200) {
            if (what == 306 && isLoadMore) currentPage--;
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        if (what == 306) {
            // For example, a pull-down reply of 10 rows leaves exactly 10, while a pull-up reply
            // adds its rows after the existing ones.
            if (!isLoadMore) {
                items.clear();
            }
            items.addAll((List<HashMap>) resp.getResult());
            mAdapter.notifyDataSetChanged();
            // The whole accumulated list is cached, so the next launch shows every page loaded so
            // far.
            FileUtils.saveDataToCache(app, "306", items);
        } else if (what == 110) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
        } else if (what == 309) {
            // After a cancellation succeeds, page 0 is fetched again so the affected row shows its
            // new state.
            currentPage = 0;
            isLoadMore = false;
            requestBidList();
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("恭喜，您已取消成功！")
                    .setContentText("您已取消兑换申请")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDisplay(int index) {
        // Stores the index used later by onOperationClick.
        currentRecordIndex = index;
    }

    @Override
    public void onOperationClick(TextView txt_verify) {
        MyJSONObject passParam = new MyJSONObject();
        try {
            passParam.put("Captcha", txt_verify.getText().toString());
            passParam.put("Id", Integer.parseInt(items.get(currentRecordIndex).get("id").toString()));
            userApi.requestServer("309", UserConvertRecordActivity.this, passParam, 309);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendVerify(TextView button){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile", app.loginUser.getMobile());
            jsonObject.put("Type", "20");
            userApi.requestServer("110", UserConvertRecordActivity.this, jsonObject, 110);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Counts down on the button for 60000 ms in 1000 ms ticks, which is 60 one-second steps.
        // It starts even if building the request above threw.
        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(button, 60000, 1000);
        mCountDownTimerUtils.start();
    }
}
