/*
 * Account security menu. Three rows open the phone, email and password update screens, and the
 * back button returns result code 100 with is_success set to 0. Each time the screen comes back to
 * the front, onResume checks the logged-in user's email flag and marks the email row as verified.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.login.UpdateEmailActivity;
import com.evmeza.mayiyihuo.function.login.UpdatePhoneActivity;
import com.evmeza.mayiyihuo.function.login.UpdatePwdActivity;
import com.evmeza.mayiyihuo.util.ToastMaster;

import java.util.HashMap;

/**
 * 用户 账户安全 首页 页面
 * 
 */
public class UserAccountSafeActivity extends BaseActivity implements View.OnClickListener{

	RelativeLayout rl_update_phone,rl_update_email,rl_update_pwd;
	TextView txt_email_verfy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_safe);

		initView();
	}

	
	@Override
	public void initView() {
		super.initView();
		
		setTitle(getResources().getString(R.string.account_safe));
		displayRight(false);
		
		rl_update_phone = (RelativeLayout) findViewById(R.id.rl_update_phone);
		rl_update_email = (RelativeLayout) findViewById(R.id.rl_update_email);
		rl_update_pwd = (RelativeLayout) findViewById(R.id.rl_update_pwd);
		
		txt_email_verfy=(TextView) findViewById(R.id.txt_email_verfy);
		
		// One listener serves all four views, and onClick tells them apart by object reference
		// rather than by id.
		title_left.setOnClickListener(this);
		rl_update_phone.setOnClickListener(this);
		rl_update_email.setOnClickListener(this);
		rl_update_pwd.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not just once, so the label follows the flag as it stands
		// when the user returns from an update screen. Nothing here sets the label back when the
		// flag is false.
		if(app.loginUser.is_email_auth()){
			txt_email_verfy.setText("已验证");
		}
	}


	@Override
	public void onClick(View v) {
		if (v == title_left) {
			Intent intent=new Intent();
			// The caller gets result code 100 with is_success 0 whenever the user leaves through
			// the back button.
			intent.putExtra("is_success", 0);
			setResult(100,intent);
			finish();
		}else if(v== rl_update_phone){
			startActivity(new Intent(this,UpdatePhoneActivity.class));
		}else if(v== rl_update_email){
			startActivity(new Intent(this,UpdateEmailActivity.class));
		}else if(v== rl_update_pwd){
			startActivity(new Intent(this,UpdatePwdActivity.class));
		}
	}
	

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// A response with fewer than two parameters carries no result and is ignored. A non-200
		// state shows the server message and stops.
		if (param.length < 2)
			return;
		ResponseResult resp = (ResponseResult) param[1];
		ResponseBasis basis = resp.getBasis();
		if (basis.getState() != 200) {
			ToastMaster.showMiddleToast(this, basis.getMsg());
			return;
		}
		HashMap userInfo = (HashMap) resp.getResult();
	}

}
