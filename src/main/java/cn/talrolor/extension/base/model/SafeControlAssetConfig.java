/*
 * Holds one signature string. @Keep stops code shrinking from removing or renaming the class, and
 * isValid reports true only when signatureValue is non-empty.
 */
package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class SafeControlAssetConfig {

    private String signatureValue;

    public boolean isValid() {
        return !StringUtils.isEmpty(signatureValue);
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    @Override
    public String toString() {
        return "SafeControlAssetConfig{" +
                "signatureValue='" + signatureValue + '\'' +
                '}';
    }
}
