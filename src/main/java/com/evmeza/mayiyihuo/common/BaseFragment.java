/*
 * Base for fragments: it takes the application instance in onCreate and passes network callbacks
 * from onResponse to refresh, which subclasses override.
 */
package com.evmeza.mayiyihuo.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evmeza.mayiyihuo.SApplication;

/**
 * 各个标签页 Fragment 的基类
 */
public class BaseFragment extends Fragment implements BaseResponse {

	public SApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so app is null before the fragment has been created.
		app = SApplication.getInstance();
	}

	public void initView(View view) {
	}

	public void refresh(Object... params) {
	}

	@Override
	public void onResponse(Object... args) {
		refresh(args);
	}
}
