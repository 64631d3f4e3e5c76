package com.d.a.oid;

import com.c.a.bi;

public class AesOids {

    static final String encryptionArc = "1.2.840.113549.3";
    static final String nistAlgorithmArc = "2.16.840.1.101.3.4";
    static final String aesArc = nistAlgorithmArc + ".1";

    static final bi aes128Ecb = new bi(aesArc + ".1");

    static final bi aes128Cbc = new bi(aesArc + ".2");

    static final bi aes128Ofb = new bi(aesArc + ".3");

    static final bi aes128Cfb = new bi(aesArc + ".4");

    static final bi aes128Wrap = new bi(aesArc + ".5");

    static final bi aes128Gcm = new bi(aesArc + ".6");

    static final bi aes128Ccm = new bi(aesArc + ".7");

    static final bi aes192Ecb = new bi(aesArc + ".21");

    static final bi aes192Cbc = new bi(aesArc + ".22");

    static final bi aes192Ofb = new bi(aesArc + ".23");

    static final bi aes192Cfb = new bi(aesArc + ".24");

    static final bi aes192Wrap = new bi(aesArc + ".25");

    static final bi aes192Gcm = new bi(aesArc + ".26");

    static final bi aes192Ccm = new bi(aesArc + ".27");

    static final bi aes256Ecb = new bi(aesArc + ".41");

    static final bi aes256Cbc = new bi(aesArc + ".42");

    static final bi aes256Ofb = new bi(aesArc + ".43");

    static final bi aes256Cfb = new bi(aesArc + ".44");

    static final bi aes256Wrap = new bi(aesArc + ".45");

    static final bi aes256Gcm = new bi(aesArc + ".46");

    static final bi aes256Ccm = new bi(aesArc + ".47");

    static final bi desEcb = new bi("1.3.14.3.2.6");

    static final bi desCbc = new bi("1.3.14.3.2.7");

    static final bi desOfb = new bi("1.3.14.3.2.8");

    static final bi desCfb = new bi("1.3.14.3.2.9");

    static final bi desWrap = new bi("1.3.14.3.2.17");

    static final bi des3Cbc = new bi(encryptionArc + ".7");

    static final bi rc2Cbc = new bi(encryptionArc + ".2");
}
