/*
 * Flat list of categories; each DataBean pairs a system type and a bid count with a url and a
 * check flag, and the list stays null until set.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 今日开标分类: /openbid/getTodayBiding, url 为该分类的列表接口
 */
@Keep
public class ToadyTabBidBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        private String systemType;
        /**
         * Primitive int, so a missing count reads as 0.
         */
        private int bidCount;
        private String url;
        /**
         * Selection flag that starts false, is kept on the item itself and changes only through
         * setCheck.
         */
        private boolean check;

        public String getSystemType() {
            return systemType;
        }

        public void setSystemType(String systemType) {
            this.systemType = systemType;
        }

        public int getBidCount() {
            return bidCount;
        }

        public void setBidCount(int bidCount) {
            this.bidCount = bidCount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
