package com.sm2.crypto.key;

import java.math.BigInteger;
import java.security.PrivateKey;

/** An SM2 private key: the scalar d. It has no encoded form. */
public class Sm2PrivateKey implements PrivateKey {

	private final BigInteger d;

	public Sm2PrivateKey(BigInteger d) {
		this.d = d;
	}

	public BigInteger getD() {
		return d;
	}

	@Override
	public String getAlgorithm() {
		return "SM2";
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}
}
