/*
 * Checks Sm4Cipher two ways: raw-byte ECB against a fixed ciphertext and back, then hex-keyed CBC
 * text with an IV, round-tripping a mixed Chinese and ASCII string.
 */
package com.d.a.sm4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class Sm4CipherTest {

    @Test
    public void standardVectorAndBack() throws Exception {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        // The 16-byte key is also the plaintext, exactly one SM4 block, so ECB needs no padding
        // here.
        byte[] cipher = Sm4Cipher.encryptEcb(key, key);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(cipher));
        assertArrayEquals(key, Sm4Cipher.decryptEcb(key, cipher));

        Sm4Cipher text = new Sm4Cipher();
        text.setHexEncoded(true);
        text.setKey("0123456789abcdeffedcba9876543210");
        text.setIv("000102030405060708090a0b0c0d0e0f");
        assertEquals("国密 SM4, CBC with padding", text.decryptCbcText(text.encryptCbcText("国密 SM4, CBC with padding")));
    }
}
