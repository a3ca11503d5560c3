/*
 * Shows one supply listing fetched by its id: initView wires the two snap pages and the web view,
 * then sends request 202 with an "ID" taken from the launching intent. refresh handles the reply.
 * It fills the summary, material fields and image grid, and uses the deadline to decide whether
 * the bid button opens the bid form or the award notice page. It then loads the listing's page
 * into the web view. curr_bid_id and gongchengliang are set before the button handlers read them,
 * banner_images is filled before the share and image-browser clicks read it, and isWebViewAtTop
 * follows the web view's scroll position.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter.UILImagePagerAdapter;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.MyGridView;
import com.evmeza.mayiyihuo.view.MyWebView;
import com.evmeza.mayiyihuo.view.snapscrollview.McoyProductContentPage;
import com.evmeza.mayiyihuo.view.snapscrollview.McoyProductDetailInfoPage;
import com.evmeza.mayiyihuo.view.snapscrollview.McoySnapPageLayout;
import com.simple.imagebrowser.ImageBrowser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
* 以货详情
*/
public class YihuoDetailsActivity extends BaseActivity implements View.OnClickListener {

    Button btn_bid;
    MyGridView my_grid_view;
    ImageView imageView, iv_over;
    TextView txt_bid_no, txt_bid_name, txt_bid_area, txt_project_num, txt_bid_date, txt_person_num, txt_opera_share;
    TextView txt_caizhi_name, txt_caizhi_have, txt_caizhi_guige, txt_caizhi_xinghao, txt_caizhi_num, txt_caizhi_note;

    /**
     * Image URLs from the reply's "imgs" field; addAll appends, so each successful reply adds to
     * what is already here, and index 0 feeds both the header image and the share call.
     */
    List<String> banner_images = new ArrayList<String>();
    /**
     * Listing id from the "bid_id" extra, 0 when the extra is absent; it goes into the request
     * body and into every URL and intent built here.
     */
    int curr_bid_id;

    /**
     * Two-page layout: topPage is inflated from the "up" layout and bottomPage from the "down"
     * layout, both created in initView and handed over with setSnapPages.
     */
    private McoySnapPageLayout mcoySnapPageLayout = null;
    private McoyProductContentPage bottomPage = null;
    private McoyProductDetailInfoPage topPage = null;

    MyWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yihuo_detail);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("供货详情");

        displayRight(false);

        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);

        // Both page layouts are inflated without a parent and given to the snap layout as its top
        // and bottom pages.
        topPage = new McoyProductDetailInfoPage(this, getLayoutInflater().inflate(R.layout.activity_yihuo_detail_content_up, null));
        bottomPage = new McoyProductContentPage(this, getLayoutInflater().inflate(R.layout.activity_yihuo_detail_content_down, null));
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

        imageView = (ImageView) findViewById(R.id.img_photo);
        iv_over = (ImageView) findViewById(R.id.iv_over);
        txt_bid_no = (TextView) findViewById(R.id.txt_bid_no);
        txt_bid_name = (TextView) findViewById(R.id.txt_bid_name);
        txt_bid_area = (TextView) findViewById(R.id.txt_bid_area);
        txt_project_num = (TextView) findViewById(R.id.txt_project_num);
        txt_bid_date = (TextView) findViewById(R.id.txt_bid_date);
        txt_person_num = (TextView) findViewById(R.id.txt_person_num);
        txt_opera_share = (TextView) findViewById(R.id.txt_opera_share);
        btn_bid = (Button) findViewById(R.id.btn_bid);

        // The count comes from the launching intent, not from the server reply, and shows 0 when
        // the extra is absent; e.g. bid_count 3 gives "已申请3家".
        txt_person_num.setText("已申请"+getIntent().getIntExtra("bid_count",0)+"家");

        txt_caizhi_name = (TextView) findViewById(R.id.txt_caizhi_name);
        txt_caizhi_have = (TextView) findViewById(R.id.txt_caizhi_have);
        txt_caizhi_guige = (TextView) findViewById(R.id.txt_caizhi_guige);
        txt_caizhi_xinghao = (TextView) findViewById(R.id.txt_caizhi_xinghao);
        txt_caizhi_num = (TextView) findViewById(R.id.txt_caizhi_num);
        txt_caizhi_note = (TextView) findViewById(R.id.txt_caizhi_note);
        mWebView = (MyWebView) findViewById(R.id.form_web);

        title_left.setOnClickListener(this);

        curr_bid_id = getIntent().getIntExtra("bid_id", 0);

        my_grid_view = (MyGridView) findViewById(R.id.my_grid_view);


        //防止画面闪烁
        mWebView.setWillNotCacheDrawing(true);
        // JavaScript and file access are turned on, and ";newver=1" is appended to the existing
        // user agent, so pages see the default agent plus that marker.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";newver=1");
        // Every link followed inside a page is loaded again in this same web view; returning true
        // tells WebView the URL was handled here.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });


        // isWebViewAtTop becomes true only through onPageTop; reaching the end or any other scroll
        // change sets it false.
        mWebView.setOnScrollChangeListener(new MyWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                isWebViewAtTop = false;
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                isWebViewAtTop = true;
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                isWebViewAtTop = false;
            }
        });

        // A JSONException from put2 is swallowed, so the request is sent even if the id was not
        // added.
        MyJSONObject body = new MyJSONObject();
        try {
            body.put2("ID", curr_bid_id);

        } catch (JSONException e) {
        }
        // Request code 202 is what refresh compares against its first argument to recognise this
        // reply.
        userApi.requestServer("202", this, body, 202);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    UserAPI userApi = new UserAPI();

    @Override
    public void refresh(Object... objects) {
        super.refresh(objects);
        if (Integer.parseInt(objects[0].toString()) == 202) {
            ResponseResult response = (ResponseResult) objects[1];
            ResponseBasis basis = response.getBasis();
            if (basis.getState() != 200) { //错误
                ToastMaster.showMiddleToast(this, basis.getMsg());
                return;
            }

            HashMap map = (HashMap) response.getResult();
            banner_images.addAll((List<String>) map.get("imgs"));

            HashMap baseEntity = (HashMap) map.get("entity");
            // The header image is always the first URL in "imgs".
            ImageLoader.getInstance().displayImage(banner_images.get(0), imageView, SApplication.options1);

            txt_bid_no.setText("编号：" + baseEntity.get("serial_no"));
            txt_bid_name.setText(baseEntity.get("name").toString());
            txt_bid_area.setText("项目地：" + baseEntity.get("city").toString());


            // "num" must be integer text, since Integer.parseInt throws otherwise; the value is
            // kept in gongchengliang for the bid form intent.
            gongchengliang = Integer.parseInt(baseEntity.get("num").toString());
            txt_project_num.setText("工程量：" + gongchengliang + baseEntity.get("unit").toString());

            // Only the first ten characters of "deadline" are used, i.e. the yyyy-MM-dd part of a
            // yyyy-MM-dd HH:mm:ss value.
            String date_Str = baseEntity.get("deadline").toString().substring(0, 10);
            txt_bid_date.setText(date_Str + "截止");

            // The listing stays open through the last second of its deadline day in the device's
            // time zone. If parsing fails, after stays 0, and the listing counts as closed.
            String after_str = date_Str + " 23:59:59";
            long after = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = sdf.parse(after_str);
                after = d1.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Long current = System.currentTimeMillis();
            boolean isDead = after < current;
            // Closed: show the over mark, grey the button and point it at the award notice page in
            // WebViewActivity. Open: the other branch points it at the bid form, passing the id
            // and quantity.
            if (isDead) {
                iv_over.setVisibility(View.VISIBLE);
                btn_bid.setBackground(getResources().getDrawable(R.drawable.shape_corner_circel_gray));
                btn_bid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url","http://mob.example/app/BidResult/"+curr_bid_id+".html");
                        intent.setClass(YihuoDetailsActivity.this, WebViewActivity.class);
                        YihuoDetailsActivity.this.startActivity(intent);
                    }
                });
                btn_bid.setText("中标公示");
            } else {
                iv_over.setVisibility(View.GONE);
                btn_bid.setBackground(getResources().getDrawable(R.drawable.btn_press_background_red));
                btn_bid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(YihuoDetailsActivity.this, YihuoBidCommitActivity.class);
                        intent.putExtra("bid_id", curr_bid_id);
                        intent.putExtra("num", gongchengliang);

                        startActivity(intent);
                    }
                });
                btn_bid.setText("我要供货");
            }


            txt_caizhi_name.setText(baseEntity.get("name").toString());
            txt_caizhi_have.setText(baseEntity.get("material_require").toString());
            txt_caizhi_guige.setText(baseEntity.get("specset").toString());
            txt_caizhi_xinghao.setText(baseEntity.get("model").toString());
            txt_caizhi_num.setText(baseEntity.get("num").toString() + baseEntity.get("unit").toString());
            txt_caizhi_note.setText(baseEntity.get("remarks").toString());


            YihuoDetailGridViewAdp adp = new YihuoDetailGridViewAdp(this, this, banner_images);
            my_grid_view.setAdapter(adp);
            // Share reads banner_images.get(0), so it answers only once the images are here.
            txt_opera_share.setOnClickListener(this);


            // The web view shows the listing's page, built from the same id as the request.
            String url = "http://mob.example/App/BarterDetail/" + curr_bid_id + ".html";
            mWebView.loadUrl(url);

        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View v) {

        if (v == title_left) {
            finish();
        } else if (v == btn_bid) {
            Intent intent = new Intent();
            intent.setClass(this, YihuoBidCommitActivity.class);
            intent.putExtra("bid_id", curr_bid_id);
            intent.putExtra("num", gongchengliang);
            startActivity(intent);
        } else if (v instanceof ImageView) {
            ImageBrowser browser = new ImageBrowser(this);
            browser.setImageAdapter(new UILImagePagerAdapter(this, banner_images));
            browser.setTapDismiss(true);
            browser.setBrowserBottomIndexs((Integer) v.getTag());
            browser.show();
        } else if (v == txt_opera_share) {
            // The listener is set in refresh, after banner_images has been filled.
            app.showShare(null, txt_bid_area.getText().toString() + "-采购-" + txt_bid_name.getText().toString() + "，快来围观吧！", "http://mob.example/App/BarterDetailShare/"+curr_bid_id+".html", banner_images.get(0));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100 && data.getIntExtra("is_success", 0) == 0) {
            finish();
        }
    }

    /**
     * On message code 111 the web view loads a fixed page; every message is then passed to the
     * base handler.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                mWebView.loadUrl("https://wxn.qq.com/cmsid/WXN2017050402565700");
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Quantity from the reply's "num"; 0 until refresh parses it.
     */
    int gongchengliang=0;

    /**
     * Starts true and is updated only by the web view's scroll listener in initView.
     */
    public boolean isWebViewAtTop = true;
}
