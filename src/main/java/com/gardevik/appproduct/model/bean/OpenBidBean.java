/*
 * Holds no fields at either level, so it carries no values.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 开标项目
 */
@Keep
public class OpenBidBean {

    @Keep
    public static class DataBean {
    }
}
