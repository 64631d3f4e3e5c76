/*
 * Wraps a parsed BouncyCastle Certificate and exposes its serial number and SM2 subject key.
 * getPublicKey builds an Sm2PublicKey only when the subject key's algorithm identifier names
 * Sm2PublicKey.SM2.
 */
package com.sm2.key;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.security.PublicKey;

/** An X.509 certificate whose subject key is SM2, over BouncyCastle's Certificate structure. */
public class X509Cert {

	/**
	 * Public, so callers can read any field of the raw certificate structure directly.
	 */
	public final Certificate mX509CertificateStructure;

	private X509Cert(Certificate certificate) {
		this.mX509CertificateStructure = certificate;
	}

	public static X509Cert getInstance(byte[] encoded) {
		return new X509Cert(Certificate.getInstance(encoded));
	}

	public PublicKey getPublicKey() {
		SubjectPublicKeyInfo info = mX509CertificateStructure.getSubjectPublicKeyInfo();
		AlgorithmIdentifier algorithm = info.getAlgorithm();
		// Either placement of the SM2 identifier, in the parameters or as the algorithm itself, is
		// accepted; any other identifier throws.
		if (!Sm2PublicKey.SM2.equals(algorithm.getParameters()) && !Sm2PublicKey.SM2.equals(algorithm.getAlgorithm())) {
			throw new IllegalArgumentException("not an SM2 key: " + algorithm.getAlgorithm());
		}
		return new Sm2PublicKey(info);
	}

	public BigInteger getSerialNumber() {
		// The INTEGER's full value, which may be wider than a long.
		return mX509CertificateStructure.getSerialNumber().getValue();
	}
}
