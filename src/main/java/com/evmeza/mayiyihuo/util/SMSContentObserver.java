package com.evmeza.mayiyihuo.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱：收到新短信时取出其中的 6 位验证码，以 what = MSG_SMS_CODE、obj = 验证码 发给 handler
 */
public class SMSContentObserver extends ContentObserver {

    public static final int MSG_SMS_CODE = 0x5301;
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private final Context context;
    private final Handler handler;

    public SMSContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try (Cursor cursor = context.getContentResolver().query(SMS_INBOX,
                new String[]{"body"}, null, null, "date desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    handler.obtainMessage(MSG_SMS_CODE, matcher.group()).sendToTarget();
                }
            }
        } catch (RuntimeException e) {
            // 没有读短信权限或没有短信提供者
            Log.e("SMSContentObserver", "read sms", e);
        }
    }
}
