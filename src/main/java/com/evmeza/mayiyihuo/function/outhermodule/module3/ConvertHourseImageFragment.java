/*
 * Shows house images grouped into sections in a ListView and opens a full-screen ImageBrowser when
 * one is tapped. allImgData must be set through setHourseImageData before the view is built,
 * because buildHourseImageData hands it to ConvertHourseImageAdapterList then. Image cells report
 * clicks to onClick here, which turns the {section, position} tag into a flat index over
 * allImgToBrowser and opens the browser there. refresh only reacts to failed responses, with a
 * toast.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.HourseImageItem;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter.UILImagePagerAdapter;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.simple.imagebrowser.ImageBrowser;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConvertHourseImageFragment extends BaseFragment implements View.OnClickListener{
    private Context context;
    /**
     * Maps each section to its list of images; onClick counts through its entries in iteration
     * order, so the section numbers in the tags must follow that same order for the index to land
     * on the right image.
     */
    HashMap allImgData;
    private ListView listview;
    ConvertHourseImageAdapterList hourseImageAdapter;
    /**
     * Flat list of every image the browser pages through; the computed index points into it, so it
     * must list the sections in the same order as allImgData.
     */
    public List<String> allImgToBrowser;
    public List<HourseImageItem> browserImgSections;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=SApplication.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view=inflater.inflate(R.layout.activity_convert_hourse_image,container,false);
        initView(view);
        return view;
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        listview=(ListView)view.findViewById(R.id.listview);
        listview.setDivider(null);
        listview.setEmptyView(View.inflate(getActivity(),R.layout.activity_url_error,null));//无内容显示视图
        buildHourseImageData();
    }
    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        // The response is expected in params[1]; calls with fewer than two parameters are ignored.
        if(params.length<2)return;
        ResponseResult resp = (ResponseResult) params[1];
        ResponseBasis responseBasis = resp.getBasis();

        // State 200 needs no action here; any other state shows the server's message.
        if (responseBasis.getState() == 200) {

        }else{
            ToastMaster.showMiddleToast(getActivity(),responseBasis.getMsg());
        }
    }

    void setHourseImageData(HashMap hm){
        allImgData=hm;
    }

    void buildHourseImageData(){
        // The adapter is built only once, with whatever allImgData holds at that moment; later
        // calls just attach the same adapter again.
        if(hourseImageAdapter==null){
            hourseImageAdapter=new ConvertHourseImageAdapterList(this,allImgData);
        }
        listview.setAdapter(hourseImageAdapter);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onClick(View v) {
        // The exact-class test passes only a plain ImageView, not a subclass, and its tag must be
        // the int[] set by the grid adapter.
        if((v.getClass())==ImageView.class){
            int position=0;

            ImageView iv_photo=(ImageView)v;
            // sum the sizes of all sections before the clicked one, then add the index inside it
            Iterator entries = allImgData.entrySet().iterator();
            int sectionIndex=0;
            while(entries.hasNext()) {
                // The check comes before next(), so only sections before the clicked one are
                // counted; if the tag names a section past the end, the loop stops when the
                // entries run out.
                if(sectionIndex>=((int[])iv_photo.getTag())[0])break;
                Map.Entry entry = (Map.Entry) entries.next();
                List value=(List)entry.getValue();
                position+=value.size();
                sectionIndex++;
            }
            // For example, sections of 3 and 5 images and tag {1, 2}: the loop adds 3 and stops,
            // then adding 2 gives index 5.
            position+= ((int[]) iv_photo.getTag())[1];
            showImageBrowser(new UILImagePagerAdapter(getActivity(), allImgToBrowser), position);
        }
    }
    private void showImageBrowser(ImageAdapter adapter, int position) {
        ImageBrowser imageBrowser = new ImageBrowser(getActivity());
        imageBrowser.setImageAdapter(adapter);
        // A single tap on the image closes the browser.
        imageBrowser.setTapDismiss(true);

        // The browser receives the section list together with the start position, alongside the
        // image adapter.
        imageBrowser.setBrowserBottomIndexs(browserImgSections,position);


        imageBrowser.show();
    }
}
