/*
 * Shows the award notice for one listing. initView puts a summary header above a pull-to-refresh
 * list and sends request 202 with the id from the intent. refresh fills the header from the
 * reply's "entity", always marks the listing as over, greys the button, sets both description
 * labels to a placeholder and appends one empty map to the list. The back arrow returns result
 * code 100 with "is_success" 0, and the bottom label opens the dialer.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class YihuoResultActivity extends BaseActivity implements View.OnClickListener {


    private PullToRefreshListView pullToRefreshListView;
    /**
     * Backing list shared with mAdapter; refresh appends to it and then notifies the adapter.
     */
    private ArrayList<HashMap> items = new ArrayList();
    private YihuoResultAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yihuo_result);
        initView();
    }

    TextView txt_bid_no, txt_bid_name, txt_bid_area, txt_project_num, txt_bid_date, txt_person_num, txt_btn_bid;
    ImageView imageView, iv_over;
    TextView lbl_des1, lbl_des2;
    TextView lbl_bottom;

    int curr_bid_id;

    @Override
    public void initView() {
        super.initView();
        setTitle("中标公示");
        title_left.setOnClickListener(this);
        displayRight(false);

        curr_bid_id = getIntent().getIntExtra("bid_id", 0);

        lbl_des1 = (TextView) findViewById(R.id.lbl_des1);
        lbl_des2 = (TextView) findViewById(R.id.lbl_des2);
        lbl_bottom = (TextView) findViewById(R.id.lbl_bottom);
        lbl_bottom.setOnClickListener(this);


        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.getRefreshableView().setDivider(null);

        LinearLayout top_view = (LinearLayout) View.inflate(this, R.layout.activity_yihuo_result_top, null);
        // The summary layout is added as a list header, so its views are found through top_view
        // rather than through the activity.
        pullToRefreshListView.getRefreshableView().addHeaderView(top_view);

        imageView = (ImageView) top_view.findViewById(R.id.img_photo);
        iv_over = (ImageView) top_view.findViewById(R.id.iv_over);
        txt_bid_no = (TextView) top_view.findViewById(R.id.txt_bid_no);
        txt_bid_name = (TextView) top_view.findViewById(R.id.txt_bid_name);
        txt_bid_area = (TextView) top_view.findViewById(R.id.txt_bid_area);
        txt_project_num = (TextView) top_view.findViewById(R.id.txt_project_num);
        txt_bid_date = (TextView) top_view.findViewById(R.id.txt_bid_date);
        txt_person_num = (TextView) top_view.findViewById(R.id.txt_person_num);
        txt_btn_bid = (TextView) top_view.findViewById(R.id.txt_btn_bid);

        // Shows only the number from the "bid_count" extra, 0 when absent.
        txt_person_num.setText("" + getIntent().getIntExtra("bid_count", 0));

        mAdapter = new YihuoResultAdapter(this, items);

        pullToRefreshListView.setAdapter(mAdapter);

        requestBidList();
    }

    UserAPI userApi = new UserAPI();

    /**
     * Same request code 202 and "ID" body as the detail screen, with any put2 failure ignored; the
     * reply arrives in refresh.
     */
    void requestBidList() {
        MyJSONObject body = new MyJSONObject();
        try {
            body.put2("ID", curr_bid_id);
        } catch (JSONException e) {
        }
        userApi.requestServer("202", this, body, 202);
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            // Result 100 with "is_success" 0 is what YihuoDetailsActivity.onActivityResult treats
            // as a reason to finish as well.
            Intent intent = new Intent();
            intent.putExtra("is_success", 0);
            setResult(100, intent);
            finish();
        } else if (v == lbl_bottom) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:075500000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);

        // Fewer than two arguments means there is no reply object, so nothing is read.
        if (params.length < 2) { //若没有返回有效值
            return;
        }

        ResponseResult response = (ResponseResult) params[1];
        ResponseBasis basis = response.getBasis();
        if (basis.getState() != 200) { //错误
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }

        HashMap map = (HashMap) response.getResult();

        // The state check above runs for any request code, but fields are filled only for 202.
        if (Integer.parseInt(params[0].toString()) == 202) {

            HashMap baseEntity = (HashMap) map.get("entity");
            txt_bid_no.setText(baseEntity.get("serial_no").toString());
            txt_bid_name.setText(baseEntity.get("name").toString());
            // Unlike the detail screen, the place is read from "area", not "city", and is shown
            // without a prefix.
            txt_bid_area.setText(baseEntity.get("area").toString());
            txt_project_num.setText(baseEntity.get("num").toString() + baseEntity.get("unit").toString());
            txt_bid_date.setText(baseEntity.get("deadline").toString().substring(0, 10));


            // The over mark and grey button are set unconditionally, whatever the deadline.
            iv_over.setVisibility(View.VISIBLE);
            txt_btn_bid.setBackground(getResources().getDrawable(R.drawable.shape_corner_down_gray));


            lbl_des1.setText("--暂无--");
            lbl_des2.setText("--暂无--");

            // Each 202 reply appends one empty map, so the list grows by one row per reply.
            items.add(new HashMap());
            mAdapter.notifyDataSetChanged();
        }
    }

}
