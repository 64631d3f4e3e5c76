/*
 * Builds a CMS EnvelopedData message for one recipient and wraps it in a ContentInfo. The
 * symmetric key is encrypted with the recipient certificate's public key through SmCipher, and the
 * content is encrypted with that same key through SmCryptoEngine. The recipient is identified by
 * the certificate's issuer and serial number, and the algorithm identifiers come from SmOids. The
 * encrypt overloads all funnel into the four-argument form: they either generate a random key, or
 * take a supplied key with or without an IV. A main method decrypts a sample envelope with
 * SmEnvelopeDecryptor, then re-envelopes the recovered plaintext under the recovered key.
 */
package com.d.a.envelope;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.sm2.key.KeyParser;
import com.sm2.key.X509Cert;
import com.d.a.oid.HexCodec;
import com.d.a.oid.SmOids;
import com.d.a.sm4.Sm4Context;
import com.d.a.sm4.SmCipher;
import com.d.a.sm4.SmCryptoEngine;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class SmEnvelopedData extends ContentInfo
{
    /**
     * The standard PKCS#7 "data" content type, written into EncryptedContentInfo as the type of
     * the plaintext.
     */
    private static final String DATA_OID = "1.2.840.113549.1.7.1";

    /**
     * Accepts an already-parsed ContentInfo sequence. The sequence is parsed once for the content
     * type and again for the content, so a malformed sequence fails inside getInstance before the
     * super call.
     */
    public SmEnvelopedData(ASN1Sequence sequence) {
        super(ContentInfo.getInstance(sequence).getContentType(), ContentInfo.getInstance(sequence).getContent());
    }

    public SmEnvelopedData(ASN1ObjectIdentifier contentType, ASN1Encodable content) {
        super(contentType, content);
    }

    /**
     * Generates a fresh 16-byte key and passes a null IV, so this overload always takes the ECB
     * branch and records NULL algorithm parameters.
     */
    public static SmEnvelopedData encrypt(X509Cert recipientCert, byte[] data)
            throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecureRandom random = new SecureRandom();
        // 16 bytes is the 128-bit key length used by SM4.
        byte[] aesKey = new byte[16];
        random.nextBytes(aesKey);

        return encrypt(recipientCert, data, aesKey, null);
    }

    /**
     * The caller supplies the key, for example to reproduce an envelope with a known key; the IV
     * is null, so the content is encrypted in ECB mode.
     */
    public static SmEnvelopedData encrypt(X509Cert recipientCert, byte[] data, byte[] aesKey)
            throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        return encrypt(recipientCert, data, aesKey, null);
    }

    /**
     * The key bytes serve twice: as the SM4 content key and as the plaintext that SM2 encrypts for
     * the recipient. The recipient must therefore recover exactly these bytes to decrypt the
     * content.
     */
    public static SmEnvelopedData encrypt(X509Cert recipientCert, byte[] data, byte[] aesKey, byte[] iv)
            throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Encrypt the symmetric key with the recipient's public key.
        SmCipher cipher = SmCipher.getInstance();
        // Uses the public key from the recipient's certificate, so only the matching private key
        // can recover the symmetric key.
        cipher.init(Cipher.ENCRYPT_MODE, recipientCert.getPublicKey());
        cipher.update(aesKey);
        byte[] encryptedKey = cipher.doFinal();

        // Encrypt data by symmetric key.
        SmCryptoEngine engine = new SmCryptoEngine();
        Sm4Context ctx = new Sm4Context();
        // With padding on, input of any length, including empty, can be encrypted.
        ctx.padding = true;
        // 1 selects encryption.
        ctx.mode = 1;
        byte[] encryptedData;
        try {
            engine.setEncryptKey(ctx, aesKey);
            // The choice made here must match the algorithm parameters built below. A null IV
            // gives ECB with NULL parameters, while a 16-byte IV gives CBC with that IV stored as
            // an OCTET STRING, which is how a reader can tell the two modes apart.
            if (iv == null) {
                encryptedData = engine.cryptEcb(ctx, data);
            } else {
               encryptedData = engine.cryptCbc(ctx, iv, data);
            }
        } catch (Exception e) {
            // Any engine failure is rethrown as InvalidKeyException carrying only the original
            // message, which keeps the method's declared exception list unchanged.
            throw new InvalidKeyException(e.getMessage());
        }

        // Construct the RecipientInfo.
        IssuerAndSerialNumber isAsn1 = new IssuerAndSerialNumber(recipientCert.mX509CertificateStructure.getIssuer(),
                recipientCert.getSerialNumber());
        // Issuer-and-serial-number form of the recipient identifier, which the decrypting side
        // matches against its own certificate.
        RecipientIdentifier recipientIdentifier= new RecipientIdentifier(isAsn1);
        // SM2 is the key-transport algorithm, with NULL parameters.
        AlgorithmIdentifier keyEncriptionAlgorithm = new AlgorithmIdentifier(SmOids.SM2_ENCRYPTION, DERNull.INSTANCE);
        DEROctetString encryptedKeyField = new DEROctetString(encryptedKey);

        KeyTransRecipientInfo recipientInfo = new KeyTransRecipientInfo(recipientIdentifier, keyEncriptionAlgorithm, encryptedKeyField);
        RecipientInfo recipientInfos = new RecipientInfo(recipientInfo);

        // Construct the EncryptedContentInfo.
        ASN1ObjectIdentifier dataOid = new ASN1ObjectIdentifier(DATA_OID);
        AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier(SmOids.SM4_ENCRYPTION,
                iv == null ? (ASN1Encodable) DERNull.INSTANCE : new DEROctetString(iv));
        // BER encoding allows the encrypted content to be written as a constructed octet string.
        BEROctetString encryptedContent = new BEROctetString(encryptedData);
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(dataOid, contentEncryptionAlgorithm, encryptedContent);

        // Construct the EnvelopedData.
        EnvelopedData envelopedData = new EnvelopedData(null, new DERSet(recipientInfos),
                                    encryptedContentInfo, (ASN1Set) null);

        // Tags the structure with the PKCS#7 envelopedData type, so getEncoded yields a complete
        // ContentInfo.
        return new SmEnvelopedData(PKCSObjectIdentifiers.envelopedData, envelopedData);
    }



    /**
     * Round-trips the sample data: decrypt with the private key, print the recovered key and text,
     * then encrypt again for the certificate.
     */
    public static void main(String[] args) throws IOException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, CertificateEncodingException {
        String certStr = "MIIDrjCCA1mgAwIBAgIUc3aQKIc1ZcX7xKZRe6cXn4kuTSkwDAYIKoEcz1UBg3UFADBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yMB4XDTE3MDkxNDA1NDA0NloXDTE3MDkxNTA1NDA0NlowggEQMQswCQYDVQQGEwJDTjFAMD4GA1UECgw3U2ljaHVhbiBEaWdpdGFsIENlcnRpZmljYXRlIEF1dGhvcml0eSBNYW5hZ2VtZW50IENlbnRlcjEVMBMGA1UECwwMU0NFR0JTTTJURVNUMRgwFgYDVQQLDA9QTjrmtYvor5Xpobnnm64xGzAZBgNVBAsMEklEMzpPcmdhbml6YXRpb25hbDEPMA0GA1UECwwGTk8uMzowMRIwEAYDVQQLDAlOTy4yOlNDQ0ExIDAeBgNVBAsMF05PLjE6MTIzNDU2Nzg5MDEyMzQ1Njc4MRswGQYDVQQEDBIxMjM0NTY3ODkwMTIzNDU2NzgxDTALBgNVBAMMBFNDQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAS+YOgy2B5GhuQ5htYMpS4NozsYxTyivddVkjc7SBRa1rykft6+O7hpiwwgx+1d6rom+RaCdvTwfR8AbZO/quGAo4IBVjCCAVIwCQYDVR0TBAIwADALBgNVHQ8EBAMCBsAwSQYIKwYBBQUHAQEEPTA7MDkGCCsGAQUFBzAChi1odHRwOi8vdG9wY2Euc2NjYS5jb20uY24vY2FjZXJ0L3NjZWdiX3NtMi5jcnQwbgYDVR0fBGcwZTBjoGGgX4ZdaHR0cDovLzE4Mi4xMzguMTAxLjE4Mjo1MDgxL1RvcENBL3B1YmxpYy9pdHJ1c2NybD9DQT0wNEZFRUQwMzBEQkVFRENFNTdBNEVBMzFCRjY2QTkwRTAxQUZGMEM5MB8GA1UdIwQYMBaAFEjJYOAumTpwk+ACQkaVYcol/9TqMB0GA1UdDgQWBBToHFmgzorfMBurFCJZUIdmBYKGoTA9BgNVHSAENjA0MDIGBiqBHIbwBjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LnNjY2EuY29tLmNuL2NwczAMBggqgRzPVQGDdQUAA0EA6qIp0PWnC3VpQfwyXspw8Z0SWzohfeE/bxMzZevVAlCLQH9vayp7PsCU45408hMVkm6DvQhTEYw4L/Khvi46yQ==";
        String keyStr = "MIGIAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG4wbAIBAQIhALnA7rq6r3wDvvyg4JAf2fNUX2B463DW5mR5eEMdErvToUQDQgAEvmDoMtgeRobkOYbWDKUuDaM7GMU8or3XVZI3O0gUWta8pH7evju4aYsMIMftXeq6JvkWgnb08H0fAG2Tv6rhgA==";
        String m = "MIIBSwYJKoZIhvcNAQcDoIIBPDCCATgCAQAxgfYwgfMCAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTATBgcqhkjOPQIBBggqgRzPVQGCLQR6MHgCINmp/b9eyrONeXLLK3plIyA6fjn0DzUyPpQ4N5FvYvUZAiAZi4iBU0SnxQ+TbBGtASzYM8pbbr2PSKl0wrLqoSG0gQQgtCeNlya2GUxohLzZXLasehSFGKbmr7ntOcWG21oYFwQEEEH77O96ts/SeNph+foiXq0wOgYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAIAgyzVsh66ocj3Ts6cQHPblx3/h6LJE9VvM5LnAkAW6rYo=";
        String s = "MIAGCSqGSIb3DQEHA6CAMIACAQAxgfAwge0CAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTAMBggqgRzPVQGCLQUABHsweQIhAPLMbDKlkQKYVxM7yU8lF2nVneQYJnLZ/Mp7a4Mp2HIEAiAEE0+syg37iVbye/OkqDNcp+Ql0Uamd4IVRvucuRf2RQQgX06n+bGxlBdgMyvCKs50KDpTti8tc+zJKL09WxnyLHgEENrXaB6mkKpGGRnFJUjmAXkwgAYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAKCABCDLNWyHrqhyPdOzpxAc9uXHf+HoskT1W8zkucCQBbqtigAAAAAAAAAAAAA=";
        byte[] certBytes = Base64.decodeBase64(certStr);
        byte[] keyBytes = Base64.decodeBase64(keyStr);
        Base64.decodeBase64(m);
        // The decryptor is built from the decoded envelope bytes and does its work when decrypt is
        // called.
        SmEnvelopeDecryptor dec = new SmEnvelopeDecryptor(Base64.decodeBase64(s));
        KeyParser priKey = KeyParser.getInstance(keyBytes);
        byte[] plaintext = dec.decrypt(priKey);
        System.out.println("key");
        // The symmetric key recovered during decrypt is shown in hex, and it is reused below.
        System.out.println(HexCodec.encodeHex(dec.decryptedKeyBytes));
        System.out.println("m");
        System.out.println(new String(plaintext, "UTF-8"));

        System.out.println("ok");
        X509Cert cert = X509Cert.getInstance(certBytes);
        // The three-argument overload passes no IV, so the new envelope uses ECB regardless of the
        // mode used in the sample.
        SmEnvelopedData ev = SmEnvelopedData.encrypt(cert,plaintext,  dec.decryptedKeyBytes);
        System.out.println(Base64.encodeBase64String(ev.getEncoded()));
    }
}
