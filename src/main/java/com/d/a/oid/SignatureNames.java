package com.d.a.oid;

import com.c.a.ac.l;
import com.c.a.bi;
import com.c.a.u.r;
import com.c.i.j;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignatureNames {

	public static Map signatureNameToOid = new HashMap();

	public static Map signatureOidToName = new HashMap();

	static {
		signatureNameToOid.put("MD2WITHRSAENCRYPTION", r.dv_);
		signatureNameToOid.put("MD2WITHRSA", r.dv_);
		signatureNameToOid.put("MD5WITHRSAENCRYPTION", r.e_3);
		signatureNameToOid.put("MD5WITHRSA", r.e_3);
		signatureNameToOid.put("SHA1WITHRSAENCRYPTION", r.dx_);
		signatureNameToOid.put("SHA1WITHRSA", r.dx_);
		signatureNameToOid.put("SHA224WITHRSAENCRYPTION", r.dE_);
		signatureNameToOid.put("SHA224WITHRSA", r.dE_);
		signatureNameToOid.put("SHA256WITHRSAENCRYPTION", r.dB_);
		signatureNameToOid.put("SHA256WITHRSA", r.dB_);
		signatureNameToOid.put("SHA384WITHRSAENCRYPTION", r.dC_);
		signatureNameToOid.put("SHA384WITHRSA", r.dC_);
		signatureNameToOid.put("SHA512WITHRSAENCRYPTION", r.dD_);
		signatureNameToOid.put("SHA512WITHRSA", r.dD_);
		signatureNameToOid.put("RIPEMD160WITHRSAENCRYPTION", com.c.a.x.b_2.f);
		signatureNameToOid.put("RIPEMD160WITHRSA", com.c.a.x.b_2.f);
		signatureNameToOid.put("RIPEMD128WITHRSAENCRYPTION", com.c.a.x.b_2.g);
		signatureNameToOid.put("RIPEMD128WITHRSA", com.c.a.x.b_2.g);
		signatureNameToOid.put("RIPEMD256WITHRSAENCRYPTION", com.c.a.x.b_2.h);
		signatureNameToOid.put("RIPEMD256WITHRSA", com.c.a.x.b_2.h);
		signatureNameToOid.put("SHA1WITHDSA", l.W);
		signatureNameToOid.put("DSAWITHSHA1", l.W);
		signatureNameToOid.put("SHA224WITHDSA", com.c.a.q.b_2.C);
		signatureNameToOid.put("SHA256WITHDSA", com.c.a.q.b_2.D);
		signatureNameToOid.put("SHA1WITHECDSA", l.i);
		signatureNameToOid.put("ECDSAWITHSHA1", l.i);
		signatureNameToOid.put("SHA224WITHECDSA", l.m);
		signatureNameToOid.put("SHA256WITHECDSA", l.n);
		signatureNameToOid.put("SHA384WITHECDSA", l.o);
		signatureNameToOid.put("SHA512WITHECDSA", l.p);
		signatureNameToOid.put("GOST3411WITHGOST3410", com.c.a.e.a_2.f);
		signatureNameToOid.put("GOST3411WITHGOST3410-94", com.c.a.e.a_2.f);

		signatureNameToOid.put("SM3WITHSM2", SmOids.sm3WithSm2Sign);
		signatureNameToOid.put("SM3WITHSM2ENCRYPTION", SmOids.sm3WithSm2Sign);

		signatureOidToName.put(r.dv_, "MD2WITHRSA");
		signatureOidToName.put(r.e_3, "MD5WITHRSA");
		signatureOidToName.put(r.dx_, "SHA1WITHRSA");
		signatureOidToName.put(r.dE_, "SHA224WITHRSA");
		signatureOidToName.put(r.dB_, "SHA256WITHRSA");
		signatureOidToName.put(r.dC_, "SHA384WITHRSA");
		signatureOidToName.put(r.dD_, "SHA512WITHRSA");
		signatureOidToName.put(com.c.a.x.b_2.f, "RIPEMD160WITHRSA");
		signatureOidToName.put(com.c.a.x.b_2.g, "RIPEMD128WITHRSA");
		signatureOidToName.put(com.c.a.x.b_2.h, "RIPEMD256WITHRSA");
		signatureOidToName.put(l.W, "SHA1WITHDSA");
		signatureOidToName.put(com.c.a.q.b_2.C, "SHA224WITHDSA");
		signatureOidToName.put(com.c.a.q.b_2.D, "SHA256WITHDSA");
		signatureOidToName.put(l.i, "SHA1WITHECDSA");
		signatureOidToName.put(l.m, "SHA224WITHECDSA");
		signatureOidToName.put(l.n, "SHA256WITHECDSA");
		signatureOidToName.put(l.o, "SHA384WITHECDSA");
		signatureOidToName.put(l.p, "SHA512WITHECDSA");
		signatureOidToName.put(com.c.a.e.a_2.f, "GOST3411WITHGOST3410");

		signatureOidToName.put(SmOids.sm3WithSm2Sign, "SM3WITHSM2");

	}

	public static bi toOid(String signatureName) {
		signatureName = j.b(signatureName);
		if (signatureNameToOid.containsKey(signatureName)) {
			return (bi) signatureNameToOid.get(signatureName);
		} else {
			return new bi(signatureName);
		}
	}

	public static String toName(bi signatureOid) {
		if (signatureOidToName.containsKey(signatureOid)) {
			return (String) signatureOidToName.get(signatureOid);
		} else {
			return signatureOid.e();
		}
	}

	/**
	 * Generates the algorithm identifier for the signature by combining the
	 * digest algorithm name and the encryption algorithm name in standard way.
	 * 
	 * @param digestOid
	 *            digest algorithm oid
	 * @param encryptionOid
	 *            encryption algorithm oid
	 * @return the signature algorithm oid
	 */
	public static bi toSignatureOid(bi digestOid, bi encryptionOid) {
		return toOid(DigestNames.toName(digestOid) + "WITH" + KeyNames.toName(encryptionOid));
	}

	/**
	 * Extract the encryption name from a signature algorithm name in standard
	 * naming scheme. For example "MD5WITHRSA" to "RSA"; "SHA1WITHRSA" to "RSA"
	 * 
	 * @param signatureName
	 *            the signature algorithm name
	 * @return the encryption name on success. null if not found.
	 */
	public static String extractEncryptionName(String signatureName) {
		signatureName = signatureName.toUpperCase(Locale.ENGLISH);

		String encryptionName = null;
		int withPos = signatureName.indexOf("WITH");
		if (withPos > 0) {
			withPos += 4;
			int andPos = signatureName.indexOf("AND", withPos);
			if (andPos > 0) {
				encryptionName = signatureName.substring(withPos, andPos);
			} else {
				encryptionName = signatureName.substring(withPos);
			}

			if (encryptionName.equalsIgnoreCase("ECDSA")) {
				encryptionName = "EC";
			}
		}
		return encryptionName;
	}

	/**
	 * Extract the digest name from a signature algorithm name in standard
	 * naming scheme. For example "MD5WITHRSA" to "MD5"; "SHA256WITHRSA" to
	 * "SHA256"
	 * 
	 * @param signatureName
	 *            the signature algorithm name
	 * @return the digest name on success. null if the name is not a signature
	 *         algorithm name.
	 */
	public static String extractDigestName(String signatureName) {
		signatureName = signatureName.toUpperCase(Locale.ENGLISH);

		String digestName = null;

		int withPos = signatureName.indexOf("WITH");
		if (withPos > 0) {
			digestName = signatureName.substring(0, withPos);
		}
		return digestName;
	}
}
