/*
 * Counts down on a TextView. Each tick disables it and shows the seconds left, and onFinish
 * restores the text it had when the timer was built and enables it again. Set the normal text
 * before constructing, then call start().
 */
package com.evmeza.mayiyihuo.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复原文字并可再次点击
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView textView;
    private final CharSequence originalText;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds up: 59,400 ms left shows 60, and 1,200 ms shows 2.
        textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新发送");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
        textView.setEnabled(true);
    }
}
