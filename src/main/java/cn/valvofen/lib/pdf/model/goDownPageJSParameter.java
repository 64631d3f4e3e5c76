/*
 * Holds the title, bid code, list type and telephone a page sends to open a bid file list; only
 * the bid code decides whether it is valid.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class goDownPageJSParameter {

    private String titile;

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    /**
     * Only bidCode is checked, so an empty type, title or telephone still passes.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(bidCode);
    }

    /** 文件列表类型 */
    private String type;

    /** 招标编号 */
    private String bidCode;
    /**
     * DownBidFileActivity treats type values "0" to "3" as four distinct lists and every other
     * value as the questions list.
     */
    private String telephone;

    public String getBidCode() {
        return bidCode;
    }

    public void setBidCode(String bidCode) {
        this.bidCode = bidCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "goDownPageJSParameter{"
                + "bidCode='" + bidCode + '\''
                + ", telephone='" + telephone + '\''
                + ", type='" + type + '\''
                + ", titile='" + titile + '\''
                + '}';
    }
}
