/*
 * Edits the logged-in user's nickname, sex, birthday and region, and saves them with request 301.
 * initView loads the current values from app.loginUser into both the fields and the text views. It
 * also parses province.json into three index-aligned picker lists. The sex picker, date dialog and
 * region picker each update one field and its text view. Saving sends every field, changed or not,
 * through UserAPI. refresh, reached through BaseActivity.onResponse, updates app.loginUser and
 * closes the page on state 200, and shows the server message otherwise.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.bean.EasyBean;
import com.evmeza.mayiyihuo.function.outhermodule.bean.GetJsonDataUtil;
import com.evmeza.mayiyihuo.function.outhermodule.bean.JsonBean;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.util.myyh_sign.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 编辑个人资料：昵称、性别、生日、所在地区，提交请求 301。
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    EditText txt_nickname;
    TextView txt_sex, txt_birth, txt_area;
    Button btn_save;

    UserAPI userApi = new UserAPI();
    // 性别：1 男，2 女，0 未设置
    List<EasyBean> sexItems = new ArrayList<EasyBean>();
    /**
     * These are the values sent on save; they are seeded from app.loginUser and changed only by
     * the pickers.
     */
    int sex;
    String birth;
    String province;
    String city;
    String area;
    /**
     * Province level of the region picker; options2Items and options3Items follow it index by
     * index.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("个人资料");
        displayRight(false);
        txt_nickname = (EditText) findViewById(R.id.txt_nickname);
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_birth = (TextView) findViewById(R.id.txt_birth);
        txt_area = (TextView) findViewById(R.id.txt_area);
        btn_save = (Button) findViewById(R.id.btn_save);
        title_left.setOnClickListener(this);
        txt_sex.setOnClickListener(this);
        txt_birth.setOnClickListener(this);
        txt_area.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        sexItems.add(new EasyBean(1, "男", "1"));
        sexItems.add(new EasyBean(2, "女", "2"));

        // 先显示当前资料，未修改的项按原值提交
        sex = app.loginUser.getSex();
        birth = app.loginUser.getBirth();
        province = app.loginUser.getProvince();
        city = app.loginUser.getCity();
        area = app.loginUser.getArea();
        txt_nickname.setText(app.loginUser.getNickName());
        // Places the cursor after the existing nickname.
        txt_nickname.setSelection(txt_nickname.getText().length());
        txt_sex.setText(sexName(sex));
        txt_birth.setText(birth);
        txt_area.setText(province + city + area);

        // province.json 只有几个省份，直接在主线程解析
        initJsonData();
    }

    /**
     * Looks up the label by id; 0 or any unknown code gives "", so an unset sex shows as empty
     * text.
     */
    String sexName(int sex) {
        for (EasyBean bean : sexItems) {
            if (bean.getId() == sex) {
                return bean.getName();
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        } else if (v == txt_sex) {
            OptionsPickerView pvOptions = buildPicker(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 is the row index: row 0 is id 1 (男), and row 1 is id 2 (女).
                    sex = (int) sexItems.get(options1).getId();
                    txt_sex.setText(sexItems.get(options1).getName());
                }

                @Override
                public void onCancelClick() {

                }
            }, "性别");
            pvOptions.setPicker(sexItems);//单级选择器
            pvOptions.show();
        } else if (v == txt_birth) {
            // 默认选中当前生日（yyyy-MM-dd），没有或格式不对时选中 1990-01-01
            int year = 1990, month = 0, day = 1;
            // Example: "1995-7-3" or "1995-07-03 00:00:00" split on dash or space gives year 1995,
            // month 6 (DatePicker months start at 0) and day 3.
            if (birth != null && birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                String[] parts = birth.split("[- ]");
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]) - 1;
                day = Integer.parseInt(parts[2]);
            }
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Adds back the month offset and pads the values: 1995, 6, 3 becomes
                    // 1995-07-03.
                    birth = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    txt_birth.setText(birth);
                }
            }, year, month, day);
            // Dates after today cannot be chosen.
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        } else if (v == txt_area) {
            OptionsPickerView pvOptions = buildPicker(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    province = options1Items.get(options1).getPickerViewText();
                    // Because the lists are aligned by index, the three picker positions index
                    // options1Items, options2Items and options3Items directly; a city without
                    // areas yields area "".
                    city = options2Items.get(options1).get(option2);
                    area = options3Items.get(options1).get(option2).get(options3);
                    txt_area.setText(province + city + area);
                }

                @Override
                public void onCancelClick() {

                }
            }, "城市选择");
            pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
            pvOptions.show();
        } else if (v == btn_save) {
            String nickName = txt_nickname.getText().toString().trim();
            // Nickname is the only required field; the others are sent as they are.
            if (StringUtils.isNull(nickName)) {
                ToastMaster.showMiddleToast(this, "请输入昵称");
                return;
            }
            MyJSONObject obj = new MyJSONObject();
            try {
                // Each name appears only once, so checkName in put2 never throws here.
                obj.put2("Area", area);
                obj.put2("Birth", birth);
                obj.put2("City", city);
                obj.put2("NickName", nickName);
                obj.put2("Province", province);
                obj.put2("Sex", sex);
            } catch (JSONException e) {
            }
            // Shows the progress dialog; the result comes back through onResponse to refresh with
            // code 301.
            userApi.requestServer("301", UserInfoEditActivity.this, obj, 301);
        }
    }

    /**
     * Shared look of both option pickers; a tap outside closes the picker without a selection.
     */
    private OptionsPickerView buildPicker(OptionsPickerView.OnOptionsSelectListener listener, String title) {
        return new OptionsPickerView.Builder(this, listener).setTitleText(title)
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
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // Expects params[0] to be the request code and params[1] the ResponseResult, as UserAPI
        // sends them.
        if (param.length < 2) {
            return;
        }
        int requestId = Integer.parseInt(param[0].toString());
        ResponseResult result = (ResponseResult) param[1];
        ResponseBasis basis = result.getBasis();
        // Any state other than 200, including UserAPI's network error -1 and 401, only shows the
        // message and keeps the page open.
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(this, basis.getMsg());
            return;
        }
        if (requestId == 301) {
            // getResult() must be a HashMap here, or the cast throws ClassCastException.
            app.fillUserData((HashMap) result.getResult());
            ToastMaster.showMiddleToast(this, "资料已保存");
            finish();
        }
    }

    /**
     * 与供货页相同：三级列表按下标对齐，options2Items.get(i) 是第 i 个省的城市，
     * options3Items.get(i).get(c) 是该省第 c 个城市的地区。
     */
    private void initJsonData() {
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        options1Items = jsonBean;
        // Example: a province with cities X (areas a, b) and Y (no areas) adds [X, Y] to
        // options2Items and [[a, b], [""]] to options3Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                CityList.add(jsonBean.get(i).getCityList().get(c).getName());
                ArrayList<String> City_AreaList = new ArrayList<>();
                List<String> areas = jsonBean.get(i).getCityList().get(c).getArea();
                // 没有地区的城市放一个空字符串，保证三级长度一致
                if (areas == null || areas.size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(areas);
                }
                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            // Any exception stops parsing and keeps the provinces already read; unreadable JSON
            // gives an empty list, which leaves the region picker empty.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                detail.add(gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
