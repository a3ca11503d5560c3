package com.evmeza.mayiyihuo.common;

/**
 * 网络请求回调：UserAPI 在主线程以 onResponse(请求码, 结果) 回调调用者
 */
public interface BaseResponse {
	void onResponse(Object... args);
}
