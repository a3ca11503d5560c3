/*
 * FragmentActivity counterpart of BaseActivity without the title bar. It keeps itself in
 * app.allActivity from onCreate to onDestroy and forwards onResponse arguments unchanged to
 * refresh.
 */
package com.evmeza.mayiyihuo.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evmeza.mayiyihuo.SApplication;

/**
 * 含 Fragment 页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements BaseResponse {

	public SApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SApplication) getApplication();
		app.allActivity.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.allActivity.remove(this);
	}

	public void refresh(Object... params) {
	}

	@Override
	public void onResponse(Object... args) {
		// The same array is passed on, so refresh sees the request code at params[0].
		refresh(args);
	}
}
