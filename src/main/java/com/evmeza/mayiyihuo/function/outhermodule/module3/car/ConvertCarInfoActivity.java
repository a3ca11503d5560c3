/*
 * Shows one car's exchange detail page in a WebView and walks the user through exchanging it for
 * coins. On start, request 314 fetches the car's photos, which are grouped and flattened into one
 * URL list plus per-category sections. A photo tap in the page calls JsObject, which hands the
 * index to a Handler that opens the image browser. The convert button sends request 304 to refresh
 * the coin balance. Its reply leads to toStartConvertCar, which either warns about the balance or
 * opens DialogInputWindow, whose callbacks send a verification code (110) and submit the captcha
 * (311). All replies come back through refresh, keyed by request code.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.HourseImageItem;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter.UILImagePagerAdapter;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogInputWindow;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertCarActivity;
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.MyWebView;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.simple.imagebrowser.ImageBrowser;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 换车申请详情页
 */
public class ConvertCarInfoActivity extends BaseActivity implements View.OnClickListener, DialogInputWindow.DialogOperationListener {
    UserAPI userApi;
    private MyWebView mWebView;


    /**
     * Taken from the "car_id" extra in initView; a missing extra leaves 0, which is still used in
     * the page address and in requests 314 and 311.
     */
    int car_id=0;
    private Button btn_convert_car;

    public ConvertCarInfoActivity(){
        userApi=new UserAPI();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_car_info);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("换车");
        displayRight(false);
        // ConvertCarListAdapter puts this extra when a row is tapped.
        car_id=getIntent().getIntExtra("car_id", 0);

        mWebView=(MyWebView)this.findViewById(R.id.form_web);
        btn_convert_car=(Button)findViewById(R.id.btn_convert_car);

        mWebView.setWillNotCacheDrawing(true);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setSupportZoom(false);

        webSetting.setUserAgentString(webSetting.getUserAgentString() + ";newver=1");
        // The page's script reaches JsObject under the name "request_android"; registering it
        // before loadUrl makes it available to the first page load.
        mWebView.addJavascriptInterface(new JsObject(),
                "request_android");
        mWebView.loadUrl("http://mob.carexchange.example/app/CarDetail/"+car_id+".html");
        // Every link the page follows is loaded back into this same WebView rather than handed to
        // another app, because true tells the WebView the URL was handled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // On a load error the whole page area is hidden, leaving only the rest of the
                // layout, such as the convert button.
                mWebView.setVisibility(View.GONE);
            }
        });
        title_left.setOnClickListener(this);
        btn_convert_car.setOnClickListener(this);

        MyJSONObject params = new MyJSONObject();
        try {
            params.put2("Id",car_id);
        } catch (JSONException e) {
        }
        // The photo list comes back through refresh under code 314 and feeds hourseImgLogic; photo
        // taps before that reply arrives are ignored by the Handler.
        userApi.requestServer("314", this, params, 314);

    }

    @Override
    public void onClick(View v) {
        // Leaving through the title bar returns result code 100 with is_success 0 to the caller.
        if(v==title_left){
            Intent intent =new Intent();
            intent.putExtra("is_success",0);
            setResult(100, intent);
            finish();
        }else if(v==btn_convert_car){
            // Request 304 takes no parameters; its reply carries available_amount, which refresh
            // stores as the current balance before deciding what to show.
            userApi.requestServer("304", this, new MyJSONObject(), 304);
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // The response object is at index 1, so a call with fewer than two values has nothing to
        // read and returns early.
        if (params.length < 2) {
            return;
        }
        ResponseResult result = (ResponseResult) params[1];
        ResponseBasis basis = result.getBasis();
        // Any state other than 200 shows the server message, and none of the cases below run.
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        switch (Integer.parseInt(params[0].toString())){
            case 304:
                HashMap resultMap= (HashMap) result.getResult();
                // The stored balance is overwritten before toStartConvertCar compares it with the
                // car's price, so that check uses the value just fetched.
                app.loginUser.setCoin_balance(Integer.parseInt(resultMap.get("available_amount").toString()));
                toStartConvertCar();

                break;
            case 314:
                hourseImgLogic((List) result.getResult());
                break;
            case 110:
                ToastMaster.showMiddleToast(this, basis.getMsg());
                break;
            case 311:
                // Request 311 succeeded; confirming the dialog opens UserConvertCarActivity, while
                // cancelling only closes it.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("恭喜，您已申请成功！")
                        .setContentText("您的兑换申请已提交，您可以在个人中心查看兑换记录")
                        .setCancelText(getResources().getString(R.string.pickerview_cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmText(getResources().getString(R.string.sure))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                Intent intent=new Intent(ConvertCarInfoActivity.this,UserConvertCarActivity.class);
                                ConvertCarInfoActivity.this.startActivity(intent);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }

    }
    /**
     * Compares the car's price from the "coin_count" extra with the balance; only a price strictly
     * above the balance is refused. For example, a price of 500 with a balance of 500 opens the
     * input dialog, but a balance of 499 shows the warning. A missing extra counts as 0.
     */
    void toStartConvertCar(){
        if(getIntent().getIntExtra("coin_count",0)>app.loginUser.getCoin_balance()) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("易货币不足，无法购买")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }else{
            // This activity is the dialog's delegate, so its buttons call back into sendVerify and
            // onOperationClick below.
            DialogInputWindow dialog = new DialogInputWindow(this, R.style.ActionSheetDialogStyle,0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDelegate(this);
            dialog.show();
        }

    }

    @Override
    public void onDisplay(int position) {

    }

    @Override
    public void onOperationClick(TextView textView) {
        // Sends the typed captcha together with car_id as request 311; a success reply shows the
        // confirmation dialog in refresh.
        MyJSONObject params=new MyJSONObject();
        try {
            params.put("Captcha",textView.getText().toString());
            params.put("Id",car_id);

            userApi.requestServer("311",this,params,311);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendVerify(TextView textView) {
        // Asks for a verification code for the logged-in user's mobile; the reply (110) just shows
        // the server message.
        JSONObject params=new JSONObject();
        try {
            params.put("Mobile",app.loginUser.getMobile());
            params.put("Type","25");
            userApi.requestServer("110",this,params,110);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts a 60-second countdown on the button, ticking each second; it starts even if
        // building the request failed.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(textView, 60000L, 1000L);
        countDownTimerUtils.start();

    }



    /**
     * Methods here run when the page's script calls them, on a thread that is not the UI thread,
     * so work is passed to the Handler instead of touching views directly.
     */
    public class JsObject {
        @JavascriptInterface
        public void to_car_type(int i) {
            toBroserImgByWebview(i);

        }

    }
    /**
     * Maps the four photo type keys to their display labels; it is filled on the first
     * hourseImgLogic call and reused afterwards.
     */
    HashMap<String,String> imgTypeLists=new HashMap<String,String>();
     public List<String> allImgToBrowser;
    public List<HourseImageItem> browserImgSections;
    /**
     * Groups the photo maps from request 314 by their "type" value, then passes the groups on to
     * be flattened; a null or empty list leaves the gallery unloaded.
     */
    void hourseImgLogic(List<HashMap> list) {
        if(list==null)
            return;
        if(list.size()<1)
            return;

        if(imgTypeLists.size()==0){
            imgTypeLists.put("Car_Interior","内饰");
            imgTypeLists.put("Car_Appearance","外观");
            imgTypeLists.put("Car_Space","空间图");
            imgTypeLists.put("Car_OtherDetails","其它细节");
        }

        HashMap<String,List<HashMap>> result=new HashMap<String,List<HashMap>>();


        for (int i=0;i<list.size();i++){
            HashMap photo=list.get(i);
            List<HashMap> typePhotos=result.get(photo.get("type"));
            if(typePhotos==null){
                typePhotos=new ArrayList<HashMap>();
                result.put(photo.get("type").toString(), typePhotos);
            }
            typePhotos.add(photo);
        }
        //处理数据
        hourseImgLogic2(result);

    }
    /**
     * Walks the four types in a fixed order (appearance, interior, space, other details),
     * appending each photo's "url" to allImgToBrowser. It also adds one section per type holding
     * its label, its start index in the flat list and its count. Example: 3 appearance, 2
     * interior, 0 space and 1 other give sections starting at 0, 3, 5 and 5, with six URLs in all.
     * Types outside these four are grouped but not shown.
     */
    void hourseImgLogic2(HashMap<String, List<HashMap>> result){
        String types[]=new String[]{"Car_Appearance","Car_Interior","Car_Space","Car_OtherDetails"};
        int num = 0;
        for (int i = 0; i < types.length; i++) {
            String type=types[i];
            List<HashMap> typePhotos=result.get(type);


            // Both lists are created together on first use, so browserImgSections is non-null
            // whenever allImgToBrowser is.
            if (allImgToBrowser == null) {
                allImgToBrowser = new ArrayList<String>();
                browserImgSections=new ArrayList<HourseImageItem>();
            }


            // A type with no photos still gets a section, with count 0, so the section list always
            // has four entries per call.
            int size = typePhotos == null ? 0 : typePhotos.size();

            browserImgSections.add(new HourseImageItem(imgTypeLists.get(type),num,size));

            for (int j = 0; j < size; j++) {
                HashMap photo=typePhotos.get(j);
                allImgToBrowser.add(photo.get("url").toString());
            }
            num+=size;
        }
    }

    void toBroserImgByWebview(int i){
        // The index arrives on the script bridge's thread; wrapping it in a Message moves the work
        // onto the thread that created the Handler.
        Message msg=new Message();
        msg.obj=i;
        hander.sendMessage(msg);
    }

    /**
     * The Handler is built while the activity is constructed, which happens on the main thread, so
     * handleMessage can create and show UI.
     */
    Handler hander=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(allImgToBrowser==null)
                return false;
            UILImagePagerAdapter imgAdapter=new UILImagePagerAdapter(ConvertCarInfoActivity.this,allImgToBrowser);//初始化图片浏览框架
            // The index from the page is used as a position in the flat URL list built by
            // hourseImgLogic2.
            int currIndex = Integer.parseInt(message.obj.toString());
            showImageBrowser(imgAdapter,currIndex);

            return false;
        }
    });

    /**
     * 显示图片浏览器
     * @param imgApapter
     * @param currIndex
     */
    private void showImageBrowser(ImageAdapter imgApapter,int currIndex) {
        ImageBrowser mImageBrowser = new ImageBrowser(this);//图片浏览
        mImageBrowser.setImageAdapter(imgApapter);
        mImageBrowser.setTapDismiss(true);
        // The sections let the browser label which category the current index falls into.
        mImageBrowser.setBrowserBottomIndexs(browserImgSections,currIndex);
        mImageBrowser.show();
    }
}
