/*
 * One screen serves both new-account registration and password recovery, chosen by the
 * find_or_register extra ("find" means recovery). The user first requests an SMS code with request
 * "110"; the type is "10" for recovery and "1" for registration, and a 60-second countdown starts
 * on the send text. The user then submits the phone, code and matching passwords, as "101" to
 * register or "102" to reset. refresh routes replies by the request code in objs[0]. State 200
 * shows a dialog whose confirm button closes the screen; any other state shows the server's
 * message. Passwords go out as typed, without the hashing LoginActivity applies.
 */
package com.evmeza.mayiyihuo.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.SMSContentObserver;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.ToastUtil;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    EditText txt_account, txt_password, txt_verify, txt_password_confirm;// 账号/手机号，密码，验证码，密码确认
    ImageView img_dis_password, img_clear_phone;// 密码显示/隐藏，账号清空
    Button btn_register;// 注册按钮
    /**
     * Created in onCreate before initView, so it exists before any click handler can use it.
     */
    UserAPI u;
    TextView send_verify, txt_register_protocol;

    SMSContentObserver mObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        u = new UserAPI();
        initView();
    }

    /**
     * Set only in initView from the intent. It decides the title, the button text, the request
     * code, the request fields and the SMS code type.
     */
    boolean is_findpwd = false;

    @Override
    public void initView() {
        super.initView();

        String findOrRegister = getIntent().getStringExtra("find_or_register");
        // Comparing against the literal also covers a missing extra (null), which gives
        // registration mode.
        if ("find".equals(findOrRegister)) {
            is_findpwd = true;
            setTitle(getResources().getString(R.string.login_find_pwd));
        } else {
            setTitle(getResources().getString(R.string.register));
        }
        displayRight(false);

        txt_account = (EditText) findViewById(R.id.txt_account);
        txt_verify = (EditText) findViewById(R.id.txt_verify);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_password_confirm = (EditText) findViewById(R.id.txt_password_confirm);
        send_verify = (TextView) findViewById(R.id.txt_send_verify);
        txt_register_protocol = (TextView) findViewById(R.id.txt_register_protocol);
        btn_register = (Button) findViewById(R.id.btn_register);
        img_clear_phone = (ImageView) findViewById(R.id.img_clear_phone);
        img_dis_password = (ImageView) findViewById(R.id.img_dis_password);
        // The button text copies the title, so this must run after setTitle above.
        btn_register.setText(title_txt.getText().toString());

        title_left.setOnClickListener(this);
        send_verify.setOnClickListener(this);
        txt_register_protocol.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        img_clear_phone.setOnClickListener(this);
        img_dis_password.setOnClickListener(this);

        // Renders the agreement notice with the protocol name in red. Tapping this text opens the
        // protocol page.
        txt_register_protocol.setText(Html.fromHtml("点击注册，表示您已同意" +
                "<font color='red' size='16'>《蚂蚁易货网络服务协议》</font>"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        } else if (v == btn_register) {
            // Checks run in this order: phone format, non-empty code, password format, then
            // confirmation equal to the password. The first failure shows a toast and returns
            // without a request.
            if (!StringUtils.isPhoneNum(txt_account.getText().toString())) {
                ToastMaster.showMiddleToast(RegisterActivity.this,
                        R.string.error_phoneno);
                return;
            } else if (StringUtils.isNull(txt_verify.getText().toString())) {
                ToastMaster.showMiddleToast(RegisterActivity.this,
                        R.string.error_verify_null);
                return;
            } else if (!StringUtils.isPassword(txt_password.getText()
                    .toString())) {
                ToastMaster.showMiddleToast(RegisterActivity.this,
                        R.string.error_password);
                return;
            } else if (!txt_password.getText().toString()
                    .equals(txt_password_confirm.getText().toString())) {
                ToastMaster.showMiddleToast(RegisterActivity.this,
                        R.string.login_pasword_diff);
                return;
            }
            MyJSONObject l = new MyJSONObject();
            try {
                // The two requests use different key names. Recovery sends Mobile and Psw under
                // 102. Registration sends LoginName, Password and an empty Ip under 101. Both send
                // Captcha.
                if (is_findpwd) {
                    l.put("Captcha", txt_verify.getText().toString());
                    l.put("Mobile", txt_account.getText().toString());
                    l.put("Psw", txt_password.getText().toString());
                    u.requestServer("102", this, l, 102);
                } else {

                    l.put("Captcha", txt_verify.getText().toString());
                    l.put("Ip", "");
                    l.put("LoginName", txt_account.getText().toString());
                    l.put("Password", txt_password.getText().toString());
                    u.requestServer("101", this, l, 101);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (v == img_clear_phone) {
            txt_account.setText("");
        } else if (v == txt_register_protocol) {
            Intent intent = new Intent();
            // WebViewActivity receives the page to load through the "url" extra.
            intent.putExtra("url", "http://mob.shop.example/app/Protocol");
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);

        } else if (v == img_dis_password) {
            // Same toggle as on the login screen, and it only affects the first password field.
            // The confirmation field stays masked.
            if (txt_password.getInputType() == (InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                txt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                txt_password.setSelection(txt_password.getText().length());
                img_dis_password.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible_red));
            } else {
                txt_password.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                txt_password.setSelection(txt_password.getText().length());
                img_dis_password.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible_red));

            }
        } else if (v == send_verify) {
            // A valid phone number is required before a code can be requested. Otherwise a toast
            // is shown and nothing is sent.
            if (!StringUtils.isPhoneNum(txt_account.getText().toString())) {
                ToastUtil.toastInfo(RegisterActivity.this, "请先输入手机号码");
                return;
            }
            JSONObject l = new JSONObject();
            try {
                l.put("Mobile", txt_account.getText().toString());
                // Type "10" asks for a recovery code and "1" for a registration code.
                l.put("Type", is_findpwd ? "10" : "1");
                u.requestServer("110", this, l, 110);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The countdown starts as soon as the request is issued, whatever the server replies,
            // and even if building the JSON failed. It runs for 60000 ms and ticks every 1000 ms
            // on the send text.
            new CountDownTimerUtils(send_verify, 60000L, 1000L).start();


        }
    }

    @Override
    public void refresh(Object... objs) {
        super.refresh(objs);
        // objs[0] must be a numeric string, or parseInt throws. The reply to the SMS request (110)
        // matches no case and is ignored.
        int code = Integer.parseInt(objs[0].toString());
        switch (code) {
            case 101: {
                ResponseResult r = (ResponseResult) objs[1];
                final ResponseBasis b = r.getBasis();

                // A failed registration keeps the form filled so the user can correct it and
                // resubmit.
                if (b.getState() != 200) {

                    ToastMaster.showMiddleToast(RegisterActivity.this, b.getMsg());

                } else {
                    // Confirming dismisses the dialog and then closes the screen, so it returns
                    // only after the user acknowledges.
                    new SweetAlertDialog(RegisterActivity.this,
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.app_tip))
                            .setContentText("恭喜，您已注册成功")
                            .setConfirmText(getResources().getString(R.string.sure))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    RegisterActivity.this.finish();

                                }
                            }).show();
                }
                break;
            }
            // Same handling as case 101, for the password-reset reply.
            case 102: {
                ResponseResult r = (ResponseResult) objs[1];
                final ResponseBasis b = r.getBasis();

                if (b.getState() != 200) {

                    ToastMaster.showMiddleToast(RegisterActivity.this, b.getMsg());

                } else {
                    new SweetAlertDialog(RegisterActivity.this,
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.app_tip))
                            .setContentText("恭喜，您已找回密码")
                            .setConfirmText(getResources().getString(R.string.sure))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    RegisterActivity.this.finish();

                                }
                            }).show();
                }
                break;
            }

        }

    }


}
