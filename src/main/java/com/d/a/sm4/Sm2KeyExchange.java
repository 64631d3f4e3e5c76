package com.d.a.sm4;

import com.c.b.b_2;
import com.c.b.f.k;
import com.c.b.k.u;
import com.c.b.k.v;

import java.math.BigInteger;

public class Sm2KeyExchange {
	private Sm3Digest innerDigest;
	private Sm3Digest outerDigest;
	private com.c.e.a.f ephemeralPoint;
	private int counter = 1;
	private byte[] keyBlock = new byte[32];
	private byte keyBlockPos = 0;

	private void init() {
		innerDigest = new Sm3Digest();
		outerDigest = new Sm3Digest();
    	byte[] xi = com.d.a.oid.HexCodec.toByteArray(ephemeralPoint.b().a());
		innerDigest.update(xi,0, xi.length);
		outerDigest.update(xi,0, xi.length);
    	byte[] yi = com.d.a.oid.HexCodec.toByteArray(ephemeralPoint.c().a());
		innerDigest.update(yi,0,yi.length);
		counter = 1;
		nextKeyBlock();
	}

	private void nextKeyBlock() {
		Sm3Digest digest = new Sm3Digest(innerDigest);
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

	public com.c.e.a.f initialize(k bc, com.c.e.a.f r) {
		b_2 cka = bc.a();
		u tida = (u) cka.b();
		v riddle = (v) cka.a();
		BigInteger bkt = tida.c();
		com.c.e.a.f rkt = riddle.c();
		ephemeralPoint = r.a(bkt);
		init();
		return rkt;
	}

	public com.c.e.a.f initialize(Sm2Engine a, com.c.e.a.f rb) {
		return initialize(a.keyPairGenerator, rb);
	}

	public void encrypt(byte[] data) {
		outerDigest.update(data, 0, data.length);
		for (int i = 0; i < data.length; i++) {
			if (keyBlockPos == keyBlock.length)
				nextKeyBlock();
			data[i] = (byte)(data[i] ^ keyBlock[keyBlockPos++]);
		}
	}

	public void initialize(BigInteger bkt,com.c.e.a.f rkt) {
		ephemeralPoint = rkt.a(bkt);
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
    	byte[] y = com.d.a.oid.HexCodec.toByteArray(ephemeralPoint.c().a());
		outerDigest.update(y, 0, y.length);
		outerDigest.doFinal(mkb, 0);
		init();
	}
}
