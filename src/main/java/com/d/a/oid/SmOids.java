package com.d.a.oid;

import com.c.a.bi;

public interface SmOids {

    bi sm2Arc = new bi("1.2.156.10197.1.301");

    bi sm2Curve = new bi("1.2.156.10197.1.301.1");

    bi sm2Signature = new bi("1.2.156.10197.1.301.2");

    bi sm2Encryption = new bi("1.2.156.10197.1.301.3");

    bi sm3WithSm2Sign = new bi("1.2.156.10197.1.501");

    bi sm502Oid = new bi("1.2.156.10197.1.502");
    bi sm503Oid = new bi("1.2.156.10197.1.503");
    bi sm504Oid = new bi("1.2.156.10197.1.504");
    bi sm505Oid = new bi("1.2.156.10197.1.505");
    bi sm506Oid = new bi("1.2.156.10197.1.506");

    bi sm1Algorithm = new bi("1.2.156.10197.1.102");

    bi sm4Algorithm = new bi("1.2.156.10197.1.104");

    bi ssf33Algorithm = new bi("1.2.156.10197.1.101");

    bi sm4Wrap105 = new bi("1.2.156.10197.1.105");
    bi sm4Wrap106 = new bi("1.2.156.10197.1.106");

    bi sm4Cbc103 = new bi("1.2.156.10197.1.103");

    bi sm3Digest = new bi("1.2.156.10197.1.401");
    bi sm3Digest1 = new bi("1.2.156.10197.1.401.1");
    bi sm3Digest2 = new bi("1.2.156.10197.1.401.2");

    bi sm2Arc6 = new bi("1.2.156.10197.6.1.4.2");
    bi sm2Arc6Sub1 = new bi("1.2.156.10197.6.1.4.2.1");
    bi sm2Arc6Sub2 = new bi("1.2.156.10197.6.1.4.2.2");
    bi sm2Arc6Sub3 = new bi("1.2.156.10197.6.1.4.2.3");
    bi sm2Arc6Sub4 = new bi("1.2.156.10197.6.1.4.2.4");
    bi sm2Arc6Sub5 = new bi("1.2.156.10197.6.1.4.2.5");
    bi sm2Arc6Sub6 = new bi("1.2.156.10197.6.1.4.2.6");

    bi ecPublicKey = new bi("1.2.840.10045.2.1");

}
