package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK (com.umeng.message), a small replacement written for this app.
 * There is no push service here: register answers with a device token made on the device (a
 * random UUID, kept in preferences so the device keeps its token across starts).
 */
public class PushAgent {

	private static final String PREFS = "push_agent";
	private static final String KEY_TOKEN = "device_token";
	private static PushAgent instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/** Answers on the main thread, after the caller's current work, as a registration would. */
	public void register(final IUmengRegisterCallback callback) {
		final String token = deviceToken();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token);
			}
		});
	}

	private String deviceToken() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
