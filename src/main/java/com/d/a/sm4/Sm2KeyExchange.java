/*
 * Derives a shared EC point and uses it as an SM3-based stream cipher with a running check value.
 * One side calls initialize with a key pair generator and the peer's point d·G, and sends back the
 * returned ephemeral point k·G. The other side calls initialize with d and that point, so both
 * sides reach k·d·G. The key stream is SM3(x || y || counter) in 32-byte blocks, XOR-ed into data
 * in place. A second SM3, seeded with x, takes the plaintext and is closed with y by finish.
 * initialize must come first, because the digests exist only after init.
 */
package com.d.a.sm4;

import com.sm2.crypto.sm4.Sm2Engine;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

public class Sm2KeyExchange {
	private SM3Digest innerDigest;
	private SM3Digest outerDigest;
	private ECPoint ephemeralPoint;
	/**
	 * Big-endian 32-bit block counter, reset to 1 by init.
	 */
	private int counter = 1;
	private byte[] keyBlock = new byte[32];
	/**
	 * Index into keyBlock; reaching 32 triggers the next block.
	 */
	private byte keyBlockPos = 0;

	private void init() {
		innerDigest = new SM3Digest();
		outerDigest = new SM3Digest();
    	// Both digests start with x but only the inner one gets y here; the outer one gets y in
    	// finish, after the data.
    	byte[] xi = com.d.a.oid.HexCodec.bigIntegerToBytes(ephemeralPoint.getAffineXCoord().toBigInteger());
		innerDigest.update(xi,0, xi.length);
		outerDigest.update(xi,0, xi.length);
    	byte[] yi = com.d.a.oid.HexCodec.bigIntegerToBytes(ephemeralPoint.getAffineYCoord().toBigInteger());
		innerDigest.update(yi,0,yi.length);
		counter = 1;
		// Fills the first block at once, so encryption starts at position 0.
		nextKeyBlock();
	}

	private void nextKeyBlock() {
		// Copies the inner digest so its x || y prefix is reused for each counter value.
		SM3Digest digest = new SM3Digest(innerDigest);
		digest.update((byte)((counter>>24) & 0xFF));
		digest.update((byte)((counter>>16) & 0xFF));
		digest.update((byte)((counter>>8) & 0xFF));
		digest.update((byte)(counter & 0xFF));
		digest.doFinal(keyBlock, 0);
		keyBlockPos = 0;
		counter++;
	}

	public Sm2KeyExchange() {

	}

	public ECPoint initialize(ECKeyPairGenerator bc, ECPoint r) {
		AsymmetricCipherKeyPair cka = bc.generateKeyPair();
		ECPrivateKeyParameters tida = (ECPrivateKeyParameters) cka.getPrivate();
		ECPublicKeyParameters riddle = (ECPublicKeyParameters) cka.getPublic();
		BigInteger bkt = tida.getD();
		ECPoint rkt = riddle.getQ();
		// normalize gives the affine coordinates that init reads.
		ephemeralPoint = r.multiply(bkt).normalize();
		init();
		return rkt;
	}

	public ECPoint initialize(Sm2Engine a, ECPoint rb) {
		return initialize(a.keyPairGenerator, rb);
	}

	public void encrypt(byte[] data) {
		// Plaintext is hashed before the XOR here and after it in decrypt, so both ends hash the
		// same bytes.
		outerDigest.update(data, 0, data.length);
		for (int i = 0; i < data.length; i++) {
			if (keyBlockPos == keyBlock.length)
				nextKeyBlock();
			data[i] = (byte)(data[i] ^ keyBlock[keyBlockPos++]);
		}
	}

	public void initialize(BigInteger bkt,ECPoint rkt) {
		ephemeralPoint = rkt.multiply(bkt).normalize();
		init();
	}

	public void decrypt(byte[] data) {

		for (int i = 0; i < data.length; i++) {
			if (keyBlockPos == keyBlock.length)
				nextKeyBlock();
			data[i] = (byte)(data[i] ^ keyBlock[keyBlockPos++]);
		}
		outerDigest.update(data, 0, data.length);
	}

	public void finish(byte[] mkb) {
    	byte[] y = com.d.a.oid.HexCodec.bigIntegerToBytes(ephemeralPoint.getAffineYCoord().toBigInteger());
		outerDigest.update(y, 0, y.length);
		// Writes 32 bytes into mkb from offset 0, then init restarts both the key stream and the
		// check digest from the same point.
		outerDigest.doFinal(mkb, 0);
		init();
	}
}
