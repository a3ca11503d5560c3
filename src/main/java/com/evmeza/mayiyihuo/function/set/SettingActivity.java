/*
 * Settings screen with two rows. Feedback opens FeedbackActivity. Logout is shown only to a
 * logged-in user and asks for confirmation first. Confirming runs the static logout, which clears
 * the stored and in-memory token and switches each open MainActivity to module4, and then closes
 * this screen. initView has to run before initListener, because the listeners are set on rows that
 * initView looks up.
 */
package com.evmeza.mayiyihuo.function.set;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmeza.mayiyihuo.MainActivity;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.FeedbackActivity;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

/**
 * 设置页：意见反馈、退出登录。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_set_feedback, rl_set_logout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("设置");
        displayRight(false);
        rl_set_feedback = (RelativeLayout) findViewById(R.id.rl_set_feedback);
        rl_set_logout = (RelativeLayout) findViewById(R.id.rl_set_logout);
        // 未登录时没有可退出的账号
        rl_set_logout.setVisibility(app.loginUser.isLogined() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();
        title_left.setOnClickListener(this);
        rl_set_feedback.setOnClickListener(this);
        rl_set_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        } else if (v == rl_set_feedback) {
            startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
        } else if (v == rl_set_logout) {
            // The warning dialog changes nothing until a button is pressed. Cancel only closes it
            // and keeps the session.
            new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("确定退出当前账号吗？")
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
                            // logout runs before finish, so the token is already cleared by the
                            // time this screen closes.
                            logout(app);
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * 与修改密码成功后相同：清空保存的和内存中的 token，再把打开着的 MainActivity 切到账户页
     * （账户页发现未登录会打开登录页）。
     */
    static void logout(SApplication app) {
        // The key is overwritten with an empty string rather than removed, so "token" stays in the
        // file but holds nothing.
        SharedPreferences pref = app.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", "");
        // commit writes synchronously, so the empty token is saved before any MainActivity changes
        // page below.
        editor.commit();
        app.loginUser.setToken("");

        // Checks every registered activity instead of stopping at the first match, so each open
        // MainActivity is switched.
        for (int i = 0; i < app.getAllActivity().size(); i++) {
            Activity ac = app.getAllActivity().get(i);
            if (ac instanceof MainActivity) {
                ((MainActivity) ac).changeUI(R.id.module4);
            }
        }
    }
}
