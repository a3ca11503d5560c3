/*
 * Screen where the user types feedback and submits it to the server as request 310 through
 * UserAPI. A click on the submit button trims the text and rejects an empty entry with a toast.
 * Otherwise it wraps the text as the Content field and sends it. The response comes back through
 * refresh, which shows the server's message and clears the box on success.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	private EditText input_et;
	private Button submit_btn;
	private InputMethodManager inputMethodManager;

	UserAPI userApi=new UserAPI();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_feedback);
		// Looked up once so that onTouchEvent can hide the keyboard without fetching the service
		// on every touch.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initView();
		initListener();
	}
	
	@Override
	public void initView() {
		super.initView();
		input_et = (EditText)findViewById(R.id.input_et);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		setTitle("意见反馈");
		displayRight(true);
	}
	
	@Override
	public void initListener(){
		super.initListener();
		// All three views share onClick, which switches on the view id. Only the ids title_left
		// and submit_btn have cases; any other id falls to default and does nothing.
		button_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the keyboard, unless the window's soft input
		// mode is exactly STATE_HIDDEN.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.submit_btn:
			String content = input_et.getText().toString().trim();
			if(content.length()==0){
				ToastMaster.showMiddleToast(this, "请输入内容");
				return;
			}
			
			MyJSONObject requestObj = new MyJSONObject();
			try {
				requestObj.put2("Content",content);
			} catch (JSONException e) {
			}
			// The string "310" and the number 310 travel together; refresh matches on the number,
			// which arrives as param[0].
			userApi.requestServer("310", this, requestObj, 310);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		
		int requestId = Integer.parseInt(param[0].toString());
		if (requestId == 310) {
			ResponseResult resp = (ResponseResult) param[1];
			ResponseBasis basis = resp.getBasis();
			ToastMaster.showMiddleToast(this, basis.getMsg());
			// The message is shown whatever the state. Only state 200 clears the input, so after a
			// failure the text stays for another try.
			if (basis.getState() == 200) {
				input_et.setText("");
			}
		}
	}

	
}
