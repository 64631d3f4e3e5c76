/*
 * Maps public-key algorithm names to ASN.1 identifiers and back, using the same upper-case lookup
 * and dotted-form fallback as the other name tables. SignatureNames.toSignatureOid uses toName
 * here to build the part of the name after WITH.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class KeyNames {

    public static Map keyNameToOid = new HashMap();

    public static Map keyOidToName = new HashMap();

    static {
        keyNameToOid.put("RSA", PKCSObjectIdentifiers.rsaEncryption);
        keyNameToOid.put("RSAENCRYPTION", PKCSObjectIdentifiers.rsaEncryption);
        keyNameToOid.put("DSA", X9ObjectIdentifiers.id_dsa);

        // Each SM2 name maps to a different identifier, but all four reverse to "SM2", so a key
        // identifier from any of them yields "SM2" in a signature name.
        keyNameToOid.put("SM2", SmOids.sm2Arc);
        keyNameToOid.put("SM2_1", SmOids.sm2Curve);
        keyNameToOid.put("SM2_2", SmOids.sm2Signature);
        keyNameToOid.put("SM2_3", SmOids.sm2Encryption);
        keyNameToOid.put("SM3WITHSM2SIGN", SmOids.sm3WithSm2Sign);

        keyOidToName.put(PKCSObjectIdentifiers.rsaEncryption, "RSA");
        keyOidToName.put(X9ObjectIdentifiers.id_dsa, "DSA");

        keyOidToName.put(SmOids.sm2Arc, "SM2");
        keyOidToName.put(SmOids.sm2Curve, "SM2");
        keyOidToName.put(SmOids.sm2Signature, "SM2");
        keyOidToName.put(SmOids.sm2Encryption, "SM2");
        keyOidToName.put(SmOids.sm3WithSm2Sign, "SM3WITHSM2SIGN");
    }

    public static ASN1ObjectIdentifier toOid(String signatureName) {
        // For example, "rsa" is upper-cased to "RSA" and returns
        // PKCSObjectIdentifiers.rsaEncryption.
        signatureName = Strings.toUpperCase(signatureName);
        if (keyNameToOid.containsKey(signatureName)) {
            return (ASN1ObjectIdentifier) keyNameToOid.get(signatureName);
        } else {
            return new ASN1ObjectIdentifier(signatureName);
        }
    }

    public static String toName(ASN1ObjectIdentifier signatureOid) {
        if (keyOidToName.containsKey(signatureOid)) {
            return (String) keyOidToName.get(signatureOid);
        } else {
            return signatureOid.getId();
        }
    }
}
