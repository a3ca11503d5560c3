package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK (com.umeng.message), a small replacement written for this app:
 * the answer to PushAgent.register.
 */
public interface IUmengRegisterCallback {

	void onSuccess(String deviceToken);

	void onFailure(String code, String message);
}
