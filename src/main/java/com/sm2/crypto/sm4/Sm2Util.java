/*
 * Signs and verifies data with BouncyCastle's SM2Signer over the curve and domain of the Sm2Engine
 * singleton. PlainDSAEncoding makes the signature the fixed-width r||s form rather than DER. sign
 * takes the private scalar as bytes turned into a BigInteger by HexCodec, while verify takes an
 * encoded public point, so the two keys arrive in different forms. Each call builds its own
 * signer, so the two methods share nothing but the engine's domain.
 */
package com.sm2.crypto.sm4;

import com.d.a.oid.HexCodec;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * SM2 signatures with SM3 and the default user id "1234567812345678" (BouncyCastle's SM2Signer),
 * as 64 bytes r||s.
 */
public class Sm2Util {

	public static byte[] sign(byte[] privateKey, byte[] data) throws IOException {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		ECPrivateKeyParameters key = new ECPrivateKeyParameters(
				HexCodec.bytesToBigInteger(privateKey), Sm2Engine.instance().domain);
		// The signer draws its per-signature nonce from this SecureRandom, so signing the same
		// data twice yields two different, equally valid signatures.
		signer.init(true, new ParametersWithRandom(key, new SecureRandom()));
		signer.update(data, 0, data.length);
		try {
			return signer.generateSignature();
		} catch (CryptoException e) {
			// CryptoException is wrapped so callers of sign handle a single checked IOException.
			throw new IOException(e);
		}
	}

	/** @param publicKey the encoded point, 04||x||y */
	public static boolean verify(byte[] publicKey, byte[] data, byte[] signature) {
		Sm2Engine engine = Sm2Engine.instance();
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		// decodePoint throws rather than returning false when the bytes are not a valid point
		// encoding.
		signer.init(false, new ECPublicKeyParameters(engine.curve.decodePoint(publicKey), engine.domain));
		signer.update(data, 0, data.length);
		return signer.verifySignature(signature);
	}
}
