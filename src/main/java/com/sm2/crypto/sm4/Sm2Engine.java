package com.sm2.crypto.sm4;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

import java.security.SecureRandom;

/**
 * The SM2 curve of GM/T 0003 (BouncyCastle's sm2p256v1), a key pair generator on it, and the
 * user hash Z that SM2 signatures and key exchange prefix to the message.
 */
public class Sm2Engine {

	private static final Sm2Engine INSTANCE = new Sm2Engine();

	public final ECDomainParameters domain;
	public final ECCurve curve;
	public final ECKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();

	private Sm2Engine() {
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
		curve = domain.getCurve();
		keyPairGenerator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
	}

	public static Sm2Engine instance() {
		return INSTANCE;
	}

	/** Z = SM3(ENTL || userId || a || b || xG || yG || xA || yA). */
	public byte[] userZ(byte[] userId, ECPoint userKey) {
		SM3Digest sm3 = new SM3Digest();
		int bits = userId.length * 8;
		sm3.update((byte) (bits >> 8));
		sm3.update((byte) bits);
		sm3.update(userId, 0, userId.length);
		ECPoint g = domain.getG();
		ECPoint key = userKey.normalize();
		ECFieldElement[] elements = {curve.getA(), curve.getB(), g.getAffineXCoord(), g.getAffineYCoord(),
				key.getAffineXCoord(), key.getAffineYCoord()};
		for (ECFieldElement element : elements) {
			byte[] bytes = element.getEncoded();
			sm3.update(bytes, 0, bytes.length);
		}
		byte[] z = new byte[sm3.getDigestSize()];
		sm3.doFinal(z, 0);
		return z;
	}
}
