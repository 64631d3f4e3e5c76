package com.d.a.oid;

import com.c.a.ac.l;
import com.c.a.bi;
import com.c.a.u.r;
import com.c.i.j;

import java.util.HashMap;
import java.util.Map;

public class KeyNames {

    public static Map keyNameToOid = new HashMap();

    public static Map keyOidToName = new HashMap();

    static {
        keyNameToOid.put("RSA", r.do_);
        keyNameToOid.put("RSAENCRYPTION", r.do_);
        keyNameToOid.put("DSA", l.V);

        keyNameToOid.put("SM2", SmOids.sm2Arc);
        keyNameToOid.put("SM2_1", SmOids.sm2Curve);
        keyNameToOid.put("SM2_2", SmOids.sm2Signature);
        keyNameToOid.put("SM2_3", SmOids.sm2Encryption);
        keyNameToOid.put("SM3WITHSM2SIGN", SmOids.sm3WithSm2Sign);

        keyOidToName.put(r.do_, "RSA");
        keyOidToName.put(l.V, "DSA");

        keyOidToName.put(SmOids.sm2Arc, "SM2");
        keyOidToName.put(SmOids.sm2Curve, "SM2");
        keyOidToName.put(SmOids.sm2Signature, "SM2");
        keyOidToName.put(SmOids.sm2Encryption, "SM2");
        keyOidToName.put(SmOids.sm3WithSm2Sign, "SM3WITHSM2SIGN");
    }

    public static bi toOid(String signatureName) {
        signatureName = j.b(signatureName);
        if (keyNameToOid.containsKey(signatureName)) {
            return (bi) keyNameToOid.get(signatureName);
        } else {
            return new bi(signatureName);
        }
    }

    public static String toName(bi signatureOid) {
        if (keyOidToName.containsKey(signatureOid)) {
            return (String) keyOidToName.get(signatureOid);
        } else {
            return signatureOid.e();
        }
    }
}
