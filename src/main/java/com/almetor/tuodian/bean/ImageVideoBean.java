/*
 * Holds one upload result and has no getters; ProgressWebView.imageUrlCallBack serializes a list
 * of these with Gson, so the field names url, coverKey, time, address and position become the JSON
 * keys the page reads.
 */
package com.almetor.tuodian.bean;

/**
 * 上传结果：文件key、视频封面key、时间、地址、坐标
 */
public class ImageVideoBean {
    private String url;
    private String coverKey;
    private String time;
    private String address;
    private String position;

    public ImageVideoBean(String url, String coverKey, String time, String address, String position) {
        this.url = url;
        this.coverKey = coverKey;
        this.time = time;
        this.address = address;
        this.position = position;
    }
}
