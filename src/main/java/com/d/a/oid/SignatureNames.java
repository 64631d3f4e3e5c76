/*
 * Translates between signature algorithm names and ASN.1 object identifiers, and splits names of
 * the form digest WITH key into their parts. Two static tables, filled once in the static
 * initializer, drive the lookups: toOid and toName read them and fall back to the dotted
 * identifier form when there is no entry. toSignatureOid builds a combined name from DigestNames
 * and KeyNames and resolves it through toOid. The two extract methods work on the name string
 * alone and never consult the tables.
 */
package com.d.a.oid;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignatureNames {

	/**
	 * Keys are upper-case names, and several aliases (with or without the ENCRYPTION suffix, or
	 * DSAWITHSHA1 beside SHA1WITHDSA) map to the same identifier, so callers must upper-case a
	 * name before looking it up here, as toOid does.
	 */
	public static Map signatureNameToOid = new HashMap();

	/**
	 * Holds one canonical short name per identifier, so toName(toOid("SHA256WITHRSAENCRYPTION"))
	 * returns "SHA256WITHRSA" and aliases are normalized on the round trip.
	 */
	public static Map signatureOidToName = new HashMap();

	static {
		signatureNameToOid.put("MD2WITHRSAENCRYPTION", PKCSObjectIdentifiers.md2WithRSAEncryption);
		signatureNameToOid.put("MD2WITHRSA", PKCSObjectIdentifiers.md2WithRSAEncryption);
		signatureNameToOid.put("MD5WITHRSAENCRYPTION", PKCSObjectIdentifiers.md5WithRSAEncryption);
		signatureNameToOid.put("MD5WITHRSA", PKCSObjectIdentifiers.md5WithRSAEncryption);
		signatureNameToOid.put("SHA1WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha1WithRSAEncryption);
		signatureNameToOid.put("SHA1WITHRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption);
		signatureNameToOid.put("SHA224WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha224WithRSAEncryption);
		signatureNameToOid.put("SHA224WITHRSA", PKCSObjectIdentifiers.sha224WithRSAEncryption);
		signatureNameToOid.put("SHA256WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha256WithRSAEncryption);
		signatureNameToOid.put("SHA256WITHRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
		signatureNameToOid.put("SHA384WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha384WithRSAEncryption);
		signatureNameToOid.put("SHA384WITHRSA", PKCSObjectIdentifiers.sha384WithRSAEncryption);
		signatureNameToOid.put("SHA512WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha512WithRSAEncryption);
		signatureNameToOid.put("SHA512WITHRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);
		signatureNameToOid.put("RIPEMD160WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160);
		signatureNameToOid.put("RIPEMD160WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160);
		signatureNameToOid.put("RIPEMD128WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128);
		signatureNameToOid.put("RIPEMD128WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128);
		signatureNameToOid.put("RIPEMD256WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256);
		signatureNameToOid.put("RIPEMD256WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256);
		signatureNameToOid.put("SHA1WITHDSA", X9ObjectIdentifiers.id_dsa_with_sha1);
		signatureNameToOid.put("DSAWITHSHA1", X9ObjectIdentifiers.id_dsa_with_sha1);
		signatureNameToOid.put("SHA224WITHDSA", NISTObjectIdentifiers.dsa_with_sha224);
		signatureNameToOid.put("SHA256WITHDSA", NISTObjectIdentifiers.dsa_with_sha256);
		signatureNameToOid.put("SHA1WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA1);
		signatureNameToOid.put("ECDSAWITHSHA1", X9ObjectIdentifiers.ecdsa_with_SHA1);
		signatureNameToOid.put("SHA224WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA224);
		signatureNameToOid.put("SHA256WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
		signatureNameToOid.put("SHA384WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA384);
		signatureNameToOid.put("SHA512WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA512);
		signatureNameToOid.put("GOST3411WITHGOST3410", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
		signatureNameToOid.put("GOST3411WITHGOST3410-94", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);

		// Both SM spellings resolve to the same SmOids identifier, and the reverse table below
		// maps that identifier back to the shorter spelling.
		signatureNameToOid.put("SM3WITHSM2", SmOids.sm3WithSm2Sign);
		signatureNameToOid.put("SM3WITHSM2ENCRYPTION", SmOids.sm3WithSm2Sign);

		signatureOidToName.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384WITHRSA");
		signatureOidToName.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512WITHRSA");
		signatureOidToName.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160, "RIPEMD160WITHRSA");
		signatureOidToName.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128, "RIPEMD128WITHRSA");
		signatureOidToName.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256, "RIPEMD256WITHRSA");
		signatureOidToName.put(X9ObjectIdentifiers.id_dsa_with_sha1, "SHA1WITHDSA");
		signatureOidToName.put(NISTObjectIdentifiers.dsa_with_sha224, "SHA224WITHDSA");
		signatureOidToName.put(NISTObjectIdentifiers.dsa_with_sha256, "SHA256WITHDSA");
		signatureOidToName.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1WITHECDSA");
		signatureOidToName.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224WITHECDSA");
		signatureOidToName.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256WITHECDSA");
		signatureOidToName.put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384WITHECDSA");
		signatureOidToName.put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512WITHECDSA");
		signatureOidToName.put(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94, "GOST3411WITHGOST3410");

		signatureOidToName.put(SmOids.sm3WithSm2Sign, "SM3WITHSM2");

	}

	public static ASN1ObjectIdentifier toOid(String signatureName) {
		// Upper-casing makes the lookup case-insensitive, so "sha256withRSA" finds the
		// "SHA256WITHRSA" entry.
		signatureName = Strings.toUpperCase(signatureName);
		if (signatureNameToOid.containsKey(signatureName)) {
			return (ASN1ObjectIdentifier) signatureNameToOid.get(signatureName);
		} else {
			// An unknown name is treated as a dotted identifier string such as
			// "1.2.840.113549.1.1.11"; the constructor throws IllegalArgumentException if the text
			// is not a valid identifier.
			return new ASN1ObjectIdentifier(signatureName);
		}
	}

	public static String toName(ASN1ObjectIdentifier signatureOid) {
		if (signatureOidToName.containsKey(signatureOid)) {
			return (String) signatureOidToName.get(signatureOid);
		} else {
			// Unknown identifiers come back in dotted form, which toOid accepts again, so a name
			// produced here can always be passed back to toOid.
			return signatureOid.getId();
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
	public static ASN1ObjectIdentifier toSignatureOid(ASN1ObjectIdentifier digestOid, ASN1ObjectIdentifier encryptionOid) {
		// EC public keys are named "ECDSA" here so that the combined name matches the
		// SHA...WITHECDSA entries. For example, if DigestNames yields "SHA256" and KeyNames yields
		// "RSA", the joined name is "SHA256WITHRSA". A combination with no table entry falls
		// through to toOid's dotted-identifier parsing.
		String keyName = X9ObjectIdentifiers.id_ecPublicKey.equals(encryptionOid) ? "ECDSA" : KeyNames.toName(encryptionOid);
		return toOid(DigestNames.toName(digestOid) + "WITH" + keyName);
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
		// Locale.ENGLISH keeps the case mapping independent of the default locale, so the "WITH"
		// and "AND" searches below match reliably.
		signatureName = signatureName.toUpperCase(Locale.ENGLISH);

		String encryptionName = null;
		int withPos = signatureName.indexOf("WITH");
		// The check requires a non-empty digest part before WITH, so a name starting with WITH, or
		// containing no WITH, yields null.
		if (withPos > 0) {
			withPos += 4;
			// The search for AND starts after WITH. For "SHA256WITHRSAANDMGF1", WITH is at 6, the
			// start moves to 10, AND is found at 13, and the result is "RSA".
			int andPos = signatureName.indexOf("AND", withPos);
			if (andPos > 0) {
				encryptionName = signatureName.substring(withPos, andPos);
			} else {
				encryptionName = signatureName.substring(withPos);
			}

			// ECDSA is reduced to the key name "EC"; for example, "SHA1WITHECDSA" gives "EC".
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

		// The digest is everything before the first WITH, so "MD5WITHRSA" gives "MD5". As in
		// extractEncryptionName, a null input throws NullPointerException at the upper-casing
		// step.
		int withPos = signatureName.indexOf("WITH");
		if (withPos > 0) {
			digestName = signatureName.substring(0, withPos);
		}
		return digestName;
	}
}
