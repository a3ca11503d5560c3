/*
 * Collects a company name, contact person, phone and address, checks them in turn, and submits
 * them to the server as request 302. The phone box starts with the logged-in user's mobile number
 * but can be edited. refresh handles the reply. A non-200 state shows the server's message.
 * Success stores the returned user data in the app and shows a dialog whose confirm button closes
 * the screen.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import java.util.HashMap;

import org.json.JSONException;

/**
 * VIP 认证申请：公司名称、联系人、联系电话、公司地址，全部必填，提交请求 302。
 */
public class VipRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up in initView. onClick reads and trims all four on every press of btn_commit.
     */
    EditText txt_company, txt_contact, txt_phone, txt_address;
    Button btn_commit;

    UserAPI userApi = new UserAPI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_register);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("VIP认证");
        displayRight(false);
        txt_company = (EditText) findViewById(R.id.txt_company);
        txt_contact = (EditText) findViewById(R.id.txt_contact);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_address = (EditText) findViewById(R.id.txt_address);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        // Prefilled from the logged-in user. The value is still checked by isPhoneNum on submit,
        // like typed input.
        txt_phone.setText(app.loginUser.getMobile());
        title_left.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        } else if (v == btn_commit) {
            // Trimming first means input made only of spaces counts as empty in the checks below.
            String company = txt_company.getText().toString().trim();
            String contact = txt_contact.getText().toString().trim();
            String phone = txt_phone.getText().toString().trim();
            String address = txt_address.getText().toString().trim();
            // 依次检查，第一个不合格的项提示后不提交
            if (StringUtils.isNull(company)) {
                ToastMaster.showMiddleToast(this, "请输入公司名称");
                return;
            }
            if (StringUtils.isNull(contact)) {
                ToastMaster.showMiddleToast(this, "请输入联系人");
                return;
            }
            // The phone must be 1 followed by ten digits, for example "12345678901". A "+86"
            // prefix or a space inside the number fails, because trim only removes spaces at the
            // ends.
            if (!StringUtils.isPhoneNum(phone)) {
                ToastMaster.showMiddleToast(this, R.string.error_phoneno);
                return;
            }
            if (StringUtils.isNull(address)) {
                ToastMaster.showMiddleToast(this, "请输入公司地址");
                return;
            }
            // Reached only when all four checks pass, so every key carries a non-blank trimmed
            // value.
            MyJSONObject obj = new MyJSONObject();
            try {
                obj.put2("Address", address);
                obj.put2("CompanyName", company);
                obj.put2("Contacts", contact);
                obj.put2("Mobile", phone);
            } catch (JSONException e) {
            }
            // The reply reaches refresh, where 302 is the id it is matched against.
            userApi.requestServer("302", VipRegisterActivity.this, obj, 302);
        }
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // Fewer than two parameters means there is no ResponseResult, so there is nothing to
        // report.
        if (param.length < 2) {
            return;
        }
        int requestId = Integer.parseInt(param[0].toString());
        ResponseResult result = (ResponseResult) param[1];
        ResponseBasis basis = result.getBasis();
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        if (requestId == 302) {
            // The returned map goes to the app's user data before the dialog appears.
            app.fillUserData((HashMap) result.getResult());
            new SweetAlertDialog(VipRegisterActivity.this, 2)
                    .setTitleText("提交成功")
                    .setContentText("您的资料已提交，请等待审核")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The dialog is dismissed before finish, so it is not left attached to
                            // an activity that is closing.
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    }).show();
        }
    }
}
