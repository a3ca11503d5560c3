/*
 * A raw HashMap that a pickerview widget can list directly, showing each map's "name" value as its
 * label.
 */
package com.evmeza.mayiyihuo.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.HashMap;

public class MyHashMap extends HashMap implements IPickerViewData {


    /**
     * 选择器显示的文本取自 "name" 字段
     * @return
     */
    @Override
    public String getPickerViewText() {
        return this.get("name").toString();
    }
}
