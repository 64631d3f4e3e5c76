/*
 * Translates symmetric cipher names to ASN.1 identifiers and back, using two public static maps
 * that the static block fills once, one map per direction. toOid upper-cases its argument before
 * looking it up, and toName looks up the identifier. When the lookup misses, both fall back to the
 * dotted identifier form, so a dotted string passed through toOid and then toName comes back
 * unchanged. Both maps are public and mutable, so anything put into them at run time changes every
 * later lookup.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class CipherNames {

    public static final String sm1Name = "SM1";

    public static final String sm4Name = "SM4";

    public static final String aesName = "AES";

    /**
     * Keys are upper-case names because toOid upper-cases its input before the lookup, so a key
     * added here in lower case would never be found.
     */
    public static Map nameToOid = new HashMap();

    public static Map oidToName = new HashMap();

    static {
        nameToOid.put(sm1Name, SmOids.sm1Algorithm);
        nameToOid.put(sm4Name, SmOids.sm4Algorithm);
        // AES and AES128ECB both give aes128Ecb, so the short name stands for the 128-bit ECB
        // identifier.
        nameToOid.put(aesName, AesOids.aes128Ecb);
        nameToOid.put("AES128ECB", AesOids.aes128Ecb);
        nameToOid.put("AES128CBC", AesOids.aes128Cbc);
        nameToOid.put("AES128OFB", AesOids.aes128Ofb);
        nameToOid.put("AES128CFB", AesOids.aes128Cfb);
        nameToOid.put("AES128WRAP", AesOids.aes128Wrap);
        nameToOid.put("AES128GCM", AesOids.aes128Gcm);
        nameToOid.put("AES128CCM", AesOids.aes128Ccm);
        nameToOid.put("AES192ECB", AesOids.aes192Ecb);
        nameToOid.put("AES192CBC", AesOids.aes192Cbc);
        nameToOid.put("AES192OFB", AesOids.aes192Ofb);
        nameToOid.put("AES192CFB", AesOids.aes192Cfb);
        nameToOid.put("AES192WRAP", AesOids.aes192Wrap);
        nameToOid.put("AES192GCM", AesOids.aes192Gcm);
        nameToOid.put("AES192CCM", AesOids.aes192Ccm);
        nameToOid.put("AES256ECB", AesOids.aes256Ecb);
        nameToOid.put("AES256CBC", AesOids.aes256Cbc);
        nameToOid.put("AES256OFB", AesOids.aes256Ofb);
        nameToOid.put("AES256CFB", AesOids.aes256Cfb);
        nameToOid.put("AES256WRAP", AesOids.aes256Wrap);
        nameToOid.put("AES256GCM", AesOids.aes256Gcm);
        nameToOid.put("AES256CCM", AesOids.aes256Ccm);
        oidToName.put(SmOids.sm4Algorithm, sm4Name);
        oidToName.put(SmOids.sm1Algorithm, sm1Name);
        // The next put uses the same key and replaces this value, so toName(AesOids.aes128Ecb)
        // returns "AES128ECB", not "AES".
        oidToName.put(AesOids.aes128Ecb, aesName);
        oidToName.put(AesOids.aes128Ecb, "AES128ECB");
        oidToName.put(AesOids.aes128Cbc, "AES128CBC");
        oidToName.put(AesOids.aes128Ofb, "AES128OFB");
        oidToName.put(AesOids.aes128Cfb, "AES128CFB");
        oidToName.put(AesOids.aes128Wrap, "AES128WRAP");
        oidToName.put(AesOids.aes128Gcm, "AES128GCM");
        oidToName.put(AesOids.aes128Ccm, "AES128CCM");
        oidToName.put(AesOids.aes192Ecb, "AES192ECB");
        oidToName.put(AesOids.aes192Cbc, "AES192CBC");
        oidToName.put(AesOids.aes192Ofb, "AES192OFB");
        oidToName.put(AesOids.aes192Cfb, "AES192CFB");
        oidToName.put(AesOids.aes192Wrap, "AES192WRAP");
        oidToName.put(AesOids.aes192Gcm, "AES192GCM");
        oidToName.put(AesOids.aes192Ccm, "AES192CCM");
        oidToName.put(AesOids.aes256Ecb, "AES256ECB");
        oidToName.put(AesOids.aes256Cbc, "AES256CBC");
        oidToName.put(AesOids.aes256Ofb, "AES256OFB");
        oidToName.put(AesOids.aes256Cfb, "AES256CFB");
        oidToName.put(AesOids.aes256Wrap, "AES256WRAP");
        oidToName.put(AesOids.aes256Gcm, "AES256GCM");
        oidToName.put(AesOids.aes256Ccm, "AES256CCM");
    }

    public static ASN1ObjectIdentifier toOid(String cipherName) {
        cipherName = Strings.toUpperCase(cipherName);
        if (nameToOid.containsKey(cipherName)) {
            return (ASN1ObjectIdentifier) nameToOid.get(cipherName);
        } else {
            // A name that is not in the map is read as a dotted identifier string, and the
            // BouncyCastle constructor throws IllegalArgumentException for text that is not in
            // that form.
            return new ASN1ObjectIdentifier(cipherName);
        }
    }

    public static String toName(ASN1ObjectIdentifier cipherOid) {
        // The lookup relies on ASN1ObjectIdentifier equality by identifier value, so a freshly
        // built identifier with the same digits matches the stored constant.
        if (oidToName.containsKey(cipherOid)) {
            return (String) oidToName.get(cipherOid);
        } else {
            return cipherOid.getId();
        }
    }
}
