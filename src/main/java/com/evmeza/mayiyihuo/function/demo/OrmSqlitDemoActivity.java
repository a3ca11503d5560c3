/*
 * Demonstrates ORMLite on the app's SQLite database: it gets the shared DatabaseHelper, inserts
 * one DemoInfo with id 1234, then reads every stored DemoInfo and logs each desc.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.evmeza.mayiyihuo.util.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class OrmSqlitDemoActivity extends BaseActivity {
    private DatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = DatabaseHelper.getHelper(this);
        try {

            // getDao returns the data-access object for DemoInfo rows keyed by Integer ids.
            Dao<DemoInfo, Integer> demoInfoDao = helper.getDao(DemoInfo.class);
            DemoInfo demoInfo= new DemoInfo();
            demoInfo.setId(1234);
            demoInfo.setDesc("xxxxDesc");
            demoInfo.setName("iiiiName");
            // If this insert throws SQLException, control jumps to the catch and skips the query,
            // so nothing is logged on that run.
            demoInfoDao.create(demoInfo);

            List<DemoInfo> demoInfos = demoInfoDao.queryForAll();
            for (int i = 0; i < demoInfos.size(); i++) {

                Log.e("xxxxxx", demoInfos.get(i).getDesc());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }
}
