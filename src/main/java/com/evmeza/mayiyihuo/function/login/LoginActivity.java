/*
 * Login screen that checks the phone number and password on the device, then sends the login name
 * and a SHA1 hash of the password as UserAPI request "100". The reply is handled in refresh. On
 * server state 200 it stores the user fields in app, runs the optional app.loginedBlock hook, and
 * finishes with result code 100 and is_success=1. Leaving through the title back button or the
 * Back key also returns result code 100, but with is_success=0. The screen also toggles password
 * masking and opens RegisterActivity in either register or find-password mode.
 */
package com.evmeza.mayiyihuo.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.myyh_sign.ParameterUtils;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>类描述：</b>登录页<br>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText txt_account, txt_password;// 账号，密码
    ImageView img_display_pwd, img_clear_phone;// 密码 显示/隐藏按钮，账号清空
    Button btn_login;// 登录按钮，
    TextView txt_findpwd, txt_register;// 找回密码，注册账号
    /**
     * Used only to hash the password before it is sent.
     */
    ParameterUtils parameterUtils = new ParameterUtils();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.login));
        displayRight(false);

        txt_account = (EditText) findViewById(R.id.txt_account);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_findpwd = (TextView) findViewById(R.id.txt_forget_pwd);
        txt_register = (TextView) findViewById(R.id.txt_register);
        btn_login = (Button) findViewById(R.id.btn_login);
        img_clear_phone = (ImageView) findViewById(R.id.img_clear_phone);
        img_display_pwd = (ImageView) findViewById(R.id.img_display_pwd);

        title_left.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        txt_findpwd.setOnClickListener(this);
        txt_register.setOnClickListener(this);
        img_clear_phone.setOnClickListener(this);
        img_display_pwd.setOnClickListener(this);

        // Fills in the last known mobile number when it has at least two characters. A null or
        // one-character value leaves the field empty.
        if(app.loginUser.getMobile()!=null&&app.loginUser.getMobile().length()>1){
            txt_account.setText(app.loginUser.getMobile());
        }


        // The caller sets isShowMsg=1 when the session expired or the account logged in on another
        // phone, and this shows that warning. A missing extra defaults to 0, so no dialog appears.
        int isShowMsg = getIntent().getIntExtra("isShowMsg",0);
        if(isShowMsg == 1){
            new SweetAlertDialog(LoginActivity.this,
                    SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("账号状态过期或在其他手机登录，请重新登录")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).show();

        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and success both use result code 100, so callers must read is_success to tell
        // them apart (0 here, 1 after a successful login).
        if (v ==title_left){
            Intent intent = new Intent();
            intent.putExtra("is_success",0);
            setResult(100,intent);
            finish();
        }else if (v == btn_login) {
            // Checks run in this order: phone format, then empty password, then password format.
            // The first failure shows a toast and returns, and no request is sent.
            if (!StringUtils.isPhoneNum(txt_account.getText().toString())) {
                ToastMaster.showMiddleToast(LoginActivity.this,
                        R.string.login_account_hint);
                return;
            } else if (StringUtils.isNull(txt_password.getText()
                    .toString())) {
                ToastMaster.showMiddleToast(LoginActivity.this,
                        R.string.login_pasword_hint);
                return;
            } else if (!StringUtils.isPassword(txt_password.getText()
                    .toString())) {
                ToastMaster.showMiddleToast(LoginActivity.this,
                        R.string.error_password);
                return;
            }

            UserAPI u = new UserAPI();
            JSONObject l = new JSONObject();
            try {
                l.put("LoginName", txt_account.getText().toString());
                // The server receives the output of ConvertTo32BitSHA1, not the typed password.
                l.put("Password", parameterUtils.ConvertTo32BitSHA1(txt_password.getText().toString()));
                // refresh below does not check the request code, so it treats any reply with at
                // least two values as the login reply.
                u.requestServer("100", this, l, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (v == img_clear_phone) {
            txt_account.setText("");
        } else if (v == img_display_pwd) {
            // The masked state is the exact value TEXT|PASSWORD. The visible type is set without
            // TYPE_CLASS_TEXT, so it never equals that value, and the next tap goes to the else
            // branch and masks again. Each branch moves the cursor back to the end of the text.
            if (txt_password.getInputType() == (InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                txt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                txt_password.setSelection(txt_password.getText().length());
                img_display_pwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible_red));
            } else {
                txt_password.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                txt_password.setSelection(txt_password.getText().length());
                img_display_pwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible_red));
            }
        } else if (v==txt_findpwd){
            // The "find" extra switches RegisterActivity into password-recovery mode. Without it
            // the screen registers a new account.
            Intent in = new Intent(LoginActivity.this,RegisterActivity.class);
            in.putExtra("find_or_register","find");
            startActivity(in);
        }else if (v==txt_register){
            Intent in = new Intent(LoginActivity.this,RegisterActivity.class);
            startActivity(in);
        }
    }

    @Override
    public void refresh(Object... objs) {
        super.refresh(objs);
        // With fewer than two values there is no ResponseResult to read, so the call is ignored.
        if (objs.length < 2) {
            return;
        }
        ResponseResult r = (ResponseResult) objs[1];

        ResponseBasis b = r.getBasis();

        // Only state 200 counts as success. Any other state shows the server's message and keeps
        // the screen open.
        if (b.getState() != 200) {

            ToastMaster.showMiddleToast(LoginActivity.this, b.getMsg());

        } else {
            // The result is cast to a HashMap of user fields, and fillUserData copies them into
            // the app-wide login user.
            HashMap h = (HashMap) r.getResult();
            app.fillUserData(h);

            // This optional hook lets code that sent the user to log in continue once login
            // succeeds.
            if (app.loginedBlock != null) {
                app.loginedBlock.onLogined();
            }

            Intent intent = new Intent();
            intent.putExtra("is_success",1);
            setResult(100,intent);

            finish();


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the title button's handler, so it sets the same is_success=0
        // result instead of finishing with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onClick(title_left);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
