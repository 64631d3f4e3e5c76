/*
 * Plain holder for one app entry: a name, image address, route, two flags and a sort value. Each
 * is read and written through its accessor with no checks.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 应用(首页宫格/全部应用): /usermoreapp/getAppList 的一项
 */
@Keep
public class AppDataBean {
    private String appName;
    private String imgUrl;
    private String uiRouteUrl;
    /**
     * Primitive flags read as false when never set.
     */
    private boolean msgShow;
    private boolean loginSeeApp;
    /**
     * Primitive int, so an entry without a sort value reads as 0 and ties with any entry whose
     * value is 0.
     */
    private int sort;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUiRouteUrl() {
        return uiRouteUrl;
    }

    public void setUiRouteUrl(String uiRouteUrl) {
        this.uiRouteUrl = uiRouteUrl;
    }

    public boolean isMsgShow() {
        return msgShow;
    }

    public void setMsgShow(boolean msgShow) {
        this.msgShow = msgShow;
    }

    public boolean isLoginSeeApp() {
        return loginSeeApp;
    }

    public void setLoginSeeApp(boolean loginSeeApp) {
        this.loginSeeApp = loginSeeApp;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
