/*
 * Detail screen for one entry, whose id and name come from the intent. It builds a five-tab pager:
 * a type tab, three ConvertHourseInfoFragment tabs with type_info 1, 2 and 3, and an image tab. It
 * sends request "209" with the id. When a successful answer arrives in refresh, its "imgs" map
 * goes to the type tab, and its photos, grouped by type, go to the image tab. The whole result is
 * also cached per id.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.common.BaseFragmentActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.scrollview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ConvertHourseDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView img_back;
    /**
     * Public so the tab fragments can read which entry is shown; it stays 0 if the intent carried
     * no "convert_id".
     */
    public int curr_convert_id;
    public String curr_conver_name;
    private ViewPager vp;
    private FragmentPagerAdapter vpAdapter;
    private List<BaseFragment> views;
    private PagerSlidingTabStrip viewpager_titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_hourse_detail);
        initView();
    }


    public void initView() {

        // Both values are read before the fragments are built, so they are set before any tab can
        // use them.
        curr_convert_id=getIntent().getIntExtra("convert_id",0);
        curr_conver_name=getIntent().getStringExtra("convert_name");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        vp = (ViewPager) findViewById(R.id.viewpager);

        views = new ArrayList<BaseFragment>();
        views.add(new ConvertHourseTypeFragment());

        ConvertHourseInfoFragment jianjie=new ConvertHourseInfoFragment();
        jianjie.type_info=1;

        ConvertHourseInfoFragment louban=new ConvertHourseInfoFragment();
        louban.type_info=2;

        ConvertHourseInfoFragment zhoubian=new ConvertHourseInfoFragment();
        zhoubian.type_info=3;

        views.add(jianjie);
        views.add(louban);
        views.add(zhoubian);
        views.add(new ConvertHourseImageFragment());

        vpAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Titles line up by index with the order of the views list. Both hold five entries,
            // and reordering one without the other mislabels the tabs.
            private final String[] TITLES = { "户型", "简介","楼盘", "周边","图片"};

            @Override
            public Fragment getItem(int i) {
                // Returns the instances created here rather than new ones, so fragments set up
                // before attaching keep their type_info.
                return views.get(i);
            }

            @Override
            public int getCount() {
                return views.size();
            }

            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        };
        vp.setAdapter(vpAdapter);
        viewpager_titles = (PagerSlidingTabStrip) findViewById(R.id.viewpager_titles);
        viewpager_titles.setViewPager(vp);
        viewpager_titles.setOnPageChangeListener(this);
        viewpager_titles.setIndicatorColor(getResources().getColor(R.color.commom_red));
        viewpager_titles.setTextColor(Color.BLACK);
        viewpager_titles.setShouldExpand(true);
        viewpager_titles.setIndicatorHeight(3);
        viewpager_titles.setUnderlineHeight(1);

        // As in the list screen, a JSONException while adding "Id" is ignored, and the request
        // still goes out.
        MyJSONObject json=new MyJSONObject();
        try {
            json.put2("Id",curr_convert_id);
        } catch (JSONException e) {
        }
        UserAPI userApi=new UserAPI();
        userApi.requestServer("209", this, json, 209);

    }

    /**
     * Lets a fragment switch the pager to another tab by index, 0 to 4.
     */
    public void to_tab(int tab_idx){
        vp.setCurrentItem(tab_idx);
    }

    public void onClick(View view) {
        if (view == img_back) {
            finish();
        }
    }


    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // Calls with fewer than two arguments carry no server result and are ignored.
        if (param.length < 2) {
            return;
        }

        ResponseResult re = (ResponseResult) param[1];
        ResponseBasis responseBasis = re.getBasis();
        if (responseBasis.getState() != 200) {
            ToastMaster.showMiddleToast(this, responseBasis.getMsg());
            return;
        }
        switch (Integer.parseInt(param[0].toString())) {
            // Code 205 is accepted but changes nothing on this screen.
            case 205:
                break;
            case 209:
                HashMap mapData=(HashMap) re.getResult();
                hourseImgLogic((HashMap) mapData.get("imgs"));
                // The cache key includes the entry id, so each entry keeps its own cached copy.
                FileUtils.saveDataToCache(app, "209_"+curr_convert_id, mapData);
                break;
            default:
                break;
        }
    }

    // Groups the photos by their "type" for the image tab
    void hourseImgLogic(HashMap data){
        // Maps each photo's type to the list of its photos. Example: photos typed A, B, A become
        // {A:[first, third], B:[second]}. The casts after the loop assume the type fragment sits
        // at index 0 and the image fragment at index 4 of views, as initView builds them.
        HashMap imgTypeTmpHash=new HashMap<String,List>();
        // "photos" must be present in the map; a missing list makes the size call throw before
        // either fragment is updated.
        List<HashMap> imgList=(ArrayList<HashMap>) data.get("photos");
        for(int i=0;i<imgList.size();i++){
            HashMap map=imgList.get(i);
            List list=(List) imgTypeTmpHash.get(map.get("type"));
            if(list==null){
                list=new ArrayList();
                // The first photo of each type creates its list; later photos of that type are
                // appended to it.
                imgTypeTmpHash.put(map.get("type").toString(),list);
            }
            list.add(map);
        }
        ((ConvertHourseTypeFragment)views.get(0)).setHourseTypeData(data);
        ((ConvertHourseImageFragment)views.get(4)).setHourseImageData(imgTypeTmpHash);
    }
    /**
     * The three page-change callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {

    }

}
