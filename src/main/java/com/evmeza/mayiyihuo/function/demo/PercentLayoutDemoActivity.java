/*
 * Shows the activity_demo_percent layout and nothing else; XListviewDemoActivity loads the same
 * layout to find its pull-to-refresh list.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.os.Bundle;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.util.helper.DatabaseHelper;

public class PercentLayoutDemoActivity extends BaseActivity {
    private DatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_percent);


    }
}
