package com.evmeza.mayiyihuo.function.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.function.outhermodule.module4.FeedbackActivity;

/**
 * 设置标签页：与设置页同一布局，没有返回按钮。
 */
public class SettingIndex extends BaseFragment implements View.OnClickListener {
    View rl_set_feedback, rl_set_logout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("设置");
        view.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.title_right).setVisibility(View.GONE);
        rl_set_feedback = view.findViewById(R.id.rl_set_feedback);
        rl_set_logout = view.findViewById(R.id.rl_set_logout);
        rl_set_logout.setVisibility(app.loginUser.isLogined() ? View.VISIBLE : View.GONE);
        rl_set_feedback.setOnClickListener(this);
        rl_set_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rl_set_feedback) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (v == rl_set_logout) {
            SettingActivity.logout(app);
            rl_set_logout.setVisibility(View.GONE);
        }
    }
}
