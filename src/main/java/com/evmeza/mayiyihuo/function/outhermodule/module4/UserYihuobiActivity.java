/*
 * Shows the user's available and frozen balances and their sum, with a toggle that masks all three
 * figures. initView first fills the figures from a cached copy of the id "304" reply if one
 * exists, then requests fresh data under the same id. The base class later hands the reply to
 * refresh, which redraws the figures and overwrites the cache, so the next visit starts from the
 * latest values. The show/hide flag is read from shared preferences on start and written back in
 * onDestroy, so the choice carries over between visits. Two buttons switch every open MainActivity
 * to another tab and close this screen.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeza.mayiyihuo.MainActivity;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.AutoFitTextView;

import java.math.BigDecimal;
import java.util.HashMap;

public class UserYihuobiActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_back, iv_display_total;
    RelativeLayout rl_bid_record, rl_convert_record,rl_trade_record;
    AutoFitTextView txt_total;
    TextView lbl_money_freeze, lbl_money_usable;
    Button btn_toubiao, btn_huanfang;
    /**
     * True means the real amounts are drawn and false means they are masked; setDisplayTotalStyle
     * reads it on every redraw.
     */
    boolean isDisplayTotal;
    /**
     * Last parsed amounts, kept so that a visibility toggle can redraw without a new request.
     */
    double currentAvailable, currentFreeze;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_yihuobi);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        img_back = (ImageView) findViewById(R.id.img_back);
        iv_display_total = (ImageView) findViewById(R.id.iv_display_total);
        rl_bid_record = (RelativeLayout) findViewById(R.id.rl_bid_record);
        rl_convert_record = (RelativeLayout) findViewById(R.id.rl_convert_record);
        rl_trade_record=(RelativeLayout) findViewById(R.id.rl_trade_record);
        txt_total = (AutoFitTextView) findViewById(R.id.txt_total);
        lbl_money_freeze = (TextView) findViewById(R.id.lbl_money_freeze);
        lbl_money_usable = (TextView) findViewById(R.id.lbl_money_usable);
        btn_toubiao = (Button) findViewById(R.id.btn_toubiao);
        btn_huanfang = (Button) findViewById(R.id.btn_huanfang);
        img_back.setOnClickListener(this);
        iv_display_total.setOnClickListener(this);
        rl_bid_record.setOnClickListener(this);
        rl_convert_record.setOnClickListener(this);
        rl_trade_record.setOnClickListener(this);
        btn_toubiao.setOnClickListener(this);
        btn_huanfang.setOnClickListener(this);
        // Defaults to true, so on a first visit, with nothing saved yet, the amounts are visible.
        isDisplayTotal = getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("is_hidden_total", true);

        // The cached map lets figures appear before the network reply; a null or empty cache
        // leaves the labels at their layout text until refresh runs.
        HashMap userYihuobi = (HashMap) FileUtils.getDataFromCache(app, "304");
        if (userYihuobi != null && userYihuobi.size() > 0) {
            initMoney(userYihuobi);
        }
        // The reply comes back through refresh with 304 as its first parameter.
        new UserAPI().requestServer("304", UserYihuobiActivity.this, new MyJSONObject(), 304);
    }

    /**
     * Both keys must be present with numeric text: a missing key makes toString throw a
     * NullPointerException and non-numeric text makes parseDouble throw. Passing false redraws
     * with the current flag and does not toggle it.
     */
    void initMoney(HashMap map) {
        currentAvailable = Double.parseDouble(map.get("available_amount").toString());
        currentFreeze = Double.parseDouble(map.get("ex_change_freeze_amount").toString());
        setDisplayTotalStyle(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is saved only here, so a toggle is kept once the activity is destroyed rather
        // than on each click.
        getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("is_hidden_total", isDisplayTotal).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
        } else if (v == iv_display_total) {
            setDisplayTotalStyle(true);
        } else if (v == rl_bid_record) {
            startActivity(new Intent(UserYihuobiActivity.this, UserBidRecordActivity.class));
        }else if (v==rl_convert_record){
            startActivity(new Intent(UserYihuobiActivity.this, UserConvertRecordActivity.class));
        }else if (v==rl_trade_record){
            startActivity(new Intent(UserYihuobiActivity.this, UserTradeRecordActivity.class));
        } else if (v == btn_toubiao) {
            // Every tracked activity is checked, so each MainActivity instance is told to show the
            // module2 view; this screen then finishes.
            for (int i = 0; i < app.getAllActivity().size(); i++) {
                Activity activity = app.getAllActivity().get(i);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeUI(R.id.module2);
                }
            }
            finish();
        } else if (v == btn_huanfang) {
            // Same pattern as the other button, but switching to the module3 view.
            for (int i = 0; i < app.getAllActivity().size(); i++) {
                Activity activity = app.getAllActivity().get(i);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeUI(R.id.module3);
                }
            }
            finish();
        }
    }

    /**
     * When isClick is true the flag is flipped before drawing, and when false the screen is
     * redrawn with the current flag, as after new data. Example: flag true, one tap sets it false
     * and all three labels become "*****" with the invisible icon.
     */
    void setDisplayTotalStyle(boolean isClick) {
        if (isClick) {
            isDisplayTotal = !isDisplayTotal;
        }
        if (isDisplayTotal) {//让显示
            // Summed and shown as decimals: 12.1 + 0.2 shows "12.3", and 10000000.0 shows
            // "10000000".
            txt_total.setText(BigDecimal.valueOf(currentFreeze).add(BigDecimal.valueOf(currentAvailable)).toPlainString());
            lbl_money_freeze.setText(BigDecimal.valueOf(currentFreeze).toPlainString());
            lbl_money_usable.setText(BigDecimal.valueOf(currentAvailable).toPlainString());
            iv_display_total.setImageDrawable(getResources().getDrawable(R.drawable.icon_yihuobi_visible));

        } else {//让隐藏
            txt_total.setText("*****");
            lbl_money_freeze.setText("*****");
            lbl_money_usable.setText("*****");
            iv_display_total.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible));
        }
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // Fewer than two parameters means there is no API id and result to read.
        if (params.length < 2) {
            return;
        }
        int api_id = Integer.parseInt(params[0].toString());
        ResponseResult rr = (ResponseResult) params[1];
        ResponseBasis basis = rr.getBasis();
        // Any state other than 200 shows the server message and leaves the figures and the cache
        // as they were.
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(UserYihuobiActivity.this, basis.getMsg());
            return;
        }
        // Only id 304 is handled; a successful reply for any other id does nothing here.
        if (api_id == 304) {
            HashMap data = (HashMap) rr.getResult();
            initMoney(data);
            // The map is cached only after initMoney has parsed it, so a reply that fails to parse
            // is not stored.
            FileUtils.saveDataToCache(app, "304", data);
        }
    }
}
