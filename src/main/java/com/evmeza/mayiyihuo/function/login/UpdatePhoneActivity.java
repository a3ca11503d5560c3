/*
 * Lets the signed-in user change the account phone number in two steps: request a verification
 * code for a new number, then submit that number with the code. Taps go through onClick, which
 * checks the number and hands a JSON body to UserAPI.requestServer together with a numeric request
 * code. The reply comes back through refresh, which switches on that same code. A successful
 * change shows a confirmation dialog whose confirm button closes the screen.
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
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.ToastUtil;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
    Button btn_register;
    EditText txt_account,txt_verify;
    ImageView img_clear_phone;
    TextView send_verify;

    /**
     * Used for both requests; each call passes this activity and the numeric code that refresh
     * later switches on.
     */
    UserAPI userApi = new UserAPI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("更换手机号");
        displayRight(false);

        txt_account = (EditText)findViewById(R.id.txt_account);
        txt_verify = (EditText)findViewById(R.id.txt_verify);
        send_verify = (TextView)findViewById(R.id.txt_send_verify);
        btn_register = (Button) findViewById(R.id.btn_register);
        img_clear_phone = (ImageView)findViewById(R.id.img_clear_phone);
        title_left.setOnClickListener(this);
        send_verify.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        img_clear_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == title_left) {
            finish();
        } else if (view == btn_register) {
            // Only the number is validated before submitting; the code field is sent as typed,
            // even when empty, and a rejection shows up as a non-200 state in refresh.
            if (!StringUtils.isPhoneNum(txt_account.getText().toString())) {
                ToastMaster.showMiddleToast(this, R.string.error_phoneno);
                return;
            }
            MyJSONObject bd = new MyJSONObject();
            try {
                bd.put("Captcha", txt_verify.getText().toString());
                bd.put("Mobile", txt_account.getText().toString());
                userApi.requestServer("104", UpdatePhoneActivity.this, bd, 104);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(view == img_clear_phone){
            txt_account.setText("");
        }else if(view == send_verify){
            String tele = txt_account.getText().toString();
            // The code request also needs a valid number, so an empty or malformed field stops
            // here before any request is sent or the countdown starts.
            if (!StringUtils.isPhoneNum(tele)) {
                ToastUtil.toastInfo(UpdatePhoneActivity.this,"请先输入手机号码");
                return;
            }
            JSONObject bd = new JSONObject();
            try {
                bd.put("Mobile",tele);
                bd.put("Type","5");
                userApi.requestServer("110", UpdatePhoneActivity.this, bd, 110);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The countdown starts as soon as the request is issued, without waiting for its
            // reply, and is built on send_verify with a 60000 ms total and a 1000 ms step.
            CountDownTimerUtils cdt = new CountDownTimerUtils(send_verify, 60000, 1000);
            cdt.start();
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // params[0] carries the request code and, for 104, params[1] carries the ResponseResult;
        // the case values match the last argument given to requestServer in onClick.
        int ResultObjCode = Integer.parseInt(params[0].toString());
        switch (ResultObjCode) {
            // Nothing is done with the code-request reply; the countdown was already started in
            // onClick.
            case 110: {

            }
            break;
            case 104: {
                ResponseResult result = (ResponseResult) params[1];
                ResponseBasis basis = result.getBasis();
                // Any state other than 200 counts as failure and shows the server's message,
                // leaving the screen open so the user can retry.
                if (basis.getState() != 200) {
                    ToastMaster.showMiddleToast(this,basis.getMsg());
                } else {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.app_tip))
                            .setContentText("恭喜，您已修改成功")
                            .setConfirmText(getResources().getString(R.string.sure))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    UpdatePhoneActivity.this.finish();
                                }
                            })
                            .show();
                }
            }
            break;
        }
    }
}
