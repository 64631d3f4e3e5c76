/*
 * Groups app entries by category: the outer data list holds one DataBean per category, and each
 * carries a title and its own list of AppDataBean items.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 全部应用: 按分类分组的应用
 */
@Keep
public class ApplicationBean {
    /**
     * Null until set, so callers need a check before iterating.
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
        private String title;
        private List<AppDataBean> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<AppDataBean> getList() {
            return list;
        }

        public void setList(List<AppDataBean> list) {
            this.list = list;
        }
    }
}
