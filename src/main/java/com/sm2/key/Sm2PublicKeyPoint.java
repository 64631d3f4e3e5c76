/*
 * Carries an SM2 public point as two BigIntegers and converts it to and from a JCA ECPoint, ASN.1
 * objects and raw byte arrays. Sm2PublicKey builds one from a SubjectPublicKeyInfo bit string and
 * calls toEncodedPoint when it encodes, while extending ASN1Object lets BouncyCastle encode it as
 * a sequence. Every decoder assumes 32-byte coordinates at fixed offsets, and every encoder copies
 * exactly 32 bytes from each coordinate's HexCodec array.
 */
package com.sm2.key;

import com.d.a.oid.HexCodec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * Holds the point and serializes itself through toASN1Primitive(). Two layouts are in use. The first
 * is a sequence holding 64-byte x||y in an octet string, used by toASN1Primitive() and the sequence
 * constructor. The second is 65-byte 04||x||y, used by toEncodedPoint and the bit string and byte[]
 * constructors.
 */
public class Sm2PublicKeyPoint extends ASN1Object {

    private BigInteger pointX;
    private BigInteger pointY;

    public Sm2PublicKeyPoint(BigInteger pointX, BigInteger pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    /**
     * Unwraps the tagged object into a sequence under the given explicit or implicit tagging, then
     * builds from it through getInstance(Object).
     */
    public static Sm2PublicKeyPoint getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    public static Sm2PublicKeyPoint getInstance(Object obj)
    {
        // Existing instances pass through unchanged and sequences are decoded; anything else
        // throws IllegalArgumentException, and null fails at obj.getClass() with
        // NullPointerException.
        if (obj instanceof Sm2PublicKeyPoint)
        {
            return (Sm2PublicKeyPoint)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new Sm2PublicKeyPoint((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: "
                + obj.getClass().getName());
    }

    public Sm2PublicKeyPoint(ECPoint publicKeyPoint) {
        this.pointX = publicKeyPoint.getAffineX();
        this.pointY = publicKeyPoint.getAffineY();
    }

    public Sm2PublicKeyPoint(ASN1Sequence seq) {
        // Only the first element is read and it must be a DEROctetString, or the cast throws
        // ClassCastException; octets shorter than 64 bytes make arraycopy throw, and bytes past 64
        // are ignored.
        DEROctetString octString = (DEROctetString) seq.getObjects().nextElement();
        byte[] substring = octString.getOctets();
        byte[] pX;
        byte[] pY;
        pX = new byte[32];
        pY = new byte[32];
        System.arraycopy(substring, 0, pX, 0, 32);
        this.pointX = HexCodec.bytesToBigInteger(pX);
        System.arraycopy(substring, 32, pY, 0, 32);
        this.pointY = HexCodec.bytesToBigInteger(pY);
    }

    public Sm2PublicKeyPoint(ASN1BitString os) {
        // getBytes returns the bit string's content octets, so index 0 is the format byte, skipped
        // here, and x and y start at indexes 1 and 33.
        byte[] substring = os.getBytes();
        byte[] pX;
        byte[] pY;
        pX = new byte[32];
        pY = new byte[32];
        System.arraycopy(substring, 1, pX, 0, 32);
        this.pointX = HexCodec.bytesToBigInteger(pX);
        System.arraycopy(substring, 33, pY, 0, 32);
        this.pointY = HexCodec.bytesToBigInteger(pY);
    }

    public Sm2PublicKeyPoint(byte[] pubKey) {
        byte[] pX;
        byte[] pY;
        pX = new byte[32];
        pY = new byte[32];
        // Same offsets as the bit string constructor: the leading byte is ignored, so a 65-byte
        // 04||x||y array yields x from bytes 1-32 and y from bytes 33-64.
        System.arraycopy(pubKey, 1, pX, 0, 32);
        this.pointX = HexCodec.bytesToBigInteger(pX);
        System.arraycopy(pubKey, 33, pY, 0, 32);
        this.pointY = HexCodec.bytesToBigInteger(pY);
    }

    public ECPoint toECPoint() {
        return new ECPoint(pointX, pointY);
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        // Matches the sequence constructor: a sequence of an octet string of 64 bytes, x then y.
        byte[] data = new byte[64];
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointX), 0, data, 0, 32);
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointY), 0, data, 32, 32);
        ASN1Primitive bh = new DERSequence(new DEROctetString(data));
        return bh;
    }

    public byte[] toEncodedPoint() {
        byte[] data = new byte[65];
        data[0] = 0x04;
        // Copies the first 32 bytes of each HexCodec array, so output round-trips through the
        // byte[] and bit string constructors only when each coordinate array holds exactly 32
        // bytes.
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointX), 0, data, 1, 32);
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointY), 0, data, 33, 32);
        return data;
    }

    public BigInteger getPointX() {
        return pointX;
    }

    /**
     * Setters mutate in place; toECPoint, toEncodedPoint and toASN1Primitive use the new value on
     * their next call.
     */
    public void setPointX(BigInteger pointX) {
        this.pointX = pointX;
    }

    public BigInteger getPointY() {
        return pointY;
    }

    public void setPointY(BigInteger pointY) {
        this.pointY = pointY;
    }
}
