/*
 * Sample bean mapped by ORMLite to the demo_info table, with getters and setters that Jackson can
 * also use.
 */
package com.evmeza.mayiyihuo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 示例数据：ORMLite 表 demo_info，也是 Jackson 的示例 bean
 */
@DatabaseTable(tableName = "demo_info")
public class DemoInfo {

    /**
     * ORMLite assigns the id when a row is created, so a new object's id stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String desc;

    /**
     * ORMLite and Jackson create instances through this no-argument constructor.
     */
    public DemoInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
