/*
 * Uses the same two-step shape as BidStatusBean: the outer data string carries JSON text. The
 * nested DataBean holds a start and an end time for each of three stages, decrypt, confirm and
 * objection, once that text is parsed separately.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 直播开标各阶段时间, data 为 JSON 文本
 */
@Keep
public class BidStatusTimeBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        /**
         * Every stage time is an unparsed string; nothing here checks that an end follows its
         * start or that one stage follows another.
         */
        private String decryptStartTime;
        private String decryptEndTime;
        private String confirmStartTime;
        private String confirmEndTime;
        private String objectionStartTime;
        private String objectionEndTime;

        /**
         * Each getter returns exactly what was set, or null if the value was never given, so
         * callers that format these times should handle null.
         */
        public String getDecryptStartTime() {
            return decryptStartTime;
        }

        public void setDecryptStartTime(String decryptStartTime) {
            this.decryptStartTime = decryptStartTime;
        }

        public String getDecryptEndTime() {
            return decryptEndTime;
        }

        public void setDecryptEndTime(String decryptEndTime) {
            this.decryptEndTime = decryptEndTime;
        }

        public String getConfirmStartTime() {
            return confirmStartTime;
        }

        public void setConfirmStartTime(String confirmStartTime) {
            this.confirmStartTime = confirmStartTime;
        }

        public String getConfirmEndTime() {
            return confirmEndTime;
        }

        public void setConfirmEndTime(String confirmEndTime) {
            this.confirmEndTime = confirmEndTime;
        }

        public String getObjectionStartTime() {
            return objectionStartTime;
        }

        public void setObjectionStartTime(String objectionStartTime) {
            this.objectionStartTime = objectionStartTime;
        }

        public String getObjectionEndTime() {
            return objectionEndTime;
        }

        public void setObjectionEndTime(String objectionEndTime) {
            this.objectionEndTime = objectionEndTime;
        }
    }
}
