/*
 * Lists bid entries in a pull-to-refresh list, filtered by a keyword and by a category and an area
 * chosen from two option pickers, and pages through the server's results ten at a time. initView
 * fills the list and the category picker from the file cache. It then asks the server for page 0
 * of the list and for category and area data. refresh receives both replies, branches on the key
 * 201 or 211, updates the lists and writes them back to the cache. currentPage and isLoadMore are
 * shared by every request path: pull-down, search and a picker choice reset to page 0 and replace
 * the rows, while pull-up asks for the next page and appends; a Handler and worker thread can also
 * parse a province, city and area JSON asset into three aligned lists.
 */
package com.evmeza.mayiyihuo.function.outhermodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.bean.EasyBean;
import com.evmeza.mayiyihuo.function.outhermodule.bean.GetJsonDataUtil;
import com.evmeza.mayiyihuo.function.outhermodule.bean.JsonBean;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoListAdapter;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module2 extends BaseFragment implements View.OnClickListener {

    private Context context;
    private PullToRefreshListView pullToRefreshListView;
    private ImageView img_search;
    private EditText txt_keyword;
    /**
     * One open flag per condition button; the first two are flipped by btnCondition1 and
     * btnCondition2 and decide which arrow icon each shows.
     */
    private boolean[] isConditionOpen = new boolean[]{false, false, false};
    //控件
    private LinearLayout btnCondition1, btnCondition2;
    private ImageView img_btn1, img_btn2;
    private TextView txt_tip_category,txt_tip_area;
    private YihuoListAdapter mAdapter;
    /**
     * Rows of the bid list as raw maps; refresh clears or appends to this list and then notifies
     * the adapter built over it in initView.
     */
    private ArrayList<HashMap> items = new ArrayList<>();

    /**
     * Province entries for a three-level picker; options2Items and options3Items hold, at the same
     * index, that province's city names and each city's area names.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Worker thread for initJsonData; once it is set, MSG_LOAD_DATA does not start another.
     */
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = SApplication.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //加载主页布局，但还是以yihuo实现为主
        View v = inflater.inflate(R.layout.baseframe_yihuo, container, false);

        initView(v);
        return v;
    }

    /**
     * Runs on the worker thread and fills the three picker lists so that index i of options2Items
     * and options3Items belongs to province i, and index c inside them to city c of that province.
     * For example, a province with cities A and B, where B has no area data, yields cityList [A,
     * B] and area lists [A's areas, [""]].
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(getActivity(), "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        city_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }


        // Posting through mHandler hands completion back to the handler's thread; it is sent even
        // after parseData has posted MSG_LOAD_FAILED.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Converts each element of a JSON array into a JsonBean with Gson. Any exception stops the
     * loop, posts MSG_LOAD_FAILED and returns the beans parsed so far, so a failure at the third
     * element still returns the first two, and an unparsable string returns an empty list.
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

    @Override
    public void initView(View v) {
        super.initView(v);
        img_search = (ImageView) v.findViewById(R.id.img_search);
        txt_keyword = (EditText) v.findViewById(R.id.txt_keyword);
        btnCondition1 = (LinearLayout) v.findViewById(R.id.ll_btn1);
        btnCondition2 = (LinearLayout) v.findViewById(R.id.ll_btn2);
        img_btn1 = (ImageView) v.findViewById(R.id.img_btn1);
        img_btn2 = (ImageView) v.findViewById(R.id.img_btn2);
        txt_tip_category = (TextView)v.findViewById(R.id.txt_tip_category);
        txt_tip_area = (TextView)v.findViewById(R.id.txt_tip_area);
        pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        // No divider between rows, and the error layout is shown while the list has no rows.
        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.setEmptyView(View.inflate(getActivity(), R.layout.activity_url_error, null));
        img_search.setOnClickListener(this);
        btnCondition1.setOnClickListener(this);
        btnCondition2.setOnClickListener(this);
        //加载本地的分类缓存数据
        List<HashMap> mapCaches = (List<HashMap>) FileUtils.getDataFromCache(app, "207");

        if (mapCaches != null && mapCaches.size() > 0) {
            updateCategoryData(mapCaches);
        }

        //rangeNums添加本地数据
        rangeNums.add(new EasyBean(0, "--全部--", ""));
        rangeNums.add(new EasyBean(0, "0至10000", "0-1000"));
        rangeNums.add(new EasyBean(0, "10000至100000", "10000-100000"));
        rangeNums.add(new EasyBean(0, "100000至1000000", "100000-1000000"));

        //下拉上拉事件
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新都是清空当前，重新读取
                currentPage = 0;
                isLoadMore = false;
                requestBidList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载都是累加下一页，原有的list不清空
                currentPage++;
                isLoadMore = true;
                requestBidList();

            }
        });
        // Rows cached under "201" by the last successful list reply show at once; the page-0 reply
        // to requestBidList then replaces them.
        List<HashMap> mapCache = (List<HashMap>) FileUtils.getDataFromCache(app, "201");

        if (mapCache != null && mapCache.size() > 0)
            items.addAll(mapCache);
        mAdapter = new YihuoListAdapter(getActivity(), items);
        pullToRefreshListView.setAdapter(mAdapter);
        requestBidList();

        //类别列表
        userApi.requestServer("211", Module2.this, new JSONObject(), 211, false);

    }

    /**
     * Builds the list query from the current filters: Area and CtgyID from the pickers, the
     * keyword box text as Name, RangeNum, the page index and a page size of 10. Callers set
     * currentPage and isLoadMore first, and refresh reads isLoadMore when the reply arrives.
     */
    void requestBidList() {
        MyJSONObject obj = new MyJSONObject();

        try {
            obj.put2("Area", Area);
            obj.put2("CtgyID", CtgyID);
            obj.put2("Index", currentPage);
            obj.put2("Name", txt_keyword.getText().toString());
            obj.put2("RangeNum", RangeNum);
            obj.put2("Size", 10);
        } catch (JSONException e) {
        }

        userApi.requestServer("201", Module2.this, obj, 201);
    }

    /**
     * Shared paging state: currentPage is sent as Index, and isLoadMore records whether the
     * pending list request is a pull-up.
     */
    UserAPI userApi = new UserAPI();
    int currentPage = 0;
    boolean isLoadMore;

    /**
     * Receives server replies as a key and a ResponseResult. The pull spinner is stopped before
     * any check, so it also stops on a one-param call, which carries no result.
     */
    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        pullToRefreshListView.onRefreshComplete();
        if (params.length == 1) return;
        int key = Integer.parseInt(params[0].toString());
        ResponseResult result = (ResponseResult) params[1];

        ResponseBasis basis = result.getBasis();

        // A successful page-0 reply replaces the rows and a pull-up reply appends. For example,
        // two pull-ups after start leave currentPage at 2 and items holding pages 0 to 2, and the
        // whole list, not just the last page, is saved under cache key "201".
        if (key == 201) {//请求招投标列表

            if (basis.getState() != 200) {
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                if (isLoadMore) currentPage--;
                ToastMaster.showMiddleToast(getActivity(), basis.getMsg());
                return;
            }

            if (!isLoadMore) items.clear();

            items.addAll((List<HashMap>) result.getResult());

            mAdapter.notifyDataSetChanged();

            FileUtils.saveDataToCache(app, "201", items);
        } else if (key == 211 && basis.getState() == 200) {//请求类别与地区数据

            HashMap resultMap = (HashMap) result.getResult();

            // updateCategoryData and updateProvCityAreaData append, each with a new "--全部--" head
            // entry, so both lists are cleared first; otherwise the entries loaded from cache in
            // initView would stay ahead of the server's.
            category1.clear();
            updateCategoryData((List<HashMap>) resultMap.get("catgs"));
            FileUtils.saveDataToCache(app, "207", resultMap.get("catgs"));

            pri_city_areas.clear();
            updateProvCityAreaData((List<HashMap>) resultMap.get("areas"));
        }
    }

    /**
     * Current filters; CtgyID 0 and an empty Area are what the "--全部--" picker entries yield.
     */
    long CtgyID = 0;
    String RangeNum = "";
    String Area = "";

    List<EasyBean> category1 = new ArrayList<EasyBean>();
    List<EasyBean> pri_city_areas = new ArrayList<EasyBean>();

    /**
     * Appends a "--全部--" entry with id 0, then one entry per map built from its "id" and "name"; a
     * map missing either key, or with a non-numeric id, throws.
     */
    void updateCategoryData(List<HashMap> mapList) {
        category1.add(new EasyBean(0, "--全部--", ""));
        for (int i = 0;i < mapList.size() ;i ++){
            final HashMap temp = mapList.get(i);
            category1.add(new EasyBean(Integer.parseInt(temp.get("id").toString()),temp.get("name").toString(),""));
        }
    }

    /**
     * Same shape as updateCategoryData: each area entry takes "pcity" as its shown name and "city"
     * as the value later sent as Area, and the head entry has an empty value.
     */
    void updateProvCityAreaData(List<HashMap> mapList) {
        pri_city_areas.add(new EasyBean(0,"--全部--",""));
        for (int i = 0;i < mapList.size();i++){
            final HashMap temp = mapList.get(i);
            pri_city_areas.add(new EasyBean(0,temp.get("pcity").toString(),temp.get("city").toString()));
        }
    }

    List<EasyBean> rangeNums = new ArrayList<EasyBean>();


    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, and each matches only its own view.
        if (view == img_search) {
            //刷新都是清空当前，重新读取
            currentPage = 0;
            isLoadMore = false;
            requestBidList();
        }
        if (view == btnCondition1) {
            // Opening turns the arrow up; the dismiss listener below sets the flag back to false,
            // so each later click opens again.
            isConditionOpen[0] = !isConditionOpen[0];
            if (isConditionOpen[0]) {
                img_btn1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_up_white_fill));
            } else {
                img_btn1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_down_white_fill));
            }
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    CtgyID = category1.get(options1).getId();
                    txt_tip_category.setText(CtgyID == 0 ? "建材分类" : category1.get(options1).getName().replace(" ", ""));
                    currentPage = 0;
                    isLoadMore = false;
                    requestBidList();
                }

                @Override
                public void onCancelClick() {

                }
            }).setTitleText("类目选择").setTitleColor(Color.WHITE)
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
                    .setOutSideCancelable(true).build();
            // Single-level picker over category1, so the select callback reads only options1.
            pvOptions.setPicker(category1);//添加数据源
            pvOptions.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    isConditionOpen[0] = false;
                    img_btn1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_down_white_fill));
                }
            };
            pvOptions.show();
        }

        if (view == btnCondition2) {
            isConditionOpen[1] = !isConditionOpen[1];
            if (isConditionOpen[1]) {
                img_btn2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_up_white_fill));
            } else {
                img_btn2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_down_white_fill));
            }
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    Area = pri_city_areas.get(options1).getValue();
                    txt_tip_area.setText(Area.length() == 0?"项目地":pri_city_areas.get(options1).getName());
                    currentPage = 0;
                    isLoadMore = false;
                    requestBidList();
                }

                @Override
                public void onCancelClick() {

                }
            }).setTitleText("城市选择").setTitleColor(Color.WHITE)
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
                    .setOutSideCancelable(true).build();
            pvOptions.setPicker(pri_city_areas);//添加数据源
            pvOptions.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    isConditionOpen[1] = false;
                    img_btn2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arr_down_white_fill));
                }
            };
            pvOptions.show();
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs there even for messages sent from the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(runnable);
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:

                    // removeCallbacks affects only runnable posts on this handler's queue, not the
                    // worker thread started with it.
                    mHandler.removeCallbacks(runnable);
                    break;

                case MSG_LOAD_FAILED:
                    Toast.makeText(getActivity(), "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //子线程中解析省市区数据
            initJsonData();
        }
    };

    public void startHeightAnimation(boolean expand) {
        int height = 0;
        if (expand) height = 500;
        else height = 0;
        WrapView view = new WrapView(null);
        ObjectAnimator oa1 = ObjectAnimator.ofInt(view, "height", height);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(500);
        animSetXY.playTogether(oa1);


        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animSetXY.start();
    }

    /**
     * Gives ObjectAnimator a getter and setter for width and for height, which it finds by
     * property name. Each setter writes the wrapped view's layout params and calls requestLayout
     * so the new size takes effect, while the getters read the layout params rather than the
     * stored fields.
     */
    class WrapView {
        private View view;
        private int width;
        private int height;

        public WrapView(View v) {
            view = v;
        }

        public int getWidth() {
            return view.getLayoutParams().width;
        }

        public void setWidth(int width) {
            this.width = width;
            view.getLayoutParams().width = width;
            view.requestLayout();
        }

        public int getHeight() {
            return view.getLayoutParams().height;
        }

        public void setHeight(int height) {
            this.height = height;
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

}
