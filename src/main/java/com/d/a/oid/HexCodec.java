package com.d.a.oid;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

/**
 * Hex strings and the fixed 32-byte unsigned form of SM2 integers (coordinates, r, s), over
 * BouncyCastle's Hex and BigIntegers.
 */
public class HexCodec {

    public static String encodeHex(byte[] data) {
        return Hex.toHexString(data);
    }

    public static byte[] hexToBytes(String hex) {
        return Hex.decode(hex);
    }

    /** Unsigned big-endian, left-padded with zeros to 32 bytes. */
    public static byte[] bigIntegerToBytes(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(32, value);
    }

    /** Reads the bytes as an unsigned big-endian number. */
    public static BigInteger bytesToBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}
