package com.sm2.key;

import com.c.a.ap;
import com.c.a.bh;
import com.c.a.bj;
import com.c.a.c_2;
import com.c.a.n_2;
import com.c.a.s_2;
import com.d.a.oid.HexCodec;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * Holds the point and serializes itself through d(). Two layouts are in use. The first is 64-byte
 * x||y inside an octet string, used by d() and the sequence constructor. The second is 65-byte
 * 04||x||y, used by toEncodedPoint and the ap and byte[] constructors.
 */
public class Sm2PublicKeyPoint extends c_2 {

    private BigInteger pointX;
    private BigInteger pointY;

    public Sm2PublicKeyPoint(BigInteger pointX, BigInteger pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public static Sm2PublicKeyPoint getInstance(
            s_2 obj,
            boolean isExplicit) {
        return getInstance(n_2.a(obj, isExplicit));
    }

    /**
     * An existing instance is returned unchanged and a sequence is parsed. A null argument fails
     * with NullPointerException while the message is being built.
     */
    public static Sm2PublicKeyPoint getInstance(Object obj)
    {
        if (obj instanceof Sm2PublicKeyPoint)
        {
            return (Sm2PublicKeyPoint)obj;
        }
        else if (obj instanceof n_2)
        {
            return new Sm2PublicKeyPoint((n_2)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: "
                + obj.getClass().getName());
    }

    public Sm2PublicKeyPoint(ECPoint publicKeyPoint) {
        this.pointX = publicKeyPoint.getAffineX();
        this.pointY = publicKeyPoint.getAffineY();
    }

    public Sm2PublicKeyPoint(n_2 seq) {
        // Only the first element of the sequence is read. It must be an octet string, or the cast
        // throws ClassCastException. Its content is x then y, with no prefix byte.
        bj octString = (bj) seq.e().nextElement();
        byte[] substring = octString.g();
        byte[] pX;
        byte[] pY;
        pX = new byte[32];
        pY = new byte[32];
        System.arraycopy(substring, 0, pX, 0, 32);
        this.pointX = HexCodec.bytesToBigInteger(pX);
        System.arraycopy(substring, 32, pY, 0, 32);
        this.pointY = HexCodec.bytesToBigInteger(pY);
    }

    public Sm2PublicKeyPoint(ap os) {
        byte[] substring = os.f();
        byte[] pX;
        byte[] pY;
        pX = new byte[32];
        pY = new byte[32];
        // Index 0 holds the point-format prefix and is skipped. Its value is not checked.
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
        // Same 65-byte layout as above. An array shorter than 65 bytes makes arraycopy throw.
        System.arraycopy(pubKey, 1, pX, 0, 32);
        this.pointX = HexCodec.bytesToBigInteger(pX);
        System.arraycopy(pubKey, 33, pY, 0, 32);
        this.pointY = HexCodec.bytesToBigInteger(pY);
    }

    public ECPoint toECPoint() {
        return new ECPoint(pointX, pointY);
    }


    @Override
    public bh d() {
        // Matches the sequence constructor: 64 bytes, x then y.
        byte[] data = new byte[64];
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointX), 0, data, 0, 32);
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointY), 0, data, 32, 32);
        bh bh = new bj(data);
        return bh;
    }

    public byte[] toEncodedPoint() {
        byte[] data = new byte[65];
        data[0] = 0x04;
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointX), 0, data, 1, 32);
        System.arraycopy(HexCodec.bigIntegerToBytes(this.pointY), 0, data, 33, 32);
        return data;
    }

    public BigInteger getPointX() {
        return pointX;
    }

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
