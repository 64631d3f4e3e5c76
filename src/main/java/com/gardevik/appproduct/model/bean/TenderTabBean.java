/*
 * Three-level condition tree. Each top DataBean has a code, a value and a list of ChildsBeanX.
 * Each ChildsBeanX only wraps a further list of ChildsBean leaves, which carry their own code,
 * value and check flag.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 交易信息分类: /tender/selectCondition
 */
@Keep
public class TenderTabBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        private String dataCode;
        private String dataValue;
        /**
         * childs at this level holds groups, not leaves; the leaf items sit one level deeper,
         * inside each ChildsBeanX.
         */
        private List<ChildsBeanX> childs;

        public String getDataCode() {
            return dataCode;
        }

        public void setDataCode(String dataCode) {
            this.dataCode = dataCode;
        }

        public String getDataValue() {
            return dataValue;
        }

        public void setDataValue(String dataValue) {
            this.dataValue = dataValue;
        }

        public List<ChildsBeanX> getChilds() {
            return childs;
        }

        public void setChilds(List<ChildsBeanX> childs) {
            this.childs = childs;
        }

        @Keep
        public static class ChildsBeanX {
            /**
             * This level has no code or value of its own, so it serves only to group leaves, and a
             * null list leaves the group with nothing to read.
             */
            private List<ChildsBean> childs;

            public List<ChildsBean> getChilds() {
                return childs;
            }

            public void setChilds(List<ChildsBean> childs) {
                this.childs = childs;
            }

            @Keep
            public static class ChildsBean {
                private String dataCode;
                private String dataValue;
                /**
                 * Selection state kept on the leaf itself. It starts false and changes only
                 * through setCheck, so any selection has to be set by the caller after the tree is
                 * filled.
                 */
                private boolean check;

                public String getDataCode() {
                    return dataCode;
                }

                public void setDataCode(String dataCode) {
                    this.dataCode = dataCode;
                }

                public String getDataValue() {
                    return dataValue;
                }

                public void setDataValue(String dataValue) {
                    this.dataValue = dataValue;
                }

                public boolean isCheck() {
                    return check;
                }

                public void setCheck(boolean check) {
                    this.check = check;
                }
            }
        }
    }
}
