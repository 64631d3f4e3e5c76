/*
 * Immutable: the title, icon and type are fixed by the constructor and there are no setters, so an
 * entry never changes after it is built; img_url is an int, not a string.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * "我的"页面菜单项: 标题, 图标资源, 打开的H5地址
 */
@Keep
public class MineBean {
    private String title;
    private int img_url;
    private String type;

    public MineBean(String title, int img_url, String type) {
        this.title = title;
        this.img_url = img_url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getImg_url() {
        return img_url;
    }

    public String getType() {
        return type;
    }
}
