/*
 * Lets a signed-in user change the password. The old password, the new one and its confirmation
 * are checked locally, then sent to UserAPI as request 103. The reply arrives in refresh. On
 * success the saved token is cleared both in the "user_info" preferences and on the in-memory
 * login user, each tracked MainActivity is switched to module4, and this screen closes.
 */
package com.evmeza.mayiyihuo.function.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmeza.mayiyihuo.MainActivity;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;

import org.json.JSONException;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    Button btn_register;
    EditText txt_password,txt_password_old,txt_password_confirm;

    UserAPI userApi = new UserAPI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("修改密码");
        displayRight(false);

        txt_password_old = (EditText)findViewById(R.id.txt_pwd_old);
        txt_password_confirm = (EditText)findViewById(R.id.txt_password_confirm);
        txt_password = (EditText)findViewById(R.id.txt_password);
        // The button found by id btn_login is this screen's submit button, held in the field
        // btn_register.
        btn_register = (Button) findViewById(R.id.btn_login);
        title_left.setOnClickListener(this);
        btn_register.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        if (view == title_left) {
            finish();
        } else if (view == btn_register) {
            // The old and new passwords must both pass the same format check; the confirmation
            // only has to equal the new password, so it is not checked on its own.
            if (!StringUtils.isPassword(txt_password_old.getText().toString())) {
                ToastMaster.showMiddleToast(this, R.string.error_password);
                return;
            }
            if (!StringUtils.isPassword(txt_password.getText().toString())) {
                ToastMaster.showMiddleToast(this, R.string.error_password);
                return;
            }
            if (!txt_password.getText().toString().equals(txt_password_confirm.getText().toString())) {
                ToastMaster.showMiddleToast(this,R.string.login_pasword_diff);
                return;
            }
            MyJSONObject bd = new MyJSONObject();
            try {
                // NPsw holds the new password and Psw the old one.
                bd.put2("NPsw",txt_password.getText().toString());
                bd.put2("Psw",txt_password_old.getText().toString());
                userApi.requestServer("103", UpdatePwdActivity.this, bd, 103);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //是否显示密码
    void txt_display_pwd(EditText editText){
        // Toggles between a hidden and a visible password. Any other input type is switched to
        // hidden. Either way, the cursor is put back at the end of the text.
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setSelection(editText.getText().length());
        }else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // The case values match the code passed last to requestServer; only 103 is acted on.
        int ResultObjCode = Integer.parseInt(params[0].toString());
        switch (ResultObjCode) {
            case 110: {

            }
            break;
            case 103: {
                ResponseResult result = (ResponseResult) params[1];
                ResponseBasis basis = result.getBasis();
                if (basis.getState() != 200) {
                    ToastMaster.showMiddleToast(this,basis.getMsg());
                } else {
                    // The token is emptied in storage and in memory before the tab switch, so the
                    // session no longer holds a token once the password has changed; commit writes
                    // synchronously, so the empty value is saved before the loop below runs.
                    SharedPreferences pref = app.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("token","");//保存token
                    editor.commit();
                    app.loginUser.setToken("");

                    // The loop scans every tracked activity rather than stopping at the first
                    // match, so each MainActivity found is switched to module4 before this screen
                    // finishes.
                    for (int i=0;i< app.getAllActivity().size();i++){
                        Activity ac = app.getAllActivity().get(i);
                        if(ac instanceof MainActivity){
                            ((MainActivity)ac).changeUI(R.id.module4);
                        }
                    }
                    finish();
                }
            }
            break;
        }
    }
}
