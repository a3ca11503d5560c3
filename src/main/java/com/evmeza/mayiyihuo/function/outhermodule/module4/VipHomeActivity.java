/*
 * Shows the member certification progress screen, choosing the progress image, the message and the
 * main button label from the logged-in user's vip_auth_status. The status is read once, in
 * initView, from app.loginUser, so the screen does not change if the status changes while it is
 * open. Buttons lead to the registration form, a web page opened through WebViewActivity, and the
 * contract grid in VipHetongActivity. refresh shows the server message as a toast when the state
 * is not 200.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;

import java.util.HashMap;

public class VipHomeActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_back, img_progress;
    TextView lblDes1, lblDes2, lblDes3;
    Button btn_renzheng, btn_more, btn_look;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip_home);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        img_back = (ImageView) findViewById(R.id.img_back);
        img_progress = (ImageView) findViewById(R.id.img_progress);
        lblDes1 = (TextView) findViewById(R.id.lbl_des1);
        lblDes2 = (TextView) findViewById(R.id.lbl_des2);
        lblDes3 = (TextView) findViewById(R.id.lbl_des3);
        btn_renzheng = (Button) findViewById(R.id.btn_renzheng);
        btn_look = (Button) findViewById(R.id.btn_look);
        btn_more = (Button) findViewById(R.id.btn_more);
        img_back.setOnClickListener(this);
        btn_renzheng.setOnClickListener(this);
        btn_look.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        changeUidByVipProgress(app.loginUser.getVip_auth_status());
    }

    /**
     * Status 0 uses the first progress image, 2 the second, 3, 5 and 12 the third, 10 and 15 the
     * fourth; any other value changes nothing and leaves the layout defaults. Example: 5 takes the
     * same branch as 3, showing the third image and relabelling the button.
     */
    void changeUidByVipProgress(int vip_auth_status) {
        // Only status 0 keeps the button's layout label; the other handled states replace it.
        if (vip_auth_status == 0) {
            // Hiding lblDes1 and lblDes3 with INVISIBLE keeps their space, so lblDes2 stays in
            // place.
            lblDes1.setVisibility(View.INVISIBLE);
            lblDes3.setVisibility(View.INVISIBLE);
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu1));
            lblDes2.setText("请提交资料完成认证");
        } else if (vip_auth_status == 2) {
            lblDes1.setVisibility(View.INVISIBLE);
            lblDes3.setVisibility(View.INVISIBLE);
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu2));
            lblDes2.setText("您的资料尚未提交完，再接再厉完成认证");
            btn_renzheng.setText("继续认证");
        } else if (vip_auth_status == 3 || vip_auth_status == 5) {
            lblDes1.setVisibility(View.INVISIBLE);
            lblDes3.setVisibility(View.INVISIBLE);
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu3));
            lblDes2.setText("您的资料已经提交完成，等待审核");
            btn_renzheng.setText("修改资料");
        } else if (vip_auth_status == 12) {
            lblDes1.setVisibility(View.INVISIBLE);
            lblDes3.setVisibility(View.INVISIBLE);
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu3));
            lblDes2.setText("您的资料已提交修改审核");
            btn_renzheng.setText("修改资料");
        } else if (vip_auth_status == 15) {
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu4));
            lblDes2.setText("修改认证完成");
            btn_renzheng.setText("修改资料");
        } else if (vip_auth_status == 10) {
            img_progress.setImageDrawable(getResources().getDrawable(R.drawable.icon_jingdu4));
            btn_renzheng.setText("修改资料");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
        } else if (v == btn_renzheng) {
            startActivity(new Intent(VipHomeActivity.this, VipRegisterActivity.class));
        } else if (v == btn_more) {
            // WebViewActivity receives the page address through the "url" extra.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "http://mob.example/app/VipPrivilege");
            startActivity(intent);
        } else if (v == btn_look) {
            startActivity(new Intent(VipHomeActivity.this, VipHetongActivity.class));
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // Fewer than two parameters means there is no result to check.
        if (params.length < 2) {
            return;
        }
        ResponseResult rr = (ResponseResult) params[1];
        ResponseBasis basis = rr.getBasis();
        // A state other than 200 shows the server message and stops.
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(VipHomeActivity.this, basis.getMsg());
            return;
        }
        HashMap data = (HashMap) rr.getResult();

    }
}
