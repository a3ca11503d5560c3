/*
 * Shows centred toasts inflated from the my_toast layout and keeps the latest one in a single
 * static field, so each new toast first cancels the one before it. A null context falls back to
 * the application's base context. It also converts dip values to pixels for callers.
 */
package com.evmeza.mayiyihuo.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;

public class ToastMaster {

    /**
     * Shared by all show methods; only the most recently shown toast is held and can be cancelled.
     */
    private static Toast sToast;

    private ToastMaster() {

    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    public static void showMiddleToast(Context context, int srcStrResId) {
        cancelToast();
        if (context == null) {
            context = SApplication.getInstance().getBaseContext();
        }
        // Resolves the resource to text and delegates, so the short duration and the empty-text
        // rule of the String overload apply.
        ToastMaster.showMiddleToast(context, context.getString(srcStrResId));
    }

    public static void showMiddleToastLong(Context context, int srcStrResId) {
        cancelToast();
        if (context == null) {
            context = SApplication.getInstance().getBaseContext();
        }
        sToast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_toast, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.my_toast_text);
        tvMessage.setText(srcStrResId);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.setDuration(Toast.LENGTH_LONG);
        sToast.setView(view);
        sToast.show();
    }

    public static void showMiddleToast(Context context, String srcStr) {
        cancelToast();
        // Cancelling happens before this check, so an empty message still clears any toast already
        // showing.
        if (TextUtils.isEmpty(srcStr)) {
            return;
        }
        if (context == null) {
            context = SApplication.getInstance().getBaseContext();
        }
        sToast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_toast, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.my_toast_text);
        tvMessage.setText(srcStr);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.setDuration(Toast.LENGTH_SHORT);
        sToast.setView(view);

        sToast.show();
    }

    public static int dip2px(float dipValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

}
