/*
 * Checks the SM2 envelope and certification-request code against a fixed Base64 key, certificate
 * and envelope. The tests decrypt the sample envelope, make a round trip through SmEnvelopedData
 * and SmEnvelopeDecryptor, sign and verify a request from Sm2Signer, and decrypt a hand-built
 * envelope whose content uses DES-EDE3-CBC. They also check the DigestInfo of an RSA request and
 * re-read an encoded public-key point. KeyParser turns KEY into the private key and X509Cert
 * yields the public key from CERT, so the round trips pass only while the two belong to one key
 * pair.
 */
package com.d.a.envelope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sm2.key.KeyParser;
import com.sm2.key.Sm2PublicKey;
import com.sm2.key.Sm2PublicKeyPoint;
import com.sm2.key.X509Cert;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The SM2 envelope and certification request, with the sample key, certificate and envelope of the first commit. */
public class SmEnvelopeTest {

    /**
     * Base64 DER private key, read with KeyParser.getInstance; its public half is the one in CERT.
     */
    private static final String KEY = "MIGIAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG4wbAIBAQIhALnA7rq6r3wDvvyg4JAf2fNUX2B463DW5mR5eEMdErvToUQDQgAEvmDoMtgeRobkOYbWDKUuDaM7GMU8or3XVZI3O0gUWta8pH7evju4aYsMIMftXeq6JvkWgnb08H0fAG2Tv6rhgA==";
    /**
     * The Base64 certificate, split over two literals and joined.
     */
    private static final String CERT = "MIIDrjCCA1mgAwIBAgIUc3aQKIc1ZcX7xKZRe6cXn4kuTSkwDAYIKoEcz1UBg3UFADBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yMB4XDTE3MDkxNDA1NDA0NloXDTE3MDkxNTA1NDA0NlowggEQMQswCQYDVQQGEwJDTjFAMD4GA1UECgw3U2ljaHVhbiBEaWdpdGFsIENlcnRpZmljYXRlIEF1dGhvcml0eSBNYW5hZ2VtZW50IENlbnRlcjEVMBMGA1UECwwMU0NFR0JTTTJURVNUMRgwFgYDVQQLDA9QTjrmtYvor5Xpobnnm64xGzAZBgNVBAsMEklEMzpPcmdhbml6YXRpb25hbDEPMA0GA1UECwwGTk8uMzowMRIwEAYDVQQLDAlOTy4yOlNDQ0ExIDAeBgNVBAsMF05PLjE6MTIzNDU2Nzg5MDEyMzQ1Njc4MRswGQYDVQQEDBIxMjM0NTY3ODkwMTIzNDU2NzgxDTALBgNVBAMMBFNDQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAS+YOgy2B5GhuQ5htYMpS4NozsYxTyivddVkjc7SBRa1rykft6+O7hpiwwgx+1d6rom+RaCdvTwfR8AbZO/quGAo4IBVjCC"
            + "AVIwCQYDVR0TBAIwADALBgNVHQ8EBAMCBsAwSQYIKwYBBQUHAQEEPTA7MDkGCCsGAQUFBzAChi1odHRwOi8vdG9wY2Euc2NjYS5jb20uY24vY2FjZXJ0L3NjZWdiX3NtMi5jcnQwbgYDVR0fBGcwZTBjoGGgX4ZdaHR0cDovLzE4Mi4xMzguMTAxLjE4Mjo1MDgxL1RvcENBL3B1YmxpYy9pdHJ1c2NybD9DQT0wNEZFRUQwMzBEQkVFRENFNTdBNEVBMzFCRjY2QTkwRTAxQUZGMEM5MB8GA1UdIwQYMBaAFEjJYOAumTpwk+ACQkaVYcol/9TqMB0GA1UdDgQWBBToHFmgzorfMBurFCJZUIdmBYKGoTA9BgNVHSAENjA0MDIGBiqBHIbwBjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LnNjY2EuY29tLmNuL2NwczAMBggqgRzPVQGDdQUAA0EA6qIp0PWnC3VpQfwyXspw8Z0SWzohfeE/bxMzZevVAlCLQH9vayp7PsCU45408hMVkm6DvQhTEYw4L/Khvi46yQ==";
    /**
     * A complete Base64 ContentInfo addressed to CERT, which the first test decrypts.
     */
    private static final String ENVELOPE = "MIIBSwYJKoZIhvcNAQcDoIIBPDCCATgCAQAxgfYwgfMCAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTATBgcqhkjOPQIBBggqgRzPVQGCLQR6MHgCINmp/b9eyrONeXLLK3plIyA6fjn0DzUyPpQ4N5FvYvUZAiAZi4iBU0SnxQ+TbBGtASzYM8pbbr2PSKl0wrLqoSG0gQQgtCeNlya2GUxohLzZXLasehSFGKbmr7ntOcWG21oYFwQEEEH77O96ts/SeNph+foiXq0wOgYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAIAgyzVsh66ocj3Ts6cQHPblx3/h6LJE9VvM5LnAkAW6rYo=";

    @Test
    public void sampleEnvelopeDecryptsWithSampleKey() throws Exception {
        byte[] plain = new SmEnvelopeDecryptor(Base64.decodeBase64(ENVELOPE)).decrypt(KeyParser.getInstance(Base64.decodeBase64(KEY)));
        // The decrypted bytes are compared as UTF-8 text.
        assertEquals("你好，世界!", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void envelopeToSampleCertificateDecryptsWithSampleKey() throws Exception {
        byte[] data = "SM2 envelope, SM4 content of 37 bytes".getBytes(StandardCharsets.UTF_8);
        // The two-argument encrypt chooses its own content key; getEncoded yields the ContentInfo
        // DER that the decryptor accepts.
        byte[] envelope = SmEnvelopedData.encrypt(X509Cert.getInstance(Base64.decodeBase64(CERT)), data).getEncoded();
        assertArrayEquals(data, new SmEnvelopeDecryptor(envelope).decrypt(KeyParser.getInstance(Base64.decodeBase64(KEY))));
    }

    @Test
    public void certificationRequestSignsParsesAndVerifies() throws Exception {
        // Subject DN, digest name and CERT's public key; signing with KEY must then verify against
        // that public key.
        Sm2Signer request = Sm2Signer.create("CN=SM2 test, O=xahyz, C=CN", "SM3",
                X509Cert.getInstance(Base64.decodeBase64(CERT)).getPublicKey());
        request.sign(KeyParser.getInstance(Base64.decodeBase64(KEY)));
        byte[] der = request.getEncoded();
        assertTrue(Sm2Signer.parse(der).verify());
        // Flipping the lowest bit of the last byte changes the signature, which ends the DER. The
        // request still parses, but verify must then be false.
        der[der.length - 1] ^= 1;
        assertFalse(Sm2Signer.parse(der).verify());
    }

    /** A content cipher in CBC mode (as DES-EDE3-CBC envelopes have) decrypts with the IV its parameters carry. */
    @Test
    public void envelopeWithAChainedContentCipherUsesItsIv() throws Exception {
        // Registers Bouncy Castle so the "BC" provider name resolves; a second registration in the
        // same JVM is ignored.
        Security.addProvider(new BouncyCastleProvider());
        // 16 bytes, a two-key DESede key; the IV is 8 bytes, one DES block.
        byte[] key = "16-byte DES key!".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "8b IV 01".getBytes(StandardCharsets.UTF_8);
        byte[] data = "DES-EDE3-CBC content".getBytes(StandardCharsets.UTF_8);
        // Only the recipient infos are kept. The three-argument encrypt takes this key as the
        // content key, so they carry the same key that encrypts the CBC content below.
        EnvelopedData sm4 = EnvelopedData.getInstance(SmEnvelopedData.encrypt(X509Cert.getInstance(Base64.decodeBase64(CERT)), data, key).getContent());
        Cipher cbc = Cipher.getInstance("DESede/CBC/PKCS5Padding", "BC");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        // The IV travels as an OCTET STRING in the algorithm parameters, and the decryptor must
        // take it from there.
        EncryptedContentInfo content = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv)), new DEROctetString(cbc.doFinal(data)));
        // No originator info and no unprotected attributes, wrapped in a ContentInfo like the
        // other envelopes.
        byte[] envelope = new ContentInfo(CMSObjectIdentifiers.envelopedData,
                new EnvelopedData(null, sm4.getRecipientInfos(), content, (ASN1Set) null)).getEncoded();

        assertArrayEquals(data, new SmEnvelopeDecryptor(envelope).decrypt(KeyParser.getInstance(Base64.decodeBase64(KEY))));
    }

    /** A parsed request for an RSA key hashes itself with the digest its signature names. */
    @Test
    public void requestForAnRsaKeyHashesWithItsDigest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh key pair each run, so the expected bytes are computed rather than fixed.
        KeyPair rsa = generator.generateKeyPair();
        Sm2Signer request = Sm2Signer.create("CN=RSA test, O=xahyz, C=CN", "SHA256", rsa.getPublic());
        request.sign(rsa.getPrivate());
        Sm2Signer parsed = Sm2Signer.parse(request.getEncoded());
        // The expected value is the SHA-256 of getRandomBytes(), wrapped in a DigestInfo with NULL
        // parameters; encodeDigestInfo must match it byte for byte.
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(parsed.getRandomBytes());
        assertArrayEquals(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), sha256).getEncoded(),
                parsed.encodeDigestInfo());
    }

    @Test
    public void publicKeyPointReadsBackFromItsEncoding() throws Exception {
        Sm2PublicKey key = (Sm2PublicKey) X509Cert.getInstance(Base64.decodeBase64(CERT)).getPublicKey();
        Sm2PublicKeyPoint point = new Sm2PublicKeyPoint(key.getX(), key.getY());
        // The encoding is read back as an ASN.1 primitive, and both coordinates must survive.
        Sm2PublicKeyPoint back = Sm2PublicKeyPoint.getInstance(ASN1Primitive.fromByteArray(point.getEncoded()));
        assertEquals(key.getX(), back.getPointX());
        assertEquals(key.getY(), back.getPointY());
    }
}
