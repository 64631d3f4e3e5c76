/*
 * The outer class has no fields; the nested DataBean holds one item's package code, package name,
 * project code and the isZiShen flag.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 今日开标项目 (直播页的 query 参数)
 */
@Keep
public class ToadyBidBean {

    @Keep
    public static class DataBean {
        private String bidPackageCode;
        private String bidPackageName;
        private String projectCode;
        /**
         * Primitive flag that reads as false when unset. Its accessors are isIsZiShen and
         * setIsZiShen, which keep the full field name after the is and set prefixes.
         */
        private boolean isZiShen;

        public String getBidPackageCode() {
            return bidPackageCode;
        }

        public void setBidPackageCode(String bidPackageCode) {
            this.bidPackageCode = bidPackageCode;
        }

        public String getBidPackageName() {
            return bidPackageName;
        }

        public void setBidPackageName(String bidPackageName) {
            this.bidPackageName = bidPackageName;
        }

        public String getProjectCode() {
            return projectCode;
        }

        public void setProjectCode(String projectCode) {
            this.projectCode = projectCode;
        }

        public boolean isIsZiShen() {
            return isZiShen;
        }

        public void setIsZiShen(boolean isZiShen) {
            this.isZiShen = isZiShen;
        }
    }
}
