/*
 * Holds an SM2 signature as the integers r and s. It converts them to and from a DER SEQUENCE of
 * two INTEGERs and a 64-byte r||s raw form. parseDer goes through fromSequence, and both it and
 * fromRaw end in of(), which sets only r and s. toRaw and toASN1Primitive are the inverses of
 * fromRaw and fromSequence.
 */
package com.sm2.key;

import com.d.a.oid.HexCodec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 SEQUENCE OF signature item
 */
public class Sm2Signature extends ASN1Object {
	
	public BigInteger order;
	
	public BigInteger signatureR;
	public BigInteger signatureS;

	public byte[] tag;
	
	public byte[] cipherText;
	
	public byte[] hash;
	
	public byte[] userId;
	
	public ECPoint curve;
	
	public ECPoint generator;
	
	public Sm2Signature() {
	}
	
	public Sm2Signature(BigInteger r, BigInteger s) {
		this.signatureR = r;
		this.signatureS = s;
	}
	
	/**
	 * The first DER object read must be a SEQUENCE, or the cast throws a ClassCastException.
	 */
	public static Sm2Signature parseDer(byte[] encoded) throws IOException {
		ASN1InputStream seq = new ASN1InputStream(encoded);
		return fromSequence((ASN1Sequence) seq.readObject());
	}

    public static Sm2Signature fromSequence(final ASN1Sequence seq) {
        // Element 0 is r and element 1 is s, and any further elements are ignored. A sequence with
        // fewer than two elements makes getObjectAt fail.
        ASN1Integer r = ASN1Integer.getInstance(seq.getObjectAt(0));
        ASN1Integer s = ASN1Integer.getInstance(seq.getObjectAt(1));

        return Sm2Signature.of(r.getValue(), s.getValue());
    }
    
    public static Sm2Signature of(final BigInteger r, final BigInteger s) {
    	return new Sm2Signature(r, s);
    }
	
	/**
	 * Needs at least 64 bytes: r from 0..31 and s from 32..63. Bytes past 64 are ignored.
	 */
	public static Sm2Signature fromRaw(byte[] signatureData) {
		byte[] rb = new byte[32];
        byte[] sb = new byte[32];
        System.arraycopy(signatureData, 0, rb, 0, 32);
        System.arraycopy(signatureData, 32, sb, 0, 32);
        return Sm2Signature.of(HexCodec.bytesToBigInteger(rb), HexCodec.bytesToBigInteger(sb));
	}
	
	public byte[] toRaw() {
	    byte[] sigBytes = new byte[64];
	    byte[] rb = HexCodec.bigIntegerToBytes(signatureR);
        byte[] sb = HexCodec.bigIntegerToBytes(signatureS);
        // Exactly 32 bytes are taken from the start of each HexCodec array, which gives the layout
        // fromRaw reads.
        System.arraycopy(rb, 0, sigBytes, 0, 32);
        System.arraycopy(sb, 0, sigBytes, 32, 32);
        
        return sigBytes;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// r is added before s, matching the indices fromSequence reads.
		vector.add(new ASN1Integer(signatureR));
		vector.add(new ASN1Integer(signatureS));
		return new DERSequence(vector);
	}
	
}
