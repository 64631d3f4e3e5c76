/*
 * Wraps the banner payload in a data object that holds a list of image addresses and a seconds
 * value; both levels stay null until set.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 首页轮播图: /home-image/downloadImage
 */
@Keep
public class BannerBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        private List<String> urls;
        /**
         * Primitive int, so a missing value reads as 0; nothing here rejects zero or negative
         * values.
         */
        private int seconds;

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }
    }
}
