/*
 * One entry of a single-level picker: the picker shows name, while id and value are kept for the
 * caller to read back.
 */
package com.evmeza.mayiyihuo.function.outhermodule.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 单级选择器的一项：id、显示的名称和提交的值
 */
public class EasyBean implements IPickerViewData {

    private long id;
    private String name;
    private String value;

    public EasyBean(long id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The sex picker in UserInfoEditActivity shows these texts and stores getId() of the chosen
     * entry as the sex code.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
