/*
 * Shows two images that open a conversion screen, one for houses and one for cars, and shows the
 * server's message when a reply passed to refresh has a state other than 200.
 */
package com.evmeza.mayiyihuo.function.outhermodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.car.ConvertCarListActivity;
import com.evmeza.mayiyihuo.util.ToastMaster;

public class Module3_home extends BaseFragment implements View.OnClickListener {

    private Context context;
    private ImageView img_convert_hourse,img_convert_car;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = SApplication.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_convert_home, container, false);

        initView(v);
        return v;
    }


    @Override
    public void initView(View v) {
        super.initView(v);

        img_convert_hourse = (ImageView)v.findViewById(R.id.img_convert_hourse);
        img_convert_car = (ImageView)v.findViewById(R.id.img_convert_car);

        img_convert_hourse.setOnClickListener(this);
        img_convert_car.setOnClickListener(this);

    }




    /**
     * Ignores calls with fewer than two params; for a reply whose state is not 200 it shows the
     * server's message in a toast and stops.
     */
    @Override
    public void refresh(Object... params) {
        super.refresh(params);
        if (params.length < 2) return;

        ResponseResult result = (ResponseResult) params[1];

        ResponseBasis basis = result.getBasis();

        if (basis.getState() != 200) {
            ToastMaster.showMiddleToast(getActivity(), basis.getMsg());
            return;
        }

        Integer.parseInt(params[0].toString());
    }


    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onClick(View view) {
        // Only the two images register this listener, so any view other than the house image is
        // the car image and opens the car list.
        if (view == img_convert_hourse)
            startActivity(new Intent(getActivity(), ConvertHourseActivity.class));
        else startActivity(new Intent(getActivity(), ConvertCarListActivity.class));

    }
}
