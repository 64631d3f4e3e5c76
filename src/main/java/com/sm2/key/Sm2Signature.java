package com.sm2.key;

import com.c.a.be;
import com.c.a.bh;
import com.c.a.bn;
import com.c.a.c_2;
import com.c.a.d_2;
import com.c.a.f_2;
import com.c.a.n_2;
import com.d.a.oid.HexCodec;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 SEQUENCE OF signature item
 */
public class Sm2Signature extends c_2 {
	
	public BigInteger order;
	
	public BigInteger signatureR;
	public BigInteger signatureS;

	public byte[] tag;
	
	public byte[] cipherText;
	
	public byte[] hash;
	
	public byte[] userId;
	
	public com.c.e.a.f curve;
	
	public com.c.e.a.f generator;
	
	public Sm2Signature() {
	}
	
	public Sm2Signature(BigInteger r, BigInteger s) {
		this.signatureR = r;
		this.signatureS = s;
	}
	
	public static Sm2Signature parseDer(byte[] encoded) throws IOException {
		f_2 seq = new f_2(encoded);
		return fromSequence((n_2) seq.c());
	}

    /**
     * r must be at index 0 and s at index 1, both as integers. Any further elements are ignored.
     */
    public static Sm2Signature fromSequence(final n_2 seq) {
        be r = be.a(seq.a(0));
        be s = be.a(seq.a(1));

        return Sm2Signature.of(r.e(), s.e());
    }
    
    public static Sm2Signature of(final BigInteger r, final BigInteger s) {
    	return new Sm2Signature(r, s);
    }
	
	/**
	 * Input is r||s, 32 bytes each. Fewer than 64 bytes makes arraycopy throw, and bytes after
	 * index 63 are ignored.
	 */
	public static Sm2Signature fromRaw(byte[] signatureData) {
		byte[] rb = new byte[32];
        byte[] sb = new byte[32];
        System.arraycopy(signatureData, 0, rb, 0, 32);
        System.arraycopy(signatureData, 32, sb, 0, 32);
        return Sm2Signature.of(HexCodec.bytesToBigInteger(rb), HexCodec.bytesToBigInteger(sb));
	}
	
	public byte[] toRaw() {
	    // Fixed 64-byte r||s, the layout fromRaw reads back.
	    byte[] sigBytes = new byte[64];
	    byte[] rb = HexCodec.bigIntegerToBytes(signatureR);
        byte[] sb = HexCodec.bigIntegerToBytes(signatureS);
        System.arraycopy(rb, 0, sigBytes, 0, 32);
        System.arraycopy(sb, 0, sigBytes, 32, 32);
        
        return sigBytes;
	}

	@Override
	public bh d() {
		// Adding r before s gives SEQUENCE { r, s }, the order fromSequence expects.
		d_2 vector = new d_2();
		vector.a(new be(signatureR));
		vector.a(new be(signatureS));
		return new bn(vector);
	}
	
}
