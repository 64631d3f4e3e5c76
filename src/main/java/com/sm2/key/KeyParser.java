package com.sm2.key;

import com.sm2.crypto.key.Sm2PrivateKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An SM2 private key read from PKCS#8. Its inner ECPrivateKey may hold d as an INTEGER (as the
 * keys this library meets do) instead of the OCTET STRING of RFC 5915, which BouncyCastle's
 * KeyFactory rejects.
 */
public class KeyParser extends Sm2PrivateKey {

	private KeyParser(BigInteger d) {
		super(d);
	}

	public static KeyParser getInstance(byte[] encoded) throws IOException {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
		ASN1Encodable d = ASN1Sequence.getInstance(info.parsePrivateKey()).getObjectAt(1);
		if (d instanceof ASN1Integer) {
			return new KeyParser(((ASN1Integer) d).getValue());
		}
		return new KeyParser(new BigInteger(1, ASN1OctetString.getInstance(d).getOctets()));
	}
}
