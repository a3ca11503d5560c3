/*
 * Shows a bottom action sheet whose views are created in builder(), so builder() has to run before
 * any setter or show(); until then the dialog and its views are null. Items added with
 * addSheetItem are only stored in a list. Each time show() runs, it turns that list into rows and
 * then shows the dialog. Each row closes the sheet and reports its 1-based place to its own
 * listener, while the separate bottom row only closes the sheet.
 */
package com.evmeza.mayiyihuo.view.dialogios;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: an optional grey title, one row per item and
 * a separate 取消 row. Use {@code new ActionSheetDialog(context).builder()} and chain the setters.
 * The view is built in code.
 */
public class ActionSheetDialog {

    /**
     * Each constant holds a colour string that Color.parseColor reads when the rows are built.
     * getName returns that string, not the constant's name.
     */
    public enum SheetItemColor {
        Black("#333333");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        /** {@code which} is the item's 1-based place in the sheet. */
        void onClick(int which);
    }

    private final Context context;
    /**
     * Created by builder() and used by every other method, so calls made before builder() throw
     * NullPointerException.
     */
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Rows are kept in insertion order, and a row's place in this list gives the number passed to
     * its listener.
     */
    private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(rounded(Color.WHITE));
        root.addView(sheet, matchWrap());

        txt_title = new TextView(context);
        txt_title.setTextColor(0xFF8F8F8F);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setPadding(dp(12), dp(12), dp(12), dp(12));
        txt_title.setVisibility(View.GONE);
        sheet.addView(txt_title, matchWrap());

        // Rows go into a ScrollView so a long list can scroll inside the sheet.
        ScrollView scroll = new ScrollView(context);
        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lLayout_content, matchWrap());
        sheet.addView(scroll, matchWrap());

        TextView txt_cancel = new TextView(context);
        txt_cancel.setText("取消");
        txt_cancel.setTextColor(0xFF333333);
        txt_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txt_cancel.setGravity(Gravity.CENTER);
        txt_cancel.setBackground(rounded(Color.WHITE));
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling any item listener.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelLp.topMargin = dp(8);
        // Added to root rather than to the sheet, so it stands as its own rounded card below the
        // item rows.
        root.addView(txt_cancel, cancelLp);

        // The minimum width is the full screen width, so the content stretches across the window.
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window at the bottom left with zero offsets and full width, so the sheet
            // spans the bottom edge.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        // Shown for any text, even empty. Whether the title is visible also decides whether the
        // first row gets a divider above it.
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds a row; {@code color} null draws it in the Black colour. */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        // Only stored here; the row appears at the next show().
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Rows are rebuilt before each show, so items added after an earlier show are included.
        setSheetItems();
        dialog.show();
    }

    private void setSheetItems() {
        // Clears the rows from an earlier show so that repeated calls do not duplicate them.
        lLayout_content.removeAllViews();
        boolean hasTitle = txt_title.getVisibility() == View.VISIBLE;
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Captured per row for the click handler: the third item reports 3.
            final int index = i + 1;
            final SheetItem item = sheetItemList.get(i);
            // A divider goes above every row except the first when there is no title; with a
            // title, the first row is also separated from it. Three items without a title give:
            // row, divider, row, divider, row.
            if (i > 0 || hasTitle) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            // A null colour falls back to Black.
            SheetItemColor color = item.color == null ? SheetItemColor.Black : item.color;
            textView.setTextColor(Color.parseColor(color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the sheet is already closing when
                    // the listener runs. A null listener just closes it.
                    dialog.dismiss();
                    if (item.itemClickListener != null) {
                        item.itemClickListener.onClick(index);
                    }
                }
            });
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(8));
        return d;
    }

    /**
     * Converts dp to pixels for the current density, truncated to whole pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Holds one row's text, colour and listener until show() builds the row.
     */
    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener itemClickListener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
