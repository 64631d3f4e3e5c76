/*
 * Builds, once at class load, package-private ASN.1 identifiers for AES modes at three key sizes
 * and for several DES, triple-DES and RC2 modes. Each AES value is the aesArc string plus a dotted
 * suffix, and aesArc is nistAlgorithmArc plus ".1", so changing one arc string moves every
 * identifier built from it. CipherNames reads the AES fields to fill its lookup tables, and code
 * outside com.d.a.oid cannot see any of these fields.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AesOids {

    static final String encryptionArc = "1.2.840.113549.3";
    static final String nistAlgorithmArc = "2.16.840.1.101.3.4";
    /**
     * For example, aesArc works out to "2.16.840.1.101.3.4.1", the parent of every AES field
     * below.
     */
    static final String aesArc = nistAlgorithmArc + ".1";

    /**
     * The 128, 192 and 256 groups use suffixes .1 to .7, .21 to .27 and .41 to .47, with the
     * fields in the same name order, so aes128Ecb is "2.16.840.1.101.3.4.1.1" and aes256Ccm ends
     * in ".47".
     */
    static final ASN1ObjectIdentifier aes128Ecb = new ASN1ObjectIdentifier(aesArc + ".1");

    static final ASN1ObjectIdentifier aes128Cbc = new ASN1ObjectIdentifier(aesArc + ".2");

    static final ASN1ObjectIdentifier aes128Ofb = new ASN1ObjectIdentifier(aesArc + ".3");

    static final ASN1ObjectIdentifier aes128Cfb = new ASN1ObjectIdentifier(aesArc + ".4");

    static final ASN1ObjectIdentifier aes128Wrap = new ASN1ObjectIdentifier(aesArc + ".5");

    static final ASN1ObjectIdentifier aes128Gcm = new ASN1ObjectIdentifier(aesArc + ".6");

    static final ASN1ObjectIdentifier aes128Ccm = new ASN1ObjectIdentifier(aesArc + ".7");

    static final ASN1ObjectIdentifier aes192Ecb = new ASN1ObjectIdentifier(aesArc + ".21");

    static final ASN1ObjectIdentifier aes192Cbc = new ASN1ObjectIdentifier(aesArc + ".22");

    static final ASN1ObjectIdentifier aes192Ofb = new ASN1ObjectIdentifier(aesArc + ".23");

    static final ASN1ObjectIdentifier aes192Cfb = new ASN1ObjectIdentifier(aesArc + ".24");

    static final ASN1ObjectIdentifier aes192Wrap = new ASN1ObjectIdentifier(aesArc + ".25");

    static final ASN1ObjectIdentifier aes192Gcm = new ASN1ObjectIdentifier(aesArc + ".26");

    static final ASN1ObjectIdentifier aes192Ccm = new ASN1ObjectIdentifier(aesArc + ".27");

    static final ASN1ObjectIdentifier aes256Ecb = new ASN1ObjectIdentifier(aesArc + ".41");

    static final ASN1ObjectIdentifier aes256Cbc = new ASN1ObjectIdentifier(aesArc + ".42");

    static final ASN1ObjectIdentifier aes256Ofb = new ASN1ObjectIdentifier(aesArc + ".43");

    static final ASN1ObjectIdentifier aes256Cfb = new ASN1ObjectIdentifier(aesArc + ".44");

    static final ASN1ObjectIdentifier aes256Wrap = new ASN1ObjectIdentifier(aesArc + ".45");

    static final ASN1ObjectIdentifier aes256Gcm = new ASN1ObjectIdentifier(aesArc + ".46");

    static final ASN1ObjectIdentifier aes256Ccm = new ASN1ObjectIdentifier(aesArc + ".47");

    /**
     * The DES identifiers are written out in full instead of being built from an arc string.
     */
    static final ASN1ObjectIdentifier desEcb = new ASN1ObjectIdentifier("1.3.14.3.2.6");

    static final ASN1ObjectIdentifier desCbc = new ASN1ObjectIdentifier("1.3.14.3.2.7");

    static final ASN1ObjectIdentifier desOfb = new ASN1ObjectIdentifier("1.3.14.3.2.8");

    static final ASN1ObjectIdentifier desCfb = new ASN1ObjectIdentifier("1.3.14.3.2.9");

    static final ASN1ObjectIdentifier desWrap = new ASN1ObjectIdentifier("1.3.14.3.2.17");

    /**
     * des3Cbc and rc2Cbc reuse encryptionArc, which gives "1.2.840.113549.3.7" and
     * "1.2.840.113549.3.2".
     */
    static final ASN1ObjectIdentifier des3Cbc = new ASN1ObjectIdentifier(encryptionArc + ".7");

    static final ASN1ObjectIdentifier rc2Cbc = new ASN1ObjectIdentifier(encryptionArc + ".2");
}
