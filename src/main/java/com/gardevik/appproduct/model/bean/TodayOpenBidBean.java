/*
 * Two levels: data is a DataBean whose bidList holds BidListBean items, each with a package name
 * and an opening time string.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 今日开标列表
 */
@Keep
public class TodayOpenBidBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        /**
         * Null until set, independently of data itself, so reaching the items needs a null check
         * on data and then on bidList.
         */
        private List<BidListBean> bidList;

        public List<BidListBean> getBidList() {
            return bidList;
        }

        public void setBidList(List<BidListBean> bidList) {
            this.bidList = bidList;
        }

        @Keep
        public static class BidListBean {
            private String bidPackageName;
            /**
             * The time stays the unparsed string it was set with.
             */
            private String openBidTime;

            public String getBidPackageName() {
                return bidPackageName;
            }

            public void setBidPackageName(String bidPackageName) {
                this.bidPackageName = bidPackageName;
            }

            public String getOpenBidTime() {
                return openBidTime;
            }

            public void setOpenBidTime(String openBidTime) {
                this.openBidTime = openBidTime;
            }
        }
    }
}
