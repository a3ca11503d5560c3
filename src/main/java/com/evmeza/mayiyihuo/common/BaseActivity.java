/*
 * Base page that keeps itself in app.allActivity from onCreate to onDestroy. initView finds the
 * shared title bar views, and onResponse routes network callbacks to refresh, which subclasses
 * override.
 */
package com.evmeza.mayiyihuo.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;

/**
 * 所有页面的基类：标题栏（title_bar）与网络回调
 */
public class BaseActivity extends Activity implements BaseResponse {

	public SApplication app;
	public View title_left;
	public View button_left;
	public View title_right;
	public TextView title_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SApplication) getApplication();
		// onDestroy removes it again, so the list holds only activities that are not yet
		// destroyed.
		app.allActivity.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.allActivity.remove(this);
	}

	/**
	 * 查找标题栏控件；没有标题栏的页面得到 null
	 */
	public void initView() {
		title_left = findViewById(R.id.title_left);
		// Both names point to the same view.
		button_left = title_left;
		title_right = findViewById(R.id.title_right);
		title_txt = (TextView) findViewById(R.id.tvTitle);
	}

	public void initListener() {
	}

	public void setTitle(String title) {
		if (title_txt != null) {
			title_txt.setText(title);
		}
	}

	public void displayRight(boolean display) {
		if (title_right != null) {
			title_right.setVisibility(display ? View.VISIBLE : View.GONE);
		}
	}

	public void refresh(Object... params) {
	}

	@Override
	public void onResponse(Object... args) {
		// args is already an Object[], so refresh receives the same array: params[0] is the
		// request code and params[1] is the result.
		refresh(args);
	}
}
