/*
 * Email binding screen. It shows the current email as verified when the logged-in user already has
 * one, and otherwise takes an email address and a code. "111" asks the server to send a code to
 * the email address; "105" submits the email and the code. refresh ignores the 111 reply. On a
 * successful 105 reply it marks app.loginUser as email-verified, stores the address, updates the
 * description text, and shows a dialog whose confirm closes the screen.
 */
package com.evmeza.mayiyihuo.function.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.ToastUtil;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEmailActivity extends BaseActivity implements View.OnClickListener {
    EditText txt_account, txt_verify;// 邮箱，验证码
    ImageView img_clear_phone;// 邮箱清空
    Button btn_register;// 提交按钮
    TextView txt_send_email, txt_email_des, txt_email_des2;
    UserAPI u;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);
        u = new UserAPI();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("邮箱验证");
        displayRight(false);

        txt_account = (EditText) findViewById(R.id.txt_account);
        txt_verify = (EditText) findViewById(R.id.txt_verify);
        txt_send_email = (TextView) findViewById(R.id.txt_send_email);

        txt_email_des = (TextView) findViewById(R.id.txt_email_des);
        txt_email_des2 = (TextView) findViewById(R.id.txt_email_des2);
        btn_register = (Button) findViewById(R.id.btn_register);
        img_clear_phone = (ImageView) findViewById(R.id.img_clear_phone);

        // Only the verified case changes the default layout text: it shows the address and hides
        // the second description line.
        if (app.loginUser.is_email_auth()) {
            txt_email_des.setText("邮箱(" + app.loginUser.getEmail() + ")" + "已验证");
            txt_email_des2.setVisibility(View.GONE);
        }

        title_left.setOnClickListener(this);
        txt_send_email.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        img_clear_phone.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        } else if (v == btn_register) {
            // Only the email format is checked. The code field can be empty and is sent as it is.
            if (!StringUtils.isMail(txt_account.getText().toString())) {
                ToastUtil.toastInfo(UpdateEmailActivity.this, "请先输入邮箱");
                return;
            }
            MyJSONObject l = new MyJSONObject();
            try {
                l.put("Captcha", txt_verify.getText().toString());
                l.put("Email", txt_account.getText().toString());

                u.requestServer("105", this, l, 105);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == img_clear_phone) {
            txt_account.setText("");
        } else if (v == txt_send_email) {
            // Unlike the SMS button on the register screen, this text has no countdown, so each
            // tap with a valid address issues another 111 request.
            if (!StringUtils.isMail(txt_account.getText().toString())) {
                ToastUtil.toastInfo(UpdateEmailActivity.this, "请先输入邮箱");
                return;
            }
            JSONObject l = new JSONObject();
            try {
                l.put("Email", txt_account.getText().toString());
                u.requestServer("111", this, l, 111);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refresh(Object... objs) {
        super.refresh(objs);
        // objs[0] must be a numeric request code, or parseInt throws NumberFormatException.
        int code = Integer.parseInt(objs[0].toString());
        switch (code) {
            // Whether the code was sent or refused, no message is shown.
            case 111:
                break;
            case 105: {
                ResponseResult r = (ResponseResult) objs[1];
                ResponseBasis b = r.getBasis();

                // A failed bind shows the server's message and leaves the screen open for another
                // try.
                if (b.getState() != 200) {

                    ToastMaster.showMiddleToast(UpdateEmailActivity.this, b.getMsg());

                } else {

                    // The stored email is read from the input field when the reply arrives. The
                    // app-wide user object is updated in place, so other screens see the change.
                    app.loginUser.setIs_email_auth(true);
                    app.loginUser.setEmail(txt_account.getText().toString());
                    // Repeats initView's verified display so the screen shows the new state behind
                    // the dialog.
                    if (app.loginUser.is_email_auth()) {
                        txt_email_des.setText("邮箱(" + app.loginUser.getEmail() + ")" + "已验证");
                        txt_email_des2.setVisibility(View.GONE);
                    }

                    // Confirming dismisses the dialog and finishes the activity, ending the flow
                    // only after the user acknowledges.
                    new SweetAlertDialog(UpdateEmailActivity.this,
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.app_tip))
                            .setContentText("恭喜，邮箱已绑定成功！")
                            .setConfirmText(getResources().getString(R.string.sure))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    UpdateEmailActivity.this.finish();

                                }
                            }).show();
                }
                break;
            }
        }

    }


}
