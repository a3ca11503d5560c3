/*
 * Shows the intro screen once: tapping the start button stores isFirstIn=false in the first_pref
 * preferences, then opens MainActivity and closes this page.
 */
package com.evmeza.mayiyihuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evmeza.mayiyihuo.common.BaseActivity;

/**
 * 首次启动的引导页：点击按钮后记下已看过引导（first_pref 中 isFirstIn=false），进入主界面。
 */
public class StartPageActivity extends BaseActivity implements View.OnClickListener {
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_page);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_start) {
            SharedPreferences.Editor editor = getSharedPreferences(
                    SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
            editor.putBoolean("isFirstIn", false);
            // commit writes synchronously, so the flag is stored before MainActivity starts.
            editor.commit();
            startActivity(new Intent(StartPageActivity.this, MainActivity.class));
            // Finishing removes the intro from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }
}
