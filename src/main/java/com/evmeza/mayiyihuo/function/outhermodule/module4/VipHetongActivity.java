/*
 * Fetches a list of image entries under id "315" and shows them as a thumbnail grid; tapping a
 * thumbnail opens a full-screen pager starting at that image. initView sends the request and
 * refresh receives it, copying each entry's "url" into allImgToBrowser and handing the same list
 * to VipHetongGridAdpter. The adapter tags each thumbnail with its position and routes its clicks
 * back here, where the tag indexes into allImgToBrowser. An empty result shows a warning dialog
 * whose confirm button closes the screen.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.demo.imgbrowser.adapter.UILImagePagerAdapter;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.MyGridView;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.simple.imagebrowser.ImageBrowser;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class VipHetongActivity extends BaseActivity implements View.OnClickListener {

    MyGridView my_grid_view;
    /**
     * URLs in server order, so a grid position is also an index here; appended to on each
     * successful reply and never cleared.
     */
    List<String> allImgToBrowser = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("合同");
        title_left.setOnClickListener(this);
        displayRight(false);

        my_grid_view = (MyGridView) findViewById(R.id.my_grid_view);

        requestList();
    }


    /**
     * Asks for the first page with Index 0 and Size 10; no later page is requested in this class.
     */
    void requestList() {
        MyJSONObject json = new MyJSONObject();
        try {
            json.put2("Index", 0);
            json.put2("Size", 10);
        } catch (JSONException e) {
        }
        new UserAPI().requestServer("315", VipHetongActivity.this, json, 315);
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            Intent intent = new Intent();
            intent.putExtra("is_success", 0);
            // The title-bar back button reports result code 100 with is_success set to 0 before
            // closing.
            setResult(100, intent);
            finish();
        } else if (v.getClass() == ImageView.class) {
            ImageView iv = (ImageView) v;
            showImageBrowser(new UILImagePagerAdapter(VipHetongActivity.this, allImgToBrowser), Integer.parseInt(iv.getTag().toString()));
        }
    }

    private void showImageBrowser(ImageAdapter adapter, int index) {
        ImageBrowser imageBrowser = new ImageBrowser(VipHetongActivity.this);
        // A new UILImagePagerAdapter is built over the whole URL list on each tap, and index picks
        // the first page shown.
        imageBrowser.setImageAdapter(adapter);
        imageBrowser.setTapDismiss(true);// 点击后是否消失
        imageBrowser.setBrowserBottomIndexs(index); // 设置初始化显示哪张
        imageBrowser.show();
    }

    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        if (params.length < 2) {
            return;
        }
        ResponseResult rr = (ResponseResult) params[1];
        ResponseBasis basis = rr.getBasis();
        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(VipHetongActivity.this, basis.getMsg());
            return;
        }
        // Each map is expected to carry a "url" entry; a missing one makes toString below throw.
        List<HashMap> results = (List<HashMap>) rr.getResult();
        if (results == null || results.size() == 0) {
            new SweetAlertDialog(VipHetongActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_tip))
                    .setContentText("暂时没有合同，请确认是否审核通过")
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Finishing first closes the screen behind the dialog, then the dialog
                            // itself is dismissed.
                            finish();
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        for (int i = 0; i < results.size(); i++) {
            allImgToBrowser.add(results.get(i).get("url").toString());
        }
        // The adapter gets the same list whose URLs were just collected, keeping grid positions
        // and browser indexes aligned.
        my_grid_view.setAdapter(new VipHetongGridAdpter(VipHetongActivity.this, results));
    }
}
