/*
 * The outer class has no fields of its own, so the nested DataBean is the type that holds the
 * values.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 首页开标项目
 */
@Keep
public class BidBean {

    /**
     * Keeps a project name, an opening address and an opening time exactly as the strings they
     * were set with; the time is neither parsed nor checked here.
     */
    @Keep
    public static class DataBean {
        private String projectName;
        private String bidOpeningAddress;
        private String bidOpeningTime;

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getBidOpeningAddress() {
            return bidOpeningAddress;
        }

        public void setBidOpeningAddress(String bidOpeningAddress) {
            this.bidOpeningAddress = bidOpeningAddress;
        }

        public String getBidOpeningTime() {
            return bidOpeningTime;
        }

        public void setBidOpeningTime(String bidOpeningTime) {
            this.bidOpeningTime = bidOpeningTime;
        }
    }
}
