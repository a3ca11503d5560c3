/*
 * Shows a detail page for the current item in a WebView and lets the page's JavaScript switch the
 * hosting activity back to its first tab. The host must be a ConvertHourseDetailActivity, since
 * initView reads its curr_convert_id to build the URL and JsObject calls its to_tab. The WebView
 * gets DOM storage, an app cache in a private directory and JavaScript, keeps every followed link
 * inside itself and hides itself on any load error. refresh only reacts to failed responses, with
 * a toast.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.MyWebView;

import java.util.HashMap;

public class ConvertHourseInfoFragment extends BaseFragment implements View.OnClickListener{
    private Context context;
    /**
     * Last segment of the loaded page path; it is read once in initView, so it must be set before
     * the view is created to take effect.
     */
    public int type_info=1;
    private MyWebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=SApplication.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view=inflater.inflate(R.layout.activity_convert_hourse_info,container,false);
        initView(view);
        return view;
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        mWebView = (MyWebView)view.findViewById(R.id.form_web);

        mWebView.setWillNotCacheDrawing(true);
        WebSettings settings=mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // The app cache needs a directory to write to; this is an app-private folder named
        // "cache".
        String cacheDir =getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cacheDir);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        // The server sees the stock WebView agent string with ";newver=1" appended.
        String ua = settings.getUserAgentString() + ";newver=1";
        settings.setUserAgentString(ua);
        // Registered before loadUrl so page scripts can reach request_android from the first load
        // on.
        mWebView.addJavascriptInterface(new JsObject(), "request_android");

        // The cast throws ClassCastException under any other activity; the path ends in
        // /<curr_convert_id>/<type_info>.html, so id 42 with type_info 1 gives /42/1.html.
        mWebView.loadUrl("http://mob.shop.example/app/PDetail/"+((ConvertHourseDetailActivity)getActivity()).curr_convert_id+"/"+type_info+".html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);

                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // The view is hidden for any error, and nothing in this class makes it visible
                // again.
                mWebView.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // The response is expected in params[1]; calls with fewer than two parameters are ignored.
        if(params.length<2)return;
        ResponseResult resp = (ResponseResult) params[1];

        ResponseBasis responseBasis = resp.getBasis();
        if (responseBasis.getState() == 200) {
            HashMap resultMap= (HashMap) resp.getResult();

        }else{
            ToastMaster.showMiddleToast(getActivity(),responseBasis.getMsg());
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * Methods on this object are called by page JavaScript on a WebView background thread, not the
     * UI thread.
     */
    public class JsObject {

        @JavascriptInterface
        public void to_hourse_type() {
            // Looked up at call time, so it uses whatever activity hosts the fragment when the
            // script runs.
            final ConvertHourseDetailActivity detailActy=((ConvertHourseDetailActivity) getActivity());
            // Tab switching touches views, so it is posted to the UI thread rather than run on the
            // JavaScript thread.
            detailActy.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailActy.to_tab(0);
                }
            });

        }

    }

}
