/*
 * Home page fragment that shows a server-fed image carousel and two shortcut tiles leading to
 * other tabs of MainActivity. initView sizes the carousel to the screen width, wires the clicks
 * and asks UserAPI for the carousel data as request 200. refresh fills two parallel lists of image
 * and link URLs and restarts the carousel. A carousel tap either switches MainActivity's tab, when
 * the link carries an app_page_name query value, or opens the link in WebViewActivity. A tile tap
 * plays a shrink and then a grow animation, and the tab switches only when the second one ends;
 * currentClickViewIndex tells both listeners which tile was tapped.
 */
package com.evmeza.mayiyihuo.function.outhermodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evmeza.mayiyihuo.MainActivity;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.module2.GlideImageLoader;
import com.evmeza.mayiyihuo.util.ScreenUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.scrollview.StretchScrollView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeIndex extends BaseFragment implements View.OnClickListener {
    private Context context;
    FrameLayout fl_banner_main;
    StretchScrollView stretch_scrollview;
    LinearLayout ll_my_yihuo,ll_my_convert;
    private ScaleAnimation sato0,sato1;
    Banner banner;//轮播图

    /**
     * 0 for the ll_my_yihuo tile and 1 for ll_my_convert. onClick sets it and both animation
     * listeners read it, so a later tap overrides an earlier one that is still animating.
     */
    int currentClickViewIndex;

    public HomeIndex() {
        // sato0 squeezes the view horizontally from full width to zero while keeping its height,
        // pivoting on the parent's centre; its duration and end listener are added only in
        // initAnimation.
        sato0 = new ScaleAnimation(1.0f, 0.0f, 1.0f,1.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    }
    /**
     * banner_urls and banner_images stay index-aligned: entry i of each comes from the same server
     * item.
     */
    List<String> banner_urls = new ArrayList<>(); //轮播图的跳转地址
    List<String> banner_images = new ArrayList<>(); //轮播图的 图片地址
    UserAPI userApi = new UserAPI();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.baseframe_index_version1, container, false);
        initView(v);
        return v;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        stretch_scrollview = (StretchScrollView)v.findViewById(R.id.stretch_scrollview);

        ll_my_yihuo = (LinearLayout)v.findViewById(R.id.ll_my_yihuo);
        ll_my_convert = (LinearLayout)v.findViewById(R.id.ll_my_convert);
        ll_my_yihuo.setOnClickListener(this);
        ll_my_convert.setOnClickListener(this);

        float banner_height_ratio=0.667f;
        float banner_main_width=ScreenUtils.getScreenWidth(getActivity());
        // Height is 0.667 of the screen width: a 1080 px wide screen gives 1080 × 0.667 = 720.36,
        // which the int cast truncates to 720 px.
        float banner_main_height = banner_main_width*banner_height_ratio;
        fl_banner_main = (FrameLayout)v.findViewById(R.id.fl_banner_main);
        // The cast requires fl_banner_main's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl_banner_main.getLayoutParams();
        lp.height = (int)banner_main_height;
        fl_banner_main.setLayoutParams(lp);

        stretch_scrollview.invalidate();

        //头部的轮播图
        banner = (Banner) v.findViewById(R.id.banner);
        banner.setBannerStyle(1);//设置banner样式
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(1500);
        banner.setIndicatorGravity(6);
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is treated as 1-based: position 1 reads banner_urls index 0.
                String link_url = banner_urls.get(position -1);
                // banner图的跳转地址，如果是app内部的，就用参数 app_page_name 作为判断标准
                String app_page_name = getValueByName(link_url,"app_page_name");
                // getValueByName returns "" when the parameter is absent, so the length test sends
                // such links to the web view. A page name other than yihuo or convert_home matches
                // neither inner branch, and the tap does nothing.
                if(app_page_name != null && app_page_name.length() >0){ // app 内部
                    if("yihuo".equals(app_page_name)){
                        ((MainActivity)getActivity()).changeUI(R.id.module2);
                    }
                    else if("convert_home".equals(app_page_name)){
                        ((MainActivity)getActivity()).changeUI(R.id.module3);
                    }
                }else{  //外部链接
                    Intent intent = new Intent();
                    intent.putExtra("url",link_url);
                    intent.setClass(getActivity(), WebViewActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        initAnimation();

        // The request body is an empty JSON object, and the carousel has no images until refresh
        // handles the reply.
        userApi.requestServer("200", this, new JSONObject(), 200);
    }


    /**
     * Returns the value of the first query item that contains name, or "" if none does. With no
     * "?", the whole string is split and scanned. Example: "list?id=3&app_page_name=yihuo" gives
     * "yihuo". The match is a substring test, so an item whose key only contains name also
     * matches.
     */
    public static String getValueByName(String url,String name) {
        int pos = url.indexOf("?");
        String[] arr = url.substring(pos + 1).split("&");

        String value = "";
        for (String item : arr) {
            if (item.contains(name)) {
                // replace removes every occurrence of name= within the matched item, not just the
                // leading one.
                value = item.replace(name+"=", "");
                break;
            }
        }

        return value;
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);

        int ResultObjCode = Integer.parseInt(params[0].toString());
        switch (ResultObjCode) {
            case 200: {
                        ResponseResult result = (ResponseResult) params[1];
                        ResponseBasis basis = result.getBasis();
                        if(basis.getState() != 200){
                            ToastMaster.showMiddleToast(getActivity(),basis.getMsg());
                        }else {

                            // Each entry is a map whose imgurl and link_url values feed the two
                            // lists at the same index.
                            List<HashMap<String,String>> result_list = (List<HashMap<String,String>> )result.getResult();

                            // Clearing first makes a repeated reply replace the carousel contents
                            // instead of appending to them, which keeps both lists aligned with
                            // the carousel positions.
                            banner_images.clear();
                            banner_urls.clear();
                            for (int i = 0; i < result_list.size(); i++) {
                                HashMap<String, String> tmp = result_list.get(i);
                                banner_images.add(tmp.get("imgurl"));
                                banner_urls.add(tmp.get("link_url"));
                            }

                            banner.setImages(banner_images);
                            banner.start();
                        }
            }
            break;
        }
    }


    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onClick(View v) {
        if(v == ll_my_yihuo){
            currentClickViewIndex = 0;
            // The index has to be set before the animation starts, because the end listeners read
            // it to pick the tile and the target tab.
            v.startAnimation(sato0);
        }else if(v == ll_my_convert){
            currentClickViewIndex = 1;
            v.startAnimation(sato0);
        }
    }


    void initAnimation() {
        // This must run before any tile tap, because sato0 has no duration or listener until then;
        // initView calls it.
        sato0.setDuration(500);
        sato0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // sato1 is rebuilt each time sato0 ends, then attached to whichever tile
                // currentClickViewIndex names.
                startAnimation2();  //设置第二个动画

                if(currentClickViewIndex == 0){
                    ll_my_yihuo.setAnimation(sato1);
                }else if(currentClickViewIndex == 1){
                    ll_my_convert.setAnimation(sato1);
                }
            }
        });
    }
    void startAnimation2() {
        sato1 = new ScaleAnimation(0.0f, 1.0f, 1.0f,1.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        sato1.setDuration(500);
        sato1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The tile's animation is cleared before changeUI. Tile 0 leads to module2 and
                // tile 1 to module3, the same targets as the carousel's yihuo and convert_home
                // pages.
                if(currentClickViewIndex == 0){
                    ll_my_yihuo.setAnimation(null);
                    ((MainActivity)getActivity()).changeUI(R.id.module2);
                }else if(currentClickViewIndex == 1){
                    ll_my_convert.setAnimation(null);
                    ((MainActivity)getActivity()).changeUI(R.id.module3);
                }
            }
        });

    }

}
