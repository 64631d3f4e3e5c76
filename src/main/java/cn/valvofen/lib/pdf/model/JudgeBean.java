/*
 * Holds a path URL and a telephone number in two private fields with no accessors.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

@Keep
public class JudgeBean {
    private String pathUrl;
    private String telephone;
}
