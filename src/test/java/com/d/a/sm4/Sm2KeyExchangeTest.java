/*
 * JUnit test that checks Sm2KeyExchange against Bouncy Castle's SM2Engine in C1C3C2 mode. Both
 * draw their ephemeral key from a FixedSecureRandom fed the same k, which makes the output
 * deterministic. The uncompressed C1, the 32-byte C3 and then C2 must therefore equal the engine's
 * ciphertext byte for byte. The same exchange object is then initialised with the private key d
 * and C1, and must restore the plaintext and reproduce C3.
 */
package com.d.a.sm4;

import static org.junit.Assert.assertArrayEquals;

import com.sm2.crypto.sm4.Sm2Engine;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.test.FixedSecureRandom;
import org.junit.Test;

import java.math.BigInteger;

public class Sm2KeyExchangeTest {

    @Test
    public void matchesBouncyCastleSm2Engine() throws Exception {
        Sm2Engine sm2 = Sm2Engine.instance();
        BigInteger d = new BigInteger("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8", 16);
        // The recipient's public key is d times the curve generator, normalised to affine
        // coordinates.
        ECPoint recipient = sm2.domain.getG().multiply(d).normalize();
        byte[] k = Hex.decode("59276E27D506861A16680F3AD9C02DCCEF3CC1FA3CDBE4CE6D54B80DEAC1BC21");
        byte[] data = "encryption standard".getBytes("UTF-8");

        SM2Engine bc = new SM2Engine(SM2Engine.Mode.C1C3C2);
        bc.init(true, new ParametersWithRandom(new ECPublicKeyParameters(recipient, sm2.domain), new FixedSecureRandom(k)));
        byte[] expected = bc.processBlock(data, 0, data.length);

        ECKeyPairGenerator random = new ECKeyPairGenerator();
        random.init(new ECKeyGenerationParameters(sm2.domain, new FixedSecureRandom(k)));
        Sm2KeyExchange exchange = new Sm2KeyExchange();
        ECPoint c1 = exchange.initialize(random, recipient);
        // encrypt works in place, so a copy keeps data intact for the later comparisons.
        byte[] c2 = data.clone();
        exchange.encrypt(c2);
        byte[] c3 = new byte[32];
        exchange.finish(c3);
        // Uncompressed C1, then C3, then C2 is the byte layout that C1C3C2 mode produces.
        assertArrayEquals(expected, Arrays.concatenate(c1.getEncoded(false), c3, c2));

        exchange.initialize(d, c1);
        exchange.decrypt(c2);
        byte[] check = new byte[32];
        // check must equal c3, so decryption recomputes the same 32-byte value from the recovered
        // plaintext.
        exchange.finish(check);
        assertArrayEquals(data, c2);
        assertArrayEquals(c3, check);
    }
}
