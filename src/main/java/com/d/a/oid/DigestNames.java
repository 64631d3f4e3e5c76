/*
 * Maps digest names to ASN.1 identifiers and back, using the same upper-case lookup and
 * dotted-form fallback as the other name classes in this package. Several spellings map to one
 * identifier, but the reverse map holds one name per identifier, so "SHA-256" passed through toOid
 * and then toName becomes "SHA256". normalizeDigestName maps some of those short names back to
 * hyphenated spellings.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class DigestNames {

	public static Map digestNameToOid = new HashMap();
	public static Map digestOidToName = new HashMap();
	static {

		digestNameToOid.put("MD5", PKCSObjectIdentifiers.md5);
		// SHA, SHA1 and SHA-1 all give the same identifier, and the reverse map below returns it
		// as "SHA1".
		digestNameToOid.put("SHA", OIWObjectIdentifiers.idSHA1);
		digestNameToOid.put("SHA1", OIWObjectIdentifiers.idSHA1);
		digestNameToOid.put("SHA-1", OIWObjectIdentifiers.idSHA1);
		digestNameToOid.put("SHA224", NISTObjectIdentifiers.id_sha224);
		digestNameToOid.put("SHA-224", NISTObjectIdentifiers.id_sha224);
		digestNameToOid.put("SHA256", NISTObjectIdentifiers.id_sha256);
		digestNameToOid.put("SHA-256", NISTObjectIdentifiers.id_sha256);
		digestNameToOid.put("SHA384", NISTObjectIdentifiers.id_sha384);
		digestNameToOid.put("SHA-384", NISTObjectIdentifiers.id_sha384);
		digestNameToOid.put("SHA512", NISTObjectIdentifiers.id_sha512);
		digestNameToOid.put("SHA-512", NISTObjectIdentifiers.id_sha512);

		digestNameToOid.put("SM3", SmOids.sm3Digest);
		digestNameToOid.put("SM3_1", SmOids.sm3Digest1);
		digestNameToOid.put("SM3_2", SmOids.sm3Digest2);

		digestOidToName.put(PKCSObjectIdentifiers.md5, "MD5");
		digestOidToName.put(OIWObjectIdentifiers.idSHA1, "SHA1");
		digestOidToName.put(NISTObjectIdentifiers.id_sha224, "SHA224");
		digestOidToName.put(NISTObjectIdentifiers.id_sha256, "SHA256");
		digestOidToName.put(NISTObjectIdentifiers.id_sha384, "SHA384");
		digestOidToName.put(NISTObjectIdentifiers.id_sha512, "SHA512");

		// All three SM3 identifiers reverse to "SM3", while toOid("SM3") gives only sm3Digest.
		digestOidToName.put(SmOids.sm3Digest, "SM3");
		digestOidToName.put(SmOids.sm3Digest1, "SM3");
		digestOidToName.put(SmOids.sm3Digest2, "SM3");
	}

	public static ASN1ObjectIdentifier toOid(String digestName) {
		digestName = Strings.toUpperCase(digestName);
		if (digestNameToOid.containsKey(digestName)) {
			return (ASN1ObjectIdentifier) digestNameToOid.get(digestName);
		} else {
			return new ASN1ObjectIdentifier(digestName);
		}
	}

	public static String toName(ASN1ObjectIdentifier digestOid) {
		if (digestOidToName.containsKey(digestOid)) {
			return (String) digestOidToName.get(digestOid);
		} else {
			return digestOid.getId();
		}
	}

	/**
	 * Matching is exact and case-sensitive and covers only the five listed spellings, so any other
	 * input, such as "SHA1" or "sha256", comes back unchanged. A null argument throws
	 * NullPointerException at the first equals call.
	 */
	public static String normalizeDigestName(String digestName) {
		if (digestName.equals("SHA")) {
			digestName = "SHA-1";
		} else if (digestName.equals("SHA224")) {
			digestName = "SHA-224";
		} else if (digestName.equals("SHA256")) {
			digestName = "SHA-256";
		} else if (digestName.equals("SHA384")) {
			digestName = "SHA-384";
		} else if (digestName.equals("SHA512")) {
			digestName = "SHA-512";
		}

		return digestName;
	}
}
