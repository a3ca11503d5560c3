/*
 * A supply application form that checks whether this bid was already answered, collects contact,
 * quantity, business type and a province/city/area choice, then submits it. Work starts in
 * initView, which posts MSG_LOAD_DATA to mHandler; the handler starts a thread that runs
 * initJsonData, which parses the bundled province.json into three index-aligned lists. The area
 * picker reads those lists under the same lock as the parse. Each resume either opens
 * LoginActivity or calls onLogined, which sends server task "206". The submit button sends task
 * "203", and replies to both tasks come back through refresh, keyed by task id.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.login.LoginedBlockInterface;
import com.evmeza.mayiyihuo.function.outhermodule.bean.EasyBean;
import com.evmeza.mayiyihuo.function.outhermodule.bean.GetJsonDataUtil;
import com.evmeza.mayiyihuo.function.outhermodule.bean.JsonBean;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserBidRecordActivity;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交供货申请页面.
 */
public class YihuoBidCommitActivity extends BaseActivity implements View.OnClickListener, LoginedBlockInterface {

    EditText txt_phone;
    EditText txt_contact;
    EditText txt_brand;
    EditText txt_bid_num;
    TextView txt_bid_property;
    EditText txt_address;
    TextView txt_bid_area;
    Button btn_bid;
    /**
     * useful class handle the service requests.
     **/
    UserAPI userAPI = new UserAPI();
    /**
     * Filled in initView with two entries. The property picker shows them by position, so the
     * picker's index selects the EasyBean whose label ends up in txt_bid_property.
     */
    List<EasyBean> propertyOptions = new ArrayList<EasyBean>();
    /**
     * Set only by the area picker's select callback, and sent unchanged in the 203 request, so
     * they stay null until an area has been picked.
     */
    String province;
    String city;
    String area;
    int bid_property;
    /**
     * The three lists are parallel: options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the area names of city c in province p. The three-level
     * picker relies on these matching sizes.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Message codes handled by mHandler on the thread that created it.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Created at most once, by the MSG_LOAD_DATA case, so the province data is parsed once per
     * activity instance.
     */
    private Thread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yihuo_bid_commit);
        initView();

    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.bid_page));
        displayRight(false);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_contact = (EditText) findViewById(R.id.txt_contact);
        txt_bid_property = (TextView) findViewById(R.id.txt_bid_property);
        txt_brand = (EditText) findViewById(R.id.txt_brand);
        txt_bid_num = (EditText) findViewById(R.id.txt_bid_num);
        // Prefills the quantity from the "num" extra; when the extra is absent the field shows
        // "0".
        txt_bid_num.setText(getIntent().getIntExtra("num", 0) + "");
        txt_address = (EditText) findViewById(R.id.txt_address);
        txt_bid_area = (TextView) findViewById(R.id.txt_bid_area);
        btn_bid = (Button) findViewById(R.id.btn_bid);
        txt_phone.setText(app.loginUser.getMobile());
        title_left.setOnClickListener(this);
        btn_bid.setOnClickListener(this);
        txt_bid_area.setOnClickListener(this);
        txt_bid_property.setOnClickListener(this);
        // The labels must match the strings compared in the submit branch of onClick, because that
        // comparison, not the EasyBean id, decides the Type sent to the server.
        propertyOptions.add(new EasyBean(1, "厂家", "0"));
        propertyOptions.add(new EasyBean(2, "经销商", "1"));

        //数据加载
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a logged-in user triggers a fresh 206 check each time the
        // page comes back to the front. Otherwise this activity is registered as the login
        // callback before LoginActivity opens with request code 100.
        if (!app.loginUser.isLogined()) {
            app.loginedBlock = YihuoBidCommitActivity.this;
            startActivityForResult(new Intent(this, LoginActivity.class), 100);
        } else {
            onLogined();

        }
    }

    @Override
    public void onLogined() {
        //判断是否填写过

        MyJSONObject obj = new MyJSONObject();
        try {
            // The bid id comes from the "bid_id" extra, defaulting to 0. A JSONException is
            // swallowed, so the request is sent even if the put fails.
            obj.put2("Id", getIntent().getIntExtra("bid_id", 0));

        } catch (JSONException e) {
        }
        userAPI.requestServer("206", YihuoBidCommitActivity.this, obj, 206);
        // Cleared after the request so the login flow keeps no reference to this activity.
        app.loginedBlock = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code rather than the request code. A result of 100 whose
        // "is_success" is missing or 0 closes this page, so leaving the login screen without
        // logging in also leaves the form.
        switch (resultCode) {
            case 100://登陆页面返回
                if (data.getIntExtra("is_success", 0) == 0) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The back button replies with result code 100 and is_success 0, the same shape this class
        // reads back from LoginActivity.
        if (v == title_left) {
            intent = new Intent();
            intent.putExtra("is_success", 0);
            setResult(100, intent);
            finish();
        } else if (v == txt_bid_area) {
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    province = options1Items.get(options1).getPickerViewText();
                    city = options2Items.get(options1).get(option2);
                    area = options3Items.get(options1).get(option2).get(options3);
                    txt_bid_area.setText(province + city + area);

                }

                @Override
                public void onCancelClick() {

                }
            }).setTitleText("城市选择")
                    .setTitleColor(Color.WHITE)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.WHITE)
                    .setTextColorOut(Color.parseColor("#dddddd"))
                    .setContentTextSize(20)
                    .setBgColor(Color.parseColor("#443F4B"))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setTitleBgColor(Color.GRAY)
                    .setCancelColor(Color.WHITE)
                    .setSubmitColor(Color.WHITE)
                    .setOutSideCancelable(true)
                    .build();

            // Takes the same lock as the synchronized initJsonData. A tap during parsing waits
            // until all three lists are complete, and the reads happen after initJsonData has
            // replaced options1Items.
            synchronized (this) {
                pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
            }

            pvOptions.show();
        } else if (v == txt_bid_property) {
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    bid_property = (int) propertyOptions.get(options1).getId();
                    txt_bid_property.setText(propertyOptions.get(options1).getName());
                }

                @Override
                public void onCancelClick() {

                }
            }).setTitleText("经营属性")
                    .setTitleColor(Color.WHITE)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.WHITE)
                    .setTextColorOut(Color.parseColor("#dddddd"))
                    .setContentTextSize(20)
                    .setBgColor(Color.parseColor("#443F4B"))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setTitleBgColor(Color.GRAY)
                    .setCancelColor(Color.WHITE)
                    .setSubmitColor(Color.WHITE)
                    .setOutSideCancelable(true)
                    .build();

            pvOptions.setPicker(propertyOptions);//单级选择器
            pvOptions.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                }
            };
            pvOptions.show();
        } else if (v == btn_bid) {
            // check phone
            if (!StringUtils.isPhoneNum(txt_phone.getText().toString())) {
                ToastMaster.showMiddleToast(this,
                        R.string.error_phoneno);
                return;
            }
            // Address and brand are not checked and may be sent empty.
            if (txt_contact.getText().toString().trim().length() == 0
                    || txt_bid_num.getText().toString().trim().length() == 0
                    || txt_bid_area.getText().toString().trim().length() == 0) {
                ToastMaster.showMiddleToast(this, R.string.tip_input_info);
                return;
            }
            if (!StringUtils.isNumeric(txt_bid_num.getText().toString())) {
                ToastMaster.showMiddleToast(this, "供货量不正确");
                return;
            }
            int bid_type = 0;

            // Maps the shown label to the server Type: "厂家" gives 1 and "经销商" gives 5. If no type
            // was picked, the value stays 0 and is rejected below.
            if (txt_bid_property.getText().toString().equals("厂家")) {
                bid_type = 1;
            } else if (txt_bid_property.getText().toString().equals("经销商")) {
                bid_type = 5;
            }
            if (bid_type == 0) {
                ToastMaster.showMiddleToast(this, "请选择经营类型");
                return;
            }
            MyJSONObject obj = new MyJSONObject();
            try {
                obj.put2("Address", txt_address.getText().toString());
                obj.put2("Area", area);
                obj.put2("BID", getIntent().getIntExtra("bid_id", 0));
                obj.put2("BrandName", txt_brand.getText().toString());
                obj.put2("City", city);
                obj.put2("Contacts", txt_contact.getText().toString());
                obj.put2("Mobile", txt_phone.getText().toString());
                obj.put2("Province", province);
                obj.put2("Supply", txt_bid_num.getText().toString());
                obj.put2("Type", bid_type);
            } catch (JSONException e) {
            }

            // Task id 203 identifies this submission when its reply reaches refresh.
            userAPI.requestServer("203", YihuoBidCommitActivity.this, obj, 203);
        }
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // Expects param[0] to be the task id and param[1] a ResponseResult. Shorter calls are
        // ignored. Any state other than 200 shows the server message and stops, whichever task it
        // was.
        if (param.length < 2) {
            return;
        }
        ResponseResult result = (ResponseResult) param[1];
        ResponseBasis basis = result.getBasis();
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        int nTaskId = Integer.parseInt(param[0].toString());
        if (nTaskId == 206) {
            // Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
            // other result, including null text, is treated as already submitted: the dialog's
            // confirm closes the page.
            if (Boolean.parseBoolean(result.getResult().toString()) == false) {
                new SweetAlertDialog(YihuoBidCommitActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getResources().getString(R.string.app_tip))
                        .setContentText("您已经提交过这个供货需求，不能重复提交")
                        .setConfirmText(getResources().getString(R.string.sure))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                                sweetAlertDialog.dismiss();

                            }
                        }).show();
            }

        } else if (nTaskId == 203) {

            // Success dialog for 203. Cancel just closes the form, and "查看" opens
            // UserBidRecordActivity and then closes the form.
            new SweetAlertDialog(YihuoBidCommitActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("恭喜，供货申请已提交")
                    .setCancelText(getResources().getString(R.string.pickerview_cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    })
                    .setConfirmText("查看")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            Intent intent = new Intent(YihuoBidCommitActivity.this, UserBidRecordActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();


        }
    }

    /**
     * Runs on the worker thread started for MSG_LOAD_DATA. It holds the activity's lock until the
     * lists are whole, so the area picker, which takes the same lock, never gets them part filled.
     */
    private synchronized void initJsonData() {//解析数据
        //用于解析json数据
        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         */
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        String JsonData = getJsonDataUtil.getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // An empty placeholder gives every city at least one area, so area index 0
                    // always exists for the picker and the three levels stay the same length.
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
        // Sent while the lock is still held, after all three lists are filled.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Turns the JSON array text into JsonBean objects one element at a time with Gson. On any
     * exception, including a non-object element for which optJSONObject returns null, it posts
     * MSG_LOAD_FAILED and returns the beans parsed so far. initJsonData then builds from that
     * shorter list and still posts MSG_LOAD_SUCCESS.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }


    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //写子线程中的操作,解析省市区数据
            initJsonData();
        }
    };
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity, and messages sent from the worker are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Guards against a second parse. initJsonData appends to options2Items and
                    // options3Items without clearing them, so running it twice would add duplicate
                    // city and area lists.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(runnable);
                        thread.start();//子线程中解析省市区数据
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    mHandler.removeCallbacks(runnable);//移除Runnable对象
                    break;
                case MSG_LOAD_FAILED:
                    // No action on failure; the area picker then shows whatever provinces were
                    // parsed.
                    break;
            }
        }
    };
}
