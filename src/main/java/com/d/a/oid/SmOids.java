/*
 * Declares ASN.1 identifier constants for the SM algorithms, several of which the name classes in
 * this package put in their maps. As interface fields they are implicitly public, static and
 * final, and they are created once when the interface is initialized. Most sit under the
 * 1.2.156.10197.1 prefix, with sub-identifiers one level below sm2Arc and sm3Digest and a separate
 * group under 1.2.156.10197.6.1.4.2.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SmOids {

    /**
     * sm2Curve, sm2Signature and sm2Encryption are this identifier with .1, .2 and .3 appended.
     */
    ASN1ObjectIdentifier sm2Arc = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    ASN1ObjectIdentifier sm2Curve = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");

    ASN1ObjectIdentifier sm2Signature = new ASN1ObjectIdentifier("1.2.156.10197.1.301.2");

    ASN1ObjectIdentifier sm2Encryption = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

    ASN1ObjectIdentifier sm3WithSm2Sign = new ASN1ObjectIdentifier("1.2.156.10197.1.501");

    ASN1ObjectIdentifier sm502Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.502");
    ASN1ObjectIdentifier sm503Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.503");
    ASN1ObjectIdentifier sm504Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.504");
    ASN1ObjectIdentifier sm505Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.505");
    ASN1ObjectIdentifier sm506Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.506");

    ASN1ObjectIdentifier sm1Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1.102");

    ASN1ObjectIdentifier sm4Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    ASN1ObjectIdentifier ssf33Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1.101");

    ASN1ObjectIdentifier sm4Wrap105 = new ASN1ObjectIdentifier("1.2.156.10197.1.105");
    ASN1ObjectIdentifier sm4Wrap106 = new ASN1ObjectIdentifier("1.2.156.10197.1.106");

    ASN1ObjectIdentifier sm4Cbc103 = new ASN1ObjectIdentifier("1.2.156.10197.1.103");

    /**
     * sm3Digest1 and sm3Digest2 extend sm3Digest by one more arc.
     */
    ASN1ObjectIdentifier sm3Digest = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    ASN1ObjectIdentifier sm3Digest1 = new ASN1ObjectIdentifier("1.2.156.10197.1.401.1");
    ASN1ObjectIdentifier sm3Digest2 = new ASN1ObjectIdentifier("1.2.156.10197.1.401.2");

    ASN1ObjectIdentifier sm2Arc6 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2");
    ASN1ObjectIdentifier sm2Arc6Sub1 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    ASN1ObjectIdentifier sm2Arc6Sub2 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    ASN1ObjectIdentifier sm2Arc6Sub3 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
    ASN1ObjectIdentifier sm2Arc6Sub4 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4");
    ASN1ObjectIdentifier sm2Arc6Sub5 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.5");
    ASN1ObjectIdentifier sm2Arc6Sub6 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.6");

    ASN1ObjectIdentifier ecPublicKey = new ASN1ObjectIdentifier("1.2.840.10045.2.1");

    /**
     * These two aliases are the same objects as sm2Arc and sm4Algorithm, so they compare equal and
     * hash alike in the maps.
     */
    ASN1ObjectIdentifier SM2_ENCRYPTION = sm2Arc;

    ASN1ObjectIdentifier SM4_ENCRYPTION = sm4Algorithm;

}
