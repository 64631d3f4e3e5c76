package com.melnorix.mobilesncaapi.util;

/**
 * 云签平台的应答头：code（10 成功）与 msg；不带数据的应答只有这一部分
 */
public class BindSignNoDataResponse {
    private Head head;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public static class Head {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
