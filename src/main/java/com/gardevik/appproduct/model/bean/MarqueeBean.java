/*
 * Same nesting as DealBean: an outer data wraps a DataBeanX whose data is the list, but each entry
 * holds only an id and a title.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 首页通知公告跑马灯: /complex/getDataPage (分页)
 */
@Keep
public class MarqueeBean {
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
         * Null until set, so a response without entries can leave it null rather than empty;
         * callers should check both levels before iterating.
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
            private String dataId;
            private String dataTitle;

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
        }
    }
}
