/*
 * Describes one titled group of images within a flat image list by its start index and count. It
 * carries an optional url when each image is listed as its own item.
 */
package com.evmeza.mayiyihuo.entity;

/**
 * 图片浏览用的分组：扁平图片列表中从 start 开始的 num 张图片属于标题为 title 的一组。
 * 按张列出（如吸顶表头的网格）时，每一项还带着这张图片的 url，section 相同的项同属一组。
 */
public class HourseImageItem {

    private String title;
    private int start;
    private int num;
    private String url;

    public HourseImageItem(String title, int start, int num) {
        this(title, start, num, null);
    }

    public HourseImageItem(String title, int start, int num, String url) {
        this.title = title;
        this.start = start;
        this.num = num;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }

    /**
     * 分组编号：该组第一张图片在扁平列表中的下标
     */
    public int getSection() {
        // Example: groups (A, 0, 3) and (B, 3, 2) cover indexes 0–2 and 3–4, so all items of B
        // share section 3.
        return start;
    }

    public String getUrl() {
        return url;
    }
}
