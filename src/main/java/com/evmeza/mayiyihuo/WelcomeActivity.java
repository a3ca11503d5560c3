/*
 * Splash screen that shows the installed version name, then after a 3000 ms delay posts a message
 * to its handler, which opens the home screen and finishes itself. init reads the first-run flag
 * from the "first_pref" preferences, but either value schedules GO_HOME. onDestroy clears the
 * pending message.
 */
package com.evmeza.mayiyihuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.evmeza.mayiyihuo.common.BaseActivity;

/**
 * 程序入口activity
 *
 */
public class WelcomeActivity extends BaseActivity {
    boolean isFirstIn = false;
    // 延迟3秒
    private static final long SPLASH_DELAY_MILLIS = 3000;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome_page);
        PackageManager packageManager = getPackageManager();
        try {
            // Looks up this app's own package. If the lookup fails, the label keeps its layout
            // text and startup goes on.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.evmeza.mayiyihuo", 0);
            TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
            versionNumber.setText("Version "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        SharedPreferences preferences = getSharedPreferences(
                SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // Defaults to true when the flag has never been written.
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        // 无论是否第一次运行，均在3秒后跳转到主界面
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goStartPage();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left or rotated within the delay opens nothing; a recreated one sends its own.
        mHandler.removeCallbacksAndMessages(null);
    }

    void goHome() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing Back on the home screen does
        // not return here.
        finish();
    }

    void goStartPage() {
        startActivity(new Intent(WelcomeActivity.this, StartPageActivity.class));
        finish();
    }
}
