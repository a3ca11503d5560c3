/*
 * Demonstrates Jackson by parsing one fixed JSON string twice: once into a DemoInfo bean, whose
 * name and desc are logged, and once into a plain HashMap keyed by the JSON field names. Both
 * parses share the IOException catch, which only prints the stack trace.
 */
package com.evmeza.mayiyihuo.function.demo;

import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmeza.mayiyihuo.common.BaseActivity;
import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.evmeza.mayiyihuo.util.helper.DatabaseHelper;

import java.io.IOException;
import java.util.HashMap;

public class JacksonDemoActivity extends BaseActivity {
    private DatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ObjectMapper mapper = new ObjectMapper(); //转换器

        try {
            String jsonString="{\"id\":346,\"name\":\"sample\",\"desc\":\"xxxxx\"}";

         DemoInfo demoInfo = mapper.readValue(jsonString, DemoInfo.class); //按照model解析成bean

            Log.e("xxxxxxx",demoInfo.getName()+demoInfo.getDesc());
            // In the map, id comes back as the Integer 346 and name and desc as Strings; the
            // lookup below discards its value.
            HashMap map = mapper.readValue(jsonString, HashMap.class);
            map.get("id");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }




}
