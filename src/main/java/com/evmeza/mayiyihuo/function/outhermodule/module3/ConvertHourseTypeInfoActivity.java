/*
 * Shows one house type and lets the user apply to convert it using the app's coin balance. The
 * fields come from a "pro_param" map passed in the Intent; the description and gallery images come
 * from request 210, sent on start. Pressing the convert button sends request 304, and its reply
 * updates the stored coin balance. startConvertHourse then either offers to dial support or opens
 * DialogInputWindow with this activity as delegate. Through that dialog, sendVerify requests a
 * code (110) and onOperationClick submits it (308). All replies are handled in refresh by request
 * code.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter.UILImagePagerAdapter;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoDetailGridViewAdp;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogInputWindow;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertRecordActivity;
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.MyGridView;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.simple.imagebrowser.ImageBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertHourseTypeInfoActivity extends BaseActivity implements View.OnClickListener,
        DialogInputWindow.DialogOperationListener {

    UserAPI userAPI = new UserAPI();
    MyGridView my_grid_view;
    /**
     * Gallery URLs. They are filled only by the 210 reply, so opening the browser before that
     * reply shows an empty list.
     */
    List<String> imgs = new ArrayList<>();
    ImageView img_photo, iv_over;
    TextView txt_pro_type, txt_pro_name, txt_pro_yihuobi, txt_pro_price, txt_pro_chaoxiang,
            txt_pro_area, txt_pro_des;
    HashMap pro_param;
    Button btn_convert;

    /**
     * The house-type id from the Intent, defaulting to 0. It is used for both the 210 request and
     * the 308 submission.
     */
    int hourse_type_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_hourse_type_info_v2);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("户型详情");
        displayRight(false);

        txt_pro_name = (TextView) findViewById(R.id.txt_pro_name);
        txt_pro_yihuobi = (TextView) findViewById(R.id.txt_pro_yihuobi);
        txt_pro_price = (TextView) findViewById(R.id.txt_pro_price);
        txt_pro_type = (TextView) findViewById(R.id.txt_pro_type);
        txt_pro_chaoxiang = (TextView) findViewById(R.id.txt_pro_chaoxiang);
        txt_pro_area = (TextView) findViewById(R.id.txt_pro_area);
        iv_over = (ImageView) findViewById(R.id.iv_over);
        // The whole screen depends on this extra. If it is absent, or any key read below is
        // missing, initView throws NullPointerException.
        pro_param = (HashMap) getIntent().getSerializableExtra("pro_param");

        txt_pro_name.setText(pro_param.get("name").toString());
        // coin_count must be an integer string; it is shown in 10,000 units through converToWan.
        txt_pro_yihuobi.setText(Html.fromHtml("<font color='#EC7300'>"
                + converToWan(Integer.parseInt(pro_param.get("coin_count").toString())) + "</font>"));
        txt_pro_price.setText(Html.fromHtml("<font color='#C7201A'>"
                + pro_param.get("avg_price").toString() + "元/平米</font>"));
        txt_pro_type.setText(pro_param.get("house_type").toString());
        txt_pro_chaoxiang.setText(pro_param.get("facing").toString());
        // Parsing floor_area to double makes "89" show as 89.0.
        txt_pro_area.setText(Double.parseDouble(pro_param.get("floor_area").toString()) + "平米");

        btn_convert = (Button) findViewById(R.id.btn_convert);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        txt_pro_des = (TextView) findViewById(R.id.txt_pro_des);

        ImageLoader.getInstance().displayImage(pro_param.get("url").toString(), img_photo,
                SApplication.options1);

        title_left.setOnClickListener(this);
        img_photo.setOnClickListener(this);

        // A sold-out house type gets the overlay and a gray button with no click listener, so the
        // conversion flow cannot start.
        if (Boolean.parseBoolean(pro_param.get("is_sell_out").toString())) {
            iv_over.setVisibility(View.VISIBLE);
            btn_convert.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            iv_over.setVisibility(View.GONE);
            btn_convert.setBackgroundColor(getResources().getColor(R.color.commom_red));
            btn_convert.setOnClickListener(this);
        }

        hourse_type_id = getIntent().getIntExtra("hourse_type_id", 0);
        MyJSONObject actionPatam = new MyJSONObject();
        try {
            actionPatam.put("Id", hourse_type_id);
            // Loads the description and images. The reply is handled in refresh under code 210.
            userAPI.requestServer("210", this, actionPatam, 210);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values above 9999 are divided by 10000.0 and suffixed: 25000 gives "2.5万" and 10000 gives
     * "1.0万". 9999 and below, including negatives, are shown as plain integers.
     */
    String converToWan(int param) {
        String back = "";
        if (param > 9999) {
            back += param / 10000.0 + "万";
        } else {
            back = param + "";
        }
        return back;
    }


    @Override
    public void onClick(View v) {
        // Back returns result code 100 with is_success 0 before finishing.
        if (v == title_left) {
            Intent intent = new Intent();
            intent.putExtra("is_success", 0);
            setResult(100, intent);
            finish();
        } else if (v == btn_convert) {
            // Request 304 carries no parameters. Its reply provides the current available balance
            // checked by startConvertHourse.
            userAPI.requestServer("304", this, new MyJSONObject(), 304);
        } else if (v == img_photo) {
            ImageBrowser viewer = new ImageBrowser(ConvertHourseTypeInfoActivity.this);
            viewer.setImageAdapter(new UILImagePagerAdapter(ConvertHourseTypeInfoActivity.this, imgs));
            viewer.setTapDismiss(true);
            viewer.show();
        } else if (v instanceof ImageView) {
            ImageBrowser viewer = new ImageBrowser(ConvertHourseTypeInfoActivity.this);
            viewer.setImageAdapter(new UILImagePagerAdapter(ConvertHourseTypeInfoActivity.this,
                    imgs));
            viewer.setTapDismiss(true);
            viewer.setBrowserBottomIndexs((Integer) v.getTag());
            viewer.show();
        }
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);

        if (param.length < 2) {
            return;
        }
        int method = Integer.parseInt(param[0].toString());

        ResponseResult result = (ResponseResult) param[1];
        ResponseBasis basis = result.getBasis();
        // A non-200 state only shows the message, so none of the branches below run.
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }

        if (method == 110) {
            ToastMaster.showMiddleToast(this, basis.getMsg());

        } else if (method == 308) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("恭喜，您已申请成功！")
                    .setContentText("您的兑换申请已提交，您可以在个人中心查看兑换记录")
                    .setCancelText(getResources().getString(R.string.pickerview_cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            Intent intent = new Intent(ConvertHourseTypeInfoActivity.this,
                                    UserConvertRecordActivity.class);
                            startActivity(intent);
                        }
                    }).show();

        } else if (method == 304) {
            // Stores the server's available_amount as the user's coin balance, then checks it
            // against the price.
            HashMap resultMap = (HashMap) result.getResult();
            app.loginUser.setCoin_balance(Integer.parseInt(resultMap.get("available_amount")
                    .toString()));
            startConvertHourse();
        } else if (method == 210) {
            HashMap resultMap = (HashMap) result.getResult();
            txt_pro_des.setText(((HashMap) resultMap.get("entity")).get("intro").toString());
            // Images are appended, so a second 210 reply would duplicate them.
            imgs.addAll((ArrayList) resultMap.get("imgs"));
            // The grid gets this activity as its click listener, and its image taps arrive in
            // onClick.
            my_grid_view = (MyGridView) findViewById(R.id.my_grid_view);
            my_grid_view.setAdapter(new YihuoDetailGridViewAdp(this, this, imgs));
        }
    }

    void startConvertHourse() {
        // The price is the Intent's coin_count extra, defaulting to 0, and not pro_param's
        // coin_count. Equal to the balance counts as affordable.
        if (getIntent().getIntExtra("coin_count", 0) > app.loginUser.getCoin_balance()) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("易货币不足，无法购买，是否致电客服热线0755-00000000")
                    .setCancelText("取消")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirm opens the dialer with the support number but does not
                            // dismiss this dialog.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:075500000000"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // 发起拨打电话
                        }
                    }).show();
        } else {
            // This activity is set as the delegate, so the dialog's code request and submit
            // actions call sendVerify and onOperationClick below.
            DialogInputWindow dialog = new DialogInputWindow(this, R.style.ActionSheetDialogStyle, 0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDelegate(this);
            dialog.show();
        }
    }

    @Override
    public void onDisplay(int currentPosition) {

    }

    @Override
    public void onOperationClick(TextView button) {
        MyJSONObject actionPatam = new MyJSONObject();
        try {
            // The text of the button passed in by the dialog is sent as the captcha.
            actionPatam.put("Captcha", button.getText().toString());
            actionPatam.put("Id", hourse_type_id);
            userAPI.requestServer("308", this, actionPatam, 308);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendVerify(final TextView button) {
        JSONObject actionPatam = new JSONObject();
        try {
            actionPatam.put("Mobile", app.loginUser.getMobile());
            actionPatam.put("Type", "15");
            userAPI.requestServer("110", this, actionPatam, 110);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button counts down 60 s in 1 s steps, started regardless of whether the 110 request
        // was built.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(button, 60 * 1000L, 1000L);
        countDownTimerUtils.start();
    }
}
