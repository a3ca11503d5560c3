/*
 * Sends app requests to the server and delivers every outcome on the main thread. requestServer
 * wraps the caller's data as {"Global": ParameterUtils global params, "Data": data}. It POSTs this
 * JSON on a new thread to /bms/api/app/<method> on the host of SApplication.serviceURL and parses
 * the reply into ResponseResult with the shared Jackson mapper. Any failure becomes errorResult,
 * and a body state of 401 first opens LoginActivity. The optional progress dialog is dismissed
 * before caller.onResponse(code, result) runs. getServiceUrl instead GETs serviceURL itself and
 * hands back the raw body with code 1.
 */
package com.evmeza.mayiyihuo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseResponse;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.dialog.CustomProgressDialog;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.util.myyh_sign.ParameterUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务端通讯：请求在后台线程发送，结果在主线程以 caller.onResponse(请求码, ResponseResult) 回调
 */
public class UserAPI {

    private static final String TAG = "UserAPI";
    private static final String NET_ERROR = "网络异常，请稍后重试";
    /**
     * Body state used for transport, JSON or parse failures, so callers still receive a normal
     * result carrying NET_ERROR as its message.
     */
    private static final int STATE_NET_ERROR = -1;
    /**
     * Compared with the state inside the response body, not with the HTTP status.
     */
    private static final int STATE_TOKEN_INVALID = 401;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Bound to the main looper, so every callback below runs on the UI thread, where views can be
     * touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once and shared by all request threads; unknown properties are ignored so extra server
     * fields do not fail the parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Same as the five-argument form, with the progress dialog shown.
     */
    public void requestServer(String method, BaseResponse caller, JSONObject data, int code) {
        requestServer(method, caller, data, code, true);
    }

    /**
     * @param showDialog true 时在调用者的页面上显示 CustomProgressDialog，直到结果返回
     */
    public void requestServer(final String method, final BaseResponse caller, JSONObject data,
                              final int code, boolean showDialog) {
        final Activity activity = activityOf(caller);
        CustomProgressDialog dialog = null;
        // A dialog is made only for an Activity caller or for a Fragment with a host activity, so
        // whenever progressDialog is non-null, activity is non-null too.
        if (showDialog && activity != null && !activity.isFinishing()) {
            dialog = CustomProgressDialog.createDialog(activity);
            dialog.show();
        }
        final CustomProgressDialog progressDialog = dialog;

        // Built on the calling thread; if building fails, requestBody stays null and the worker
        // skips the network and reports errorResult.
        String body = null;
        try {
            JSONObject request = new JSONObject();
            request.put("Global", new JSONObject(new ParameterUtils().getGloabParams()));
            request.put("Data", data);
            body = request.toString();
        } catch (JSONException e) {
            Log.e(TAG, "request " + method, e);
        }
        final String requestBody = body;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseResult result = null;
                if (requestBody != null) {
                    try {
                        result = post(method, requestBody);
                    } catch (Exception e) {
                        Log.e(TAG, "request " + method, e);
                    }
                }
                // Also covers replies without a basis, so answer.getBasis() is never null when the
                // callback reads its state.
                if (result == null || result.getBasis() == null) {
                    result = errorResult();
                }
                final ResponseResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss is skipped once the activity is destroyed, when the dialog's
                        // window is already gone.
                        if (progressDialog != null && progressDialog.isShowing()
                                && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Login opens before the callback, and the caller still gets the 401
                        // result so it can show its message.
                        if (answer.getBasis().getState() == STATE_TOKEN_INVALID) {
                            openLogin(activity);
                        }
                        caller.onResponse(code, answer);
                    }
                });
            }
        }, "UserAPI-" + method).start();
    }

    /**
     * 获取服务地址：结果原样以 caller.onResponse(1, 返回内容) 回调，失败时内容为 null
     */
    public void getServiceUrl(final BaseResponse caller) {
        // Read on the calling thread, so the worker uses the address that was current when the
        // call was made.
        final String serviceUrl = SApplication.serviceURL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setRequestMethod("GET");
                    InputStream in = conn.getInputStream();
                    try {
                        body = readAll(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // Only IOException is caught, which includes a malformed URL; body then stays
                    // null and the caller receives null.
                    Log.e(TAG, "getServiceUrl", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        caller.onResponse(1, answer);
                    }
                });
            }
        }, "UserAPI-serviceUrl").start();
    }

    private ResponseResult post(String method, String requestBody) throws IOException {
        URL service = new URL(SApplication.serviceURL);
        // Keeps only the protocol, host and port of serviceURL; a missing port stays -1, which
        // means the protocol's default. Example: method "301" posts to /bms/api/app/301.
        URL url = new URL(service.getProtocol(), service.getHost(), service.getPort(),
                "/bms/api/app/" + method);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] bytes = requestBody.getBytes("UTF-8");
            // Sends the body with a fixed Content-Length instead of buffering it. This must be set
            // before getOutputStream, and it counts UTF-8 bytes, not characters.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // For an HTTP error status, HttpURLConnection throws IOException here, which
            // requestServer turns into errorResult.
            InputStream in = conn.getInputStream();
            try {
                return mapper.readValue(in, ResponseResult.class);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Collects all bytes before decoding, so a UTF-8 character split across two 4096-byte reads is
     * still decoded whole.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), "UTF-8");
    }

    private static ResponseResult errorResult() {
        ResponseBasis basis = new ResponseBasis();
        basis.setState(STATE_NET_ERROR);
        basis.setSign("");
        basis.setMsg(NET_ERROR);
        ResponseResult result = new ResponseResult();
        result.setBasis(basis);
        return result;
    }

    /**
     * Other caller types, or a Fragment not attached to an activity, give null: no dialog is
     * shown, and login opens from the application context.
     */
    private static Activity activityOf(BaseResponse caller) {
        if (caller instanceof Activity) {
            return (Activity) caller;
        }
        if (caller instanceof Fragment) {
            return ((Fragment) caller).getActivity();
        }
        return null;
    }

    /**
     * 登录状态失效（401）：打开登录页并提示重新登录
     */
    private static void openLogin(Activity activity) {
        Context context = activity;
        // Falls back to the application when there is no live activity to start from.
        if (context == null || activity.isFinishing()) {
            context = SApplication.getInstance();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isShowMsg", 1);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
