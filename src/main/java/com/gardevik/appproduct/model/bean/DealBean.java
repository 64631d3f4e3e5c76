/*
 * Unwraps a paged trade-info response in two levels. The outer data is a DataBeanX, and its own
 * data is the list of DataBean entries, each with an id, a title, a notice type and a publish
 * time.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 首页交易信息: /tender/getTenderList (分页)
 */
@Keep
public class DealBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    @Keep
    public static class DataBeanX {
        /**
         * Either level can be null, so reaching the list means checking getData() on the outer
         * bean first and then on DataBeanX.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        @Keep
        public static class DataBean {
            /**
             * All four values are kept as the strings they were set with; publishTime is not
             * parsed and noticeType is not checked against any set of values.
             */
            private String dataId;
            private String dataTitle;
            private String noticeType;
            private String publishTime;

            public String getDataId() {
                return dataId;
            }

            public void setDataId(String dataId) {
                this.dataId = dataId;
            }

            public String getDataTitle() {
                return dataTitle;
            }

            public void setDataTitle(String dataTitle) {
                this.dataTitle = dataTitle;
            }

            public String getNoticeType() {
                return noticeType;
            }

            public void setNoticeType(String noticeType) {
                this.noticeType = noticeType;
            }

            public String getPublishTime() {
                return publishTime;
            }

            public void setPublishTime(String publishTime) {
                this.publishTime = publishTime;
            }
        }
    }
}
