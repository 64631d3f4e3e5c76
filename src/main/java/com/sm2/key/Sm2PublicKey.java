/*
 * Models an SM2 public key as two BigInteger coordinates and moves it between the JCA PublicKey
 * interface and several byte forms: X.509 SubjectPublicKeyInfo DER, the 65-byte 04||x||y point and
 * the raw 64-byte x||y pair. Decoding goes through Sm2PublicKeyPoint, which reads the point out of
 * the info's bit string, and encoding goes back through its toEncodedPoint. The coordinates are
 * public and mutable, and every encoder reads them at call time, so a setter call or a direct
 * field write changes all later output.
 */
package com.sm2.key;

import com.d.a.oid.HexCodec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class Sm2PublicKey implements PublicKey {
	/**
     * oid:1.2.156.10197.1.301
     */
	public static final ASN1ObjectIdentifier ecPublicKey = new ASN1ObjectIdentifier("1.2.156.10197.1.301");;
	public BigInteger x;
	public BigInteger y;
	public static final int SM2_PUBLICS_KEY_SIZE = 64;
	
	public static final ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301");
	
	public Sm2PublicKey(BigInteger x, BigInteger y) {
		this.x = x;
        this.y = y;
    }

    public Sm2PublicKey(Sm2PublicKeyPoint Sm2PublicKeyPoint) {
        this.x = Sm2PublicKeyPoint.getPointX();
        this.y = Sm2PublicKeyPoint.getPointY();
    }

    /**
     * Reads one DER object, treats it as SubjectPublicKeyInfo and hands its bit-string payload to
     * Sm2PublicKeyPoint, which takes bytes 1-32 as x and 33-64 as y; this is the inverse of
     * getEncoded().
     */
    public Sm2PublicKey(byte[] encoded) throws IOException {
        SubjectPublicKeyInfo info =
                SubjectPublicKeyInfo.getInstance(new ASN1InputStream(encoded).readObject());
        Sm2PublicKeyPoint Sm2PublicKeyPoint = new Sm2PublicKeyPoint(info.getPublicKeyData());
        this.x = Sm2PublicKeyPoint.getPointX();
        this.y = Sm2PublicKeyPoint.getPointY();
    }

    public Sm2PublicKey(ECPublicKeySpec spec) {
        this.x = spec.getW().getAffineX();
        this.y = spec.getW().getAffineY();
    }

    /**
     * Any failure while reading the point, such as a bit string too short for the 32-byte copies,
     * surfaces as IllegalArgumentException without its cause.
     */
    public Sm2PublicKey(SubjectPublicKeyInfo info) {
        try {
            Sm2PublicKeyPoint Sm2PublicKeyPoint = new Sm2PublicKeyPoint(info.getPublicKeyData());
            this.x = Sm2PublicKeyPoint.toECPoint().getAffineX();
            this.y = Sm2PublicKeyPoint.toECPoint().getAffineY();
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid info structure in SM2 public key");
        }
    }

    public static Sm2PublicKey getInstance(Sm2PublicKeyPoint Sm2PublicKeyPoint) throws IOException {
        return new Sm2PublicKey(Sm2PublicKeyPoint);
    }

	/**
	 * Works only for keys whose getEncoded() yields a DER SubjectPublicKeyInfo carrying a 65-byte
	 * point, since those bytes are re-parsed through the byte[] constructor.
	 */
	public static Sm2PublicKey getInstance(PublicKey key) throws IOException {
        return getInstance(key.getEncoded());
    }

    public static Sm2PublicKey getInstance(byte[] encoded) throws IOException {
        return new Sm2PublicKey(encoded);
    }
	
	/**
	 * 解码公钥
	 * @param bytes 65字节非压缩公钥(04||x||y)
	 * @return Sm2公钥
	 */
	public static Sm2PublicKey parseEncode(byte[] bytes){
		// Byte 0, the format byte, is skipped without being checked; bytes 1-32 become x and bytes
		// 33-64 become y.
		if(bytes.length != 65){
			throw new IllegalArgumentException("bytes lenth is not suit 65 bytes:" + bytes.length);
		}
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(bytes, 1, x, 0, 32);
		System.arraycopy(bytes, 33, y, 0, 32);
		return getInstance(HexCodec.bytesToBigInteger(x), HexCodec.bytesToBigInteger(y));
	}

	/**
	 * 解码公钥
	 * @param bytes 64字节公钥(x||y),非编码
	 * @return Sm2公钥
	 */
	public static Sm2PublicKey parse(byte[] bytes){
		// Reverse of getPublicKeyValue and getEncoded(true): bytes 0-31 become x and bytes 32-63
		// become y, with no format byte.
		if(bytes.length != SM2_PUBLICS_KEY_SIZE){
			throw new IllegalArgumentException("bytes lenth is not suit 64 bytes:" + bytes.length);
		}
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(bytes, 0, x, 0, 32);
		System.arraycopy(bytes, 32, y, 0, 32);
		return getInstance(HexCodec.bytesToBigInteger(x), HexCodec.bytesToBigInteger(y));
	}
	
	public static Sm2PublicKey getInstance(BigInteger x, BigInteger y) {
		return new Sm2PublicKey(x, y);
	}
	
	/**
	 * 获取编码公钥
	 * @return 编码公钥
	 */
    public byte[] getPublicKeyData(){
        // Each coordinate is right-aligned in its 32-byte slot ending at index 32 or 64, so a
        // short array leaves leading zeros; for example a 31-byte x is copied to offset 2 and
        // result[1] stays 0.
        byte[] result = new byte[65];
        result[0] = 4;
        byte[] x_Value = HexCodec.bigIntegerToBytes(x);
        byte[] y_Value = HexCodec.bigIntegerToBytes(y);
        System.arraycopy(x_Value, 0, result, 33 - x_Value.length, x_Value.length);
        System.arraycopy(y_Value, 0, result, 65 - y_Value.length, y_Value.length);
        return result;
    }
    
    /**
     * 获取公钥
     * @return 公钥
     */
    public byte[] getPublicKeyValue(){
        byte[] result = new byte[SM2_PUBLICS_KEY_SIZE];
        //此处未处理 x,y<32的情况
        byte[] x_Value = HexCodec.bigIntegerToBytes(x);
        byte[] y_Value = HexCodec.bigIntegerToBytes(y);
        // Unlike getPublicKeyData, this copies the first 32 bytes of each array with no alignment
        // and no format byte.
        System.arraycopy(x_Value, 0, result, 0, 32);
        System.arraycopy(y_Value, 0, result, 32, 32);
        return result;
    }

    @Override
    public String toString() {
        // The number after the label is the bit length of x only.
        String b = "SM2 public key, " + this.x.bitLength();
        b += "\n  x exponent: " + this.x;
        b += "\n  y exponent: "
                + this.y;
        return b;
    }
	
	@Override
	public byte[] getEncoded() { 
		// Wraps the 65-byte 04||x||y point together with the algorithm identifier built from
		// id_ecPublicKey and SM2. The bytes returned are info's DER encoding.
		ECPoint ecPoint = new ECPoint(x, y);
		SubjectPublicKeyInfo info =
				new SubjectPublicKeyInfo(
                        new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SM2), new Sm2PublicKeyPoint(ecPoint).toEncodedPoint());
		// Key.getEncoded() declares no checked exception, so an IOException from DER encoding is
		// rethrown as IllegalStateException.
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public String getAlgorithm() {
		return "SM2";
	}

	/**
	 * Names the SubjectPublicKeyInfo DER form that getEncoded() returns, as the Key interface
	 * expects.
	 */
	@Override
	public String getFormat() {
		return "X.509";
	}
	
	/**
	 * 获取公钥
	 * @param compressed 为true时返回64字节x||y,否则返回X.509编码
	 * @return 公钥
	 */
	public byte[] getEncoded(boolean compressed){
		// The true branch gives the same 64-byte x||y layout as getPublicKeyValue, which parse
		// accepts back.
		if(compressed){
			byte[] result = new byte[SM2_PUBLICS_KEY_SIZE];
			System.arraycopy(HexCodec.bigIntegerToBytes(x), 0, result, 0, 32);
			System.arraycopy(HexCodec.bigIntegerToBytes(y), 0, result, 32, 32);
			return result;
		}else {
			return getEncoded();
		}
	}

    public BigInteger getX() {
        return x;
    }
    
    /**
     * Converts through HexCodec and stores via the BigInteger overload, so every encoder picks up
     * the new x on its next call.
     */
    public void setX(byte[] x) {
    	setX(HexCodec.bytesToBigInteger(x));
    }

    public void setX(BigInteger x) {
        this.x = x;
    }

    public BigInteger getY() {
        return y;
    }
    
    public void setY(byte[] y) {
    	setY(HexCodec.bytesToBigInteger(y));
    }

    public void setY(BigInteger y) {
        this.y = y;
    }

}
