/*
 * Login-screen activity template: it shows the login layout and title, can warn on start that the
 * session ended, and handles server replies. The isShowMsg intent extra decides whether the
 * warning dialog appears. Pressing the left title view returns result code 100 with is_success set
 * to 0 and closes the screen. Replies arrive through refresh, where the second argument is the
 * ResponseResult; a State of 200 yields the result map, and any other State shows Msg in a toast.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import java.util.HashMap;

public class DemoCopyActivity extends BaseActivity implements View.OnClickListener
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void initView()
    {
        super.initView();
        setTitle(getResources().getString(R.string.login));
        title_left.setOnClickListener(this);
        // A caller passes isShowMsg=1 to show the dialog saying the account expired or was signed
        // in on another phone; a missing extra defaults to 0, so no dialog shows.
        int isShowMsg = getIntent().getIntExtra("isShowMsg", 0);
        if (isShowMsg == 1)
        {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("账号状态过期或在其他手机登录，请重新登录")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog)
                        { sDialog.dismiss(); }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == title_left)
        {
            Intent intent = new Intent();
            intent.putExtra("is_success", 0);
            // Result code 100 with is_success=0 lets the caller's onActivityResult see that the
            // user left without logging in.
            setResult(100, intent);
            finish();
        }
    }


    @Override
    public void refresh(Object... param)
    {
        super.refresh(param);
        // With fewer than two arguments there is no reply to read, so it returns early; param[1]
        // must be a ResponseResult or the cast throws ClassCastException.
        if (param.length < 2) { return; }
        ResponseResult responseResult = (ResponseResult) param[1];
        ResponseBasis responseBasis = responseResult.getBasis();
        if (responseBasis.getState() == 200)
        {

            // Jackson's LinkedHashMap for a JSON object is a HashMap, so this cast holds whenever
            // Result was a JSON object.
            HashMap map = (HashMap) responseResult.getResult();

        }
        else
        {
            ToastMaster.showMiddleToast(this, responseBasis.getMsg());
        }
    }
}
