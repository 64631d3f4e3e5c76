/*
 * SM2 encryption and decryption in a Cipher-like call order: init with a mode and key, update any
 * number of times to buffer input, then doFinal to process the whole buffer at once. Encryption
 * wraps the engine's raw C1C3C2 output in the DER sequence, and decryption unwraps that sequence
 * back to raw form before passing it to the engine.
 */
package com.d.a.sm4;

import com.d.a.oid.HexCodec;
import com.sm2.crypto.key.Sm2PrivateKey;
import com.sm2.crypto.sm4.Sm2Engine;
import com.sm2.key.Sm2PublicKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

/**
 * SM2 public-key encryption (BouncyCastle's SM2Engine) used like a javax.crypto.Cipher. The
 * ciphertext is the GM/T 0009 SM2Cipher structure:
 * SEQUENCE { x INTEGER, y INTEGER, hash OCTET STRING (C3), cipherText OCTET STRING (C2) }.
 */
public class SmCipher {

	/**
	 * C1C3C2 order fixes the raw layout that toSm2Cipher slices and fromSm2Cipher rebuilds.
	 */
	private final SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private boolean encrypting;

	public static SmCipher getInstance() {
		// Each call gives a separate instance with its own engine, buffer and mode.
		return new SmCipher();
	}

	/** @param key an {@link Sm2PublicKey} to encrypt, an {@link Sm2PrivateKey} to decrypt */
	public void init(int opmode, Key key) throws InvalidKeyException {
		Sm2Engine sm2 = Sm2Engine.instance();
		// Any mode other than ENCRYPT_MODE is treated as decryption and then needs a private key.
		encrypting = opmode == Cipher.ENCRYPT_MODE;
		if (encrypting && key instanceof Sm2PublicKey) {
			ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
					sm2.curve.decodePoint(((Sm2PublicKey) key).getPublicKeyData()), sm2.domain);
			// The random source supplies the per-message ephemeral key that becomes C1.
			engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
		} else if (!encrypting && key instanceof Sm2PrivateKey) {
			engine.init(false, new ECPrivateKeyParameters(((Sm2PrivateKey) key).getD(), sm2.domain));
		} else {
			throw new InvalidKeyException("no SM2 key for mode " + opmode + ": " + key);
		}
		// Drops any input buffered before this init.
		input.reset();
	}

	public void update(byte[] data) {
		input.write(data, 0, data.length);
	}

	public byte[] doFinal() throws BadPaddingException {
		byte[] data = input.toByteArray();
		// The buffer is emptied before processing, so even a failed doFinal leaves the instance
		// ready for new input under the same key.
		input.reset();
		try {
			if (encrypting) {
				return toSm2Cipher(engine.processBlock(data, 0, data.length));
			}
			byte[] c1c3c2 = fromSm2Cipher(data);
			return engine.processBlock(c1c3c2, 0, c1c3c2.length);
		} catch (InvalidCipherTextException | IOException | IllegalArgumentException e) {
			// Engine and ASN.1 failures, including a C3 hash mismatch on decryption, all surface
			// as BadPaddingException.
			throw new BadPaddingException(e.getMessage());
		}
	}

	/** 04||x||y||C3||C2 to the SM2Cipher structure. */
	private static byte[] toSm2Cipher(byte[] c1c3c2) throws IOException {
		// Slices a 65-byte uncompressed point, a 32-byte C3 and the rest as C2. A 10-byte message
		// gives 107 bytes, split into x at 1..33, y at 33..65, C3 at 65..97 and C2 at 97..107, and
		// the leading 04 byte is dropped.
		return new DERSequence(new ASN1Encodable[] {
				new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c1c3c2, 1, 33))),
				new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c1c3c2, 33, 65))),
				new DEROctetString(Arrays.copyOfRange(c1c3c2, 65, 97)),
				new DEROctetString(Arrays.copyOfRange(c1c3c2, 97, c1c3c2.length))
		}).getEncoded(ASN1Encoding.DER);
	}

	/** The SM2Cipher structure to 04||x||y||C3||C2. */
	public static byte[] fromSm2Cipher(byte[] der) {
		ASN1Sequence seq = ASN1Sequence.getInstance(der);
		// DER integers lose leading zero bytes, so x and y are padded back to 32 bytes each before
		// the 04 prefix and C3||C2 are joined.
		return Arrays.concatenate(new byte[] {4},
				HexCodec.bigIntegerToBytes(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
				HexCodec.bigIntegerToBytes(ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()),
				Arrays.concatenate(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(),
						ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()));
	}
}
