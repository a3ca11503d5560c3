/*
 * Subclasses ContentObserver with only the Handler constructor, so every change callback keeps
 * ContentObserver's default behaviour.
 */
package com.evmeza.mayiyihuo.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 短信收件箱的监听者。RegisterActivity 只声明了这个类型的字段，没有地方创建或注册它。
 */
public class SMSContentObserver extends ContentObserver {

    public SMSContentObserver(Handler handler) {
        super(handler);
    }
}
