/*
 * Holds the fields of the argument passed to goLiveRoom: a page path, a title, a query, a bid code
 * and a telephone. isValid decides whether they are enough to open the page.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * "live".goLiveRoom(json) 的参数
 */
@Keep
public class goLivePageJSParameter {
    private String path;
    private String title;
    private String query;
    private String bidCode;
    private String telephone;

    /**
     * 页面地址与查询参数都不可为空
     */
    public boolean isValid() {
        // query only has to be non-null, so an empty query passes, while path must pass
        // StringUtils.isNotEmpty; title, bidCode and telephone are not checked. Example: a
        // non-empty path with an empty query gives true, and a null query gives false.
        return StringUtils.isNotEmpty(path) && query != null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getBidCode() {
        return bidCode;
    }

    public void setBidCode(String bidCode) {
        this.bidCode = bidCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
