/*
 * Reads a DER-encoded CMS ContentInfo that wraps EnvelopedData and decrypts it in two stages:
 * first the encrypted content key of the first recipient, then the encrypted content under that
 * key. Each of the three constructors hands its source to ASN1InputStream and then calls
 * initCiphers. initCiphers parses the structure into public fields and picks the engines: the SM2
 * helper or a JCE Cipher for the key, and the SM4 helper or a JCE Cipher for the content. decrypt
 * must then be called with the recipient's private key. It feeds the recovered key bytes straight
 * into the content stage and leaves every intermediate result in public fields.
 */
package com.d.a.envelope;

import com.sm2.key.KeyParser;
import com.d.a.oid.CipherNames;
import com.d.a.oid.KeyNames;
import com.d.a.oid.SmOids;
import com.d.a.sm4.Sm4Context;
import com.d.a.sm4.SmCipher;
import com.d.a.sm4.SmCryptoEngine;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Extending ASN1InputStream lets initCiphers call readObject on whatever source the constructor
 * passed to the superclass. The envelope is read once, during construction, so a later decrypt
 * works only on the fields filled then.
 */
public class SmEnvelopeDecryptor extends ASN1InputStream {

    /**
     * Copied from the EnvelopedData exactly as parsed; the two decryption stages do not depend on
     * it.
     */
    public ASN1Integer version;
    public OriginatorInfo originatorInfo;
    /**
     * Element 0 of the first recipient sequence, cast to ASN1Integer when read. A different type
     * there makes initCiphers throw ClassCastException.
     */
    public ASN1Encodable keyInfo;
    /**
     * Element 1 of the first recipient sequence, kept as a raw encodable.
     */
    public ASN1Encodable recipientKeyInfo;
    /**
     * Element 2 of the first recipient sequence. Its OID, after unwrapAlgorithm, is the name
     * source for the key-decryption engine.
     */
    public AlgorithmIdentifier keyDerivationAlgorithm;
    /**
     * Octets of element 3 of the first recipient sequence; decrypt passes them in full to the
     * asymmetric engine.
     */
    public byte[] encryptedKey;
    /**
     * Content-encryption identifier. Its OID chooses the content engine, and decrypt reads its
     * parameters for an IV.
     */
    public AlgorithmIdentifier contentAlgorithm;
    /**
     * A private copy of the encrypted content octets, decrypted in one call by decrypt.
     */
    public byte[] encryptedContent;
    /**
     * The type of content encryption.
     */
    public String symmetricAlgorithmName;
    /**
     * Name returned by KeyNames for the unwrapped key algorithm OID. It is compared to "SM2"
     * ignoring case, and otherwise passed to Cipher.getInstance.
     */
    public String asymmetricAlgorithmName;
    /**
     * Holds the content type OID of the EncryptedContentInfo.
     */
    public ASN1ObjectIdentifier ephemeralPublicKeyInfo;
    /**
     * Set once by initCiphers. For each stage only the engine matching its flag is created, so the
     * other engine field of that pair stays null and decrypt follows the same flag to pick it.
     */
    public boolean usesSm2,  usesSm4;
    public Cipher asymmetricCipher, symmetricCipher;
    public SmCipher sm2Cipher;
    public SmCryptoEngine sm4Cipher;
    public Sm4Context sm4Parameters;
    /**
     * This field and the byte arrays set in decrypt hold the inputs and results of the latest
     * decrypt call; each call overwrites them.
     */
    public Key privateKey;
    public byte[] sessionKeyBytes, decryptedKeyBytes, plaintext;
    public KeyGenerator keyGenerator;

    /**
     * Creates a new decryptor using the passed-in InputStream as a source.
     */
    public SmEnvelopeDecryptor(final InputStream in) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        // initCiphers reads the first object right away, so the stream must start with the
        // ContentInfo when this constructor runs.
        super(in);
        initCiphers();
    }

    /**
     * Creates a new decryptor using the passed-in InputStream as a source.
     */
    public SmEnvelopeDecryptor(final InputStream in, final int length) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        // The length goes to ASN1InputStream as its limit on object sizes, so an envelope encoded
        // as larger than the limit fails during parsing.
        super(in, length);
        initCiphers();
    }

    /**
     * @param bytes DER-encoded ContentInfo holding EnvelopedData.
     */
    public SmEnvelopeDecryptor(final byte[] bytes) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        // The whole array is the input. Only its first DER object is parsed.
        super(bytes);
        initCiphers();
    }

    /**
     * When the identifier is ecPublicKey, the OID that names the key lies in the parameters, so
     * those are returned; for any other identifier the outer OID is returned. For example,
     * (ecPublicKey, X) yields X, and (Y, anything) yields Y. With ecPublicKey the parameters must
     * be an OID, or the cast throws ClassCastException.
     */
    public static ASN1ObjectIdentifier unwrapAlgorithm(final AlgorithmIdentifier alg) {
        if (alg.getAlgorithm().equals(SmOids.ecPublicKey)) {
            return (ASN1ObjectIdentifier) alg.getParameters();
        } else {
            return alg.getAlgorithm();
        }
    }

    /**
     * Runs in a fixed order: parse the ContentInfo, read the recipient and content fields, resolve
     * the two algorithm names, then create the engines. The engines must come last because their
     * choice depends on the names. Names that JCE cannot resolve throw NoSuchAlgorithmException or
     * NoSuchPaddingException from getInstance.
     */
    private void initCiphers() throws NoSuchPaddingException, NoSuchAlgorithmException {
        try {
            // readObject returns the next top-level object, which must be a ContentInfo whose
            // content is EnvelopedData.
            final ContentInfo cm = ContentInfo.getInstance(readObject());
            final EnvelopedData ed =
                    EnvelopedData.getInstance(cm.getContent());
            version = ed.getVersion();
            originatorInfo = ed.getOriginatorInfo();

            // -- Only the first recipient of the set is read.
            final ASN1Set ris = (ASN1Set) ed.getRecipientInfos().toASN1Primitive();
            // The recipient is read by position as a plain sequence rather than through
            // RecipientInfo. So the code expects at least four elements, with an integer at 0, an
            // algorithm at 2 and an octet string at 3; other shapes fail with ClassCastException.
            final ASN1Sequence ri = (ASN1Sequence) ris.getObjectAt(0);
            keyInfo = (ASN1Integer) ri.getObjectAt(0);
            recipientKeyInfo = ri.getObjectAt(1);
            keyDerivationAlgorithm = AlgorithmIdentifier.getInstance(ri.getObjectAt(2));
            encryptedKey = ((ASN1OctetString) ri.getObjectAt(3)).getOctets();
            // The OID is unwrapped first, so an ecPublicKey identifier is looked up by its
            // parameter OID. Any result equal to "SM2" ignoring case, such as "sm2", routes the
            // key stage to SmCipher.
            asymmetricAlgorithmName = KeyNames.toName(unwrapAlgorithm(keyDerivationAlgorithm));
            usesSm2 = "SM2".equalsIgnoreCase(asymmetricAlgorithmName);

            final EncryptedContentInfo ecp = ed.getEncryptedContentInfo();
            ephemeralPublicKeyInfo = ecp.getContentType();
            contentAlgorithm = ecp.getContentEncryptionAlgorithm();
            ASN1OctetString lecc = ecp.getEncryptedContent();
            // Cloning keeps encryptedContent separate from the array inside the parsed ASN.1
            // object.
            encryptedContent = Arrays.clone(lecc.getOctets());
            // Here the content OID is used directly, without unwrapAlgorithm.
            symmetricAlgorithmName = CipherNames.toName(contentAlgorithm.getAlgorithm());
            usesSm4 = "SM4".equalsIgnoreCase(symmetricAlgorithmName);
            // Only one key engine is built. A name other than SM2 must also be a valid JCE
            // transformation, or Cipher.getInstance throws here.
            if (usesSm2) {
                sm2Cipher = SmCipher.getInstance();
            } else {
                asymmetricCipher = Cipher.getInstance(asymmetricAlgorithmName);
            }
            if (usesSm4) {
                // decrypt later passes this same context to setDecryptKey and cryptEcb, so padding
                // and mode must be set before then.
                sm4Parameters = new Sm4Context();
                sm4Parameters.padding = true;
                sm4Parameters.mode = 0;
                sm4Cipher = new SmCryptoEngine();
            } else {
                // The resolved name goes straight to Cipher.getInstance. If it names no mode or
                // padding, the provider's defaults for that algorithm apply.
                symmetricCipher = Cipher.getInstance(symmetricAlgorithmName);
                // Throws NoSuchAlgorithmException if no KeyGenerator exists for the name, even
                // when a matching Cipher was found.
                keyGenerator = KeyGenerator.getInstance(symmetricAlgorithmName);
            }
        } catch (IOException ex) {
            // IOException from readObject is rethrown unchecked with the same message and cause,
            // so the constructors declare only the JCE lookup exceptions.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * The key must belong to the recipient whose encrypted key was read. Step one turns
     * encryptedKey into decryptedKeyBytes, and step two uses those bytes unchanged as the content
     * key. Each call re-initialises the chosen engines, so decrypt can be called again with
     * another key.
     */
    public byte[] decrypt(final Key key) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        privateKey = key;
        // ------------------------------
        // SM2 or a JCE cipher
        // ------------------------------
        if (usesSm2) {
            // The whole encrypted key goes to update and the result comes only from doFinal. The
            // return value of update is ignored, so the engine must hold its output until doFinal.
            sm2Cipher.init(Cipher.DECRYPT_MODE, key);
            sm2Cipher.update(encryptedKey);
            decryptedKeyBytes = sm2Cipher.doFinal();
        } else {
            // JCE asymmetric ciphers buffer input passed to update and return the full decryption
            // from doFinal, which is the behaviour this sequence needs.
            asymmetricCipher.init(Cipher.DECRYPT_MODE, key);
            asymmetricCipher.update(encryptedKey);
            decryptedKeyBytes = asymmetricCipher.doFinal();
        }
        // ------------------------------
        // SM4 or a JCE cipher
        // ------------------------------
        if (usesSm4) {
            try {
                // The recovered key bytes become the SM4 decryption key in the shared context, and
                // the whole content is then decrypted in one cryptEcb call.
                sm4Cipher.setDecryptKey(sm4Parameters, decryptedKeyBytes);
                plaintext = sm4Cipher.cryptEcb(sm4Parameters, encryptedContent);
            } catch (Exception ex) {
                // Any failure in the SM4 stage, whatever its type, becomes BadPaddingException
                // carrying only the message; the original exception is not attached as a cause.
                throw new BadPaddingException(ex.getMessage());
            }
        } else {
            // The content key is the decrypted key bytes; a chaining mode's IV is the octet string
            // in the algorithm's parameters.
            ASN1Encodable ivParameters = contentAlgorithm.getParameters();
            try {
                // The SecretKeySpec takes the symmetric name as its algorithm, so that name must
                // be one the cipher accepts for keys. If the parameters are absent or not an octet
                // string, a null spec is passed and the provider decides whether the mode can run
                // without an IV; an 8-byte octet string, for example, becomes an 8-byte IV.
                symmetricCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptedKeyBytes, symmetricAlgorithmName),
                        ivParameters instanceof ASN1OctetString ? new IvParameterSpec(((ASN1OctetString) ivParameters).getOctets()) : null);
            } catch (InvalidAlgorithmParameterException ex) {
                // An IV the cipher rejects is reported as InvalidKeyException, with only the
                // message kept.
                throw new InvalidKeyException(ex.getMessage());
            }
            // A single doFinal decrypts the whole content. Wrong padding raises
            // BadPaddingException, and a length that is not a whole number of blocks raises
            // IllegalBlockSizeException.
            plaintext = symmetricCipher.doFinal(encryptedContent);
        }
        // The returned array is the same one stored in the plaintext field.
        return plaintext;
    }

    /**
     * Demonstration entry point: it decodes a Base64 envelope and a Base64 key, decrypts, and
     * prints the result.
     */
    public static void main(String[] args) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, IOException {
        String envelopedText3 = "MIIXqAYJKoZIhvcNAQcDoIIXmTCCF5UCAQAxggG1MIIBsQIBADCBmDCBkDELMAkGA1UEBhMCVVMxETAPBgNVBAgTCE1pY2hpZ2FuMQ0wCwYDVQQHEwRUcm95MQwwCgYDVQQKEwNFRFMxGTAXBgNVBAsTEEVMSVQgRW5naW5lZXJpbmcxJDAiBgkqhkiG9w0BCQEWFUVsaXQuU2VydmljZXNAZWRzLmNvbTEQMA4GA1UEAxMHRURTRUxJVAIDD6FBMA0GCSqGSIb3DQEBAQUABIIBAGh04C2SyEnH9J2Va18w3vdp5L7immD5h5CDZFgdgHln5QBzT7hodXMVHmyGnycsWnAjYqpsil96H3xQA6+9a7yB6TYSLTNv8zhL2qU3IrfdmUJyxxfsFJlWFO1MlRmu9xEAW5CeauXsRurQCT+C5tLc5uytbvw0Jqbz+Qp1+eaRbfvyhWFGkO/BYZ89hVL9Yl1sg/LsmA5jwTj2AvHkAwis+F33ZhYlto2QDvbPsUa0cldnX8+1Pz4QzKMHmfUbFD2DngaYN1tDlmezCsYFQmNx1th1SaQtTefvPr+qaqRsm8KEXlWbJQXmIfdyi0zYqiwztEtO81hXZYkKqc5fKMMwghXVBgkqhkiG9w0BBwEwFAYIKoZIhvcNAwcECEq3cLLWVds9gIIVsAAik3al6Nn5pr7r0mSy9Ki3vEeCBcV9EzEG44BvNHNAWyEsqQsdSxuF7h1/DJAMuZFwCbGflaRGx/1L94zrmtpeuH501lzPMvvZCmpjKrOF8e1B4MVQ5TfQTdUVyRnbcDa6E4V1ZZIdAI7BgDeJttS4+L6btquXfxUgttPYQkevF7MdShYNnfLkY4vUMDOp3+iVzrOlq0elM95dfSA7OdBavgDJbz/7mro3AFTytnWjGz8TUos+oUujTk9/kHOn4cEAIm0hHrNhPS5qoj3QnNduNradrLpGtcYyNlHIsYCsvPMxwoHmIw+r9xQQRjjzmVYzidn+cNOt0FmLs6YE8ds4wvHRO9S69TgKPHRgk2bihgHqII9lF9qIzfG40YwJLHzGoEwVO1O0+wn8j2EPO9I/Q3vreCH+5VbpUD2NGTwsMwZ3YlUesurLwse/YICxmgdN5Ro4DeQJSa9MiJnRFYWRq+58cKgr+L11mNc9nApZBShlpPP7pdNqWOafStIEjo+dsY/J+iyS6WLlUvNt/12qF4NAgZMb3FvRQ9PrMe87lqSRnHcpLWHcFjuKbMKCBvcdWGWIR7JR8UNzUvoLGGAUI9Ck+yTq4QtfgtL5MLmdBGxSKzgs44Mmek+LnrFx+e9npkrdDf2gM/m7E50FnLYqzUjctKYGLNYpXQorq9MJx6TB20CHXcqOOoQqesXa9jL9PIOtBQy1Ow5Bh4SP07nTFWFSMI/Wt4ZvNvWJj3ecA9KjMOA9EXWUDS/Hk9iCb2EEMo7fe5mhoyxMxPO+EIa1sEC9A1+rDACKPQCHOLI0uPmsdo0AEECCQLgOQkcwQlkHexOyHiOOtBxehtGZ1eBQQZ+31DF+RRU6WvS6grg58eS4gGOQbd7CS9yYebvAQkz61J8KprWdtZuG1gBGma12wKMuQuC6RuWlKsj+rPMvaQCt8mucGbkElPGZVhdyD8/BvpSCNbgRwb6iSiw4EECovu4P4GFJaMGUYEuCA711itEieYc1QqS6ULjb3LFL/RcwSw0fGdjnt6B2nHckC2VsYKU1NwU7j0R1Omb4y5AvSgpuWjTXWnHnE9Ey0B+KP5ERZA+jJGiwYz48ynYlvQFSbBm4I6nh/DuIdWB2dLNxWuhdfzafBGtEHhLHzjW3WQwwRZsKesgHLrrj9hBUObodl1uvqvZNAjMOj8DrqbGOhAClj1t4S1Zk1ZekuMjsuoxEL+/lgtbT+056ES0k3A/LnpRbuxA1ZBr26Im+GVFzEcsV0hB4vNujSwStTTZH5jX5rMyi085yJfnikcLYUn9Napl+srhpIZlDJPw7IHaw8tsqXKDxF7MozIXo8B45CKv5Am+BMrIemCMX/ehuPODICl98Ur8tNAn1L+m0nj7H3c8HW2vNuBLEI3SEHHgm2Ij3IY5pyyeVUaWCpumhy8Ru5dj3fZcfKgYuJBQxWMf+UqPsf4iUK3923pouJ1cQ8XU8gOXIRrtXe41d/yR+UAZXSig6SITLw+wLtvitSvtxvjcUSUOI9CYTovKyuz1PQKiaLsV54CoJhMQ5uRlVFS3H829I2d2gLRpSp6pNWeIZO2NMBxPYf2qcSHyHqQjR7xP2ZTg7U3OO6dZHORfXxzAnW2ExavBIYQmZh1gLn5jSS4wXFPXyvnJAsF4s5wedYHsyAqM/ek0n2Oo/zAh7UcP2vcb9FOoeRK8qC9HjTciS6WbjskRN0ft4T69G+1RsH8/edBxo2LZeA48BSCXDXOlBZJBsOptzYJD8HSZONPnef0jn23lk0fkUC3BjJu2ubFChctRvJniTko4klpidkHwuJgrTnL4er8rG3RfiiEHn/d5era15E1cekdVYWqwQOObOd4v+0gZSJgI48TBc5Qdy8F6wIU38DR2pn/5uNthNDgXkNcV9a2gOE3DoLe8CEIPMihqYMPY8NuSp97eHB2YhKpjP7qX9TUMoOdE2Iat2klNxadJt6JTFeiBPL6R9RHAD5sVBrkrl0S+oYtgF92f9WHVwAXU7zP6IgM4xhhzeJT07yyIp44mKd//F+7ntbgQjZ/iLbHh0mtOlUmzkFsDR0UNSXEQoourZEY4A62HXj0DMqEQbik6QwEF7FKuwZX2opdOyVKH9MzJxNfDLd5dc8wAc8bCXjcCx5/GzHx2S5DndWQEVhp2hOQYuoJS3r6QCYFaHtDPKnFHS2PBFyFWL+2UKc0WsvVaHYqYKnksmxse9I9oU75kx5O05DZCThPX6h8J8MHRuxU9tcuuleIUQXY8On+JeEtLSUZgp+Z7ITLuagf6yuKQpaR396MlDii/449/dvBiXAXeduyO1QzSkQCh37fdasqGL3mP0ssMcxM/qpOwQsx3gMtwiHQRi1oQE1QHb8qZHDE4mI5afQJ9O/H/plainText/EVlGUSn2yYOsPlZrWuI3BBZKoRzRq1lZOQDtOh18BE3tWmXviGIAxajam0i2Ce3h2U7vNwtiePRNEgPmQ7RwTTv0U6X8qqkjeYskiF4Cv9GnrB0WreC19ih5psEWLIkCYKTr+OhQuRrtv7RcyUi9QSneh7BjcvRjlGB6joAF6J4Y6ENAA/nzOZJ699VkljTi59bbNJYlONpQhOeRTu8M/wExkIJz7yR9DTYbY4/JdbdHNFf5DSDmYAHaFLmdnnfuRy+tC9CGGJvlcLVv5LMFJQGt2Wi15p8lctx7sL6yNCi7OakWbEOCvGPOxY7ejnvOjVK/Krx1T+dAXNUqrsDZmvmakOPWe+P4Di1GqcyLVOTP8wNCkuAUoN0JFoBHy336/Xnae91KlY4DciPMpEOIpPNoB+3h6CozV7IWX5Wh3rhfC25nyGJshIBUS6cMXAsswQI8rOylMlGaekNcSU4gNKNDZAK5jNkS0Z/ziIrElSvMNTfYbnx3gCkY0pV18uadmchXihVT11Bt77O8KCKHycR39WYFIRO09wvGv6P42CRBFTdQbWFtkSwRiH8l6x39Z7pIkDFxokTDp6Htkj3ywfQXNbFgRXZUXqgD1gZVFDFx920hcJnuu65CKz6pEL6X0XUwNPgvtraA2nj4wjVB/y+Cxc+1FgzeELB4CAmWO1OfRVLjYe7WEe/X5DPT6p8HBkB5mWuv+iQ3e37e1Lrsjt2frRYQWoOSP5Lv7c8tZiNfuIp07IYnJKBWZLTqNf960uiY93ssE0gr3mfYOj+fSbbjy6NgAenT7NRZmFCjFwAfmapIV0hJoqnquaNjj5KKOP72hp+Zr9l8cEcvIhG/BbkY3kYbx3JJ9lnujBVr69PphHQTdw67CNBmDkH7y3bvZ+YaDY0vdKOJif9YwW2qoALXKgVBu1T2BONbCTIUTOzrKhWEvW8D6x03JsWrMMqOKeoyomf1iMt4dIOjp7yGl/lQ3iserzzLsAzR699W2+PWrAT5vLgklJPX/Fb3Tojbsc074lBq669WZe3xzlj85hFcBmoLPPyBE91BLhEwlGC+lWmwFOENLFGZE0mGoRN+KYxwqfA2N6H8TWoz6m0oPUW4uQvy9sGtYTSyQO96ZwVNT3ndlFrP5p2atdEFVc5aO5FsK8/Fenwez06B2wv9cE9QTVpFrnJkKtFSaPCZkignj64XN7cHbk7Ys6nC3WIrTCcj1UOyp5ihuMS9eL9vosYADsmrR6MuqqeqHsf2+6U1sO1JBkDYtLzoaILTJoqg9/eH7cTA0T0mEfxVos9kAzk5nVNnVOKFrCGVIbOStpYlWP6wyykIKVkssfO6D42D5Im0zmgUwgNEkB+Vxvs8bEsl1wPuB2YPRDCEvwM3A5d5vTKhPtKMECIcDxpdwkD5RmLt+iaYN6oSFzyeeU0YvXBQzq8gfpqJu/lP8cFsjEJ0qCKdDHVTAAeWE6s5XpIzXt5cEWa5JK7Us+IVbSmri4z0sVwSpuopXmhLqLlNWLGXRDyTjZSGGJbguczXCq5XJ2E3E4WGYd6mUWhnP5H7gfW7ILOUN8HLbwOWon8A6xZlMQssL/1PaP3nL8ukvOqzbIBCZQYnrIYGowGKDU83zhO6IOgO8RIVQBJsdjXbN0FyV/sFCs5Sf5WyPlXw/dUAXIAcQiVKM3GiVeAg/q8f5nfrr8+OD4TGMVtUVYujfJocDEtdjxBuyFz3aUaKj0Fr9DM3ozAxgWcEvl2CUqJLPHH+AWn5kM7bDyQ2sTIUf5M6hdeick09hwrmXRFNdIoUpn7rZORh0h2VX3XytLj2ERmvv/jPVC97VKU916n1QeMJLprjIsp7GsHKieC1RCKEfg4i9uHoIyHo/VgnKrnTOGX/ksj2ArMhviUJ0yjDDx5jo/k5wLnRew2+bhiQdghRSriUMkubFh7TN901yl1kF2BBP5PHbpgfTP6R7qfl8ZEwzzOelHe7t7SvI7ff5LkwDvUXSEIrHPGajYvBNZsgro+4Sx5rmaE0QSXACG228OQQaju8qWqA2UaPhcHSPHO/u7ad/r8kHceu0dYnSFNe1p5v9Tjux0Yn6y1c+xfV1cu3plCwzW3Byw14PH9ATmi8KJpZQaJOqTxn+zD9TvOa93blK/9b5KDY1QM1s70+VOq0lEMI6Ch3QhFbXaslpgMUJLgvEa5fz3GhmD6+BRHkqjjwlLdwmyRqbr4v6o+vnJKucoUmzvDT8ZH9nH2WCtiiEtQaLNU2vsJ4kZvEy0CEajOrqUFd8qgEAHgh9it5oiyGBB2X/52notXWOi6OMKgWlxxKHPTJDvEVcQ4zZUverII4vYrveRXdiDodggfrafziDrA/0eEKWpcZj7fDBYjUBazwjrsn5VIWfwP2AUEwNn+xR81/so8Nl7EDBeoRXttyH7stbZYdRnkPK025CQug9RLzfhEAgjdgQYwuG+z0IuyctJW1Q1E8YSOpWEFcOK5okQkLFUfB63sO1M2LS0dDHzmdZriCfIEF+9aPMzojaHg3OQmZD7MiIjioV6w43bzVmtMRG22weZIYH/Sh3lDRZn13AS9YV6L7hbFtKKYrie79SldtYazYT8FTSNml/+Qv2TvYTjVwYwHpm7t479u+MLhLxMRVsVeJeSxjgufHmiLk7yYJajNyS2j9Kx/fmXmJbWZNcerrfLP+q+b594Y1TGWr8E6ZTh9I1gU2JR7WYl/hB2/eT6sgSYHTPyGSxTEvEHP242lmjkiHY94CfiTMDu281gIsnAskl05aeCBkj2M5S0BWCxy7bpVAVFf5nhf74EFIBOtHaJl/8psz1kGVF3TzgYHkZXpUjVX/mJX8FG0R8HN7g/xK73HSvqeamr4qVz3Kmm/kMtYRbZre7E1D10qh/ksNYnOkYBcG4P2JyjZ5q+8CQNungz2/b0Glg5LztNzhUgG27xDOUraJXjkkZl/GOh0eTqhfLHXC/TfyoEAQOPcA59MKqvroFC5Js0QsTgqm2lWzaLNz+PEXpJHuSifHFXaYIkLUJs+8X5711+0M03y8iP4jZeEOrjIl9t3ZYbazwsI3hBIke2hGprw4m3ZmSvQ22g+N6+hnitnDALMsZThesjb6aJdXOwhjLkWRD4nQN594o6ZRrfv4bFEPTp4ev8l6diouKlXSFFnVqz7AZw3Pe53BvIsoh66zHBpZhauPV/s/uLb5x6Z8sU2OK6AoJ7b8R9V/AT7zvonBi/XQNw3nwkwGnTS9Mh7PFnGHLJWTKKlYXrSpNviR1vPxqHMO6b+Lki10d/YMY0vHQrYP6oSVkA6RIKsepHWo11+rV838+2NRrdedCe91foUmOs+eoWQnwmTy2CTZmQ5b7/TTcau9ewimZAqI+MtDWcmWoZfgibZmnIITGcduNOJDRn+aLt9dz+zr1qAHxlLXCOyBPdtfx6eo4Jon+fVte37i3HmxHk+8ZGMMSS9hJbLQEkA59b4E+7LGI3JZjvEkhizB4n/aFeG7KT7K3x072DMbHLZ7VgsXQ1VDDmcZmizFwgyNqKyhKCKxU+I2O10IMtiZUpEzV1Pw7hD5Kv/eFCsJFPXOJ2j3KP6qPtX5IYki1qHJuo5C5uGKtqNc6OzkXsvNUfBz5sJkEYl0WfitSSo4ARyshFUNh2hGxNxUVKM2opOcuHSxBgwUSmVprym50C305zdHulBXv3mLzGjvRstE9qfkQ8qVJYLQEkL1Yn7E92ex71YsC8JhNNMy0/YZwMkiFrqyaFd/LrblWpBbGumhe4reCJ4K3mklFGEsICcMoe+zU1+QuLlz/bQ+UtvClHUe8hTyIjfY04Fwo2vbdSc1U/SHho5thQy+lOZ/HijzCmfWK3aTqYMdwCUTCsoxri2N8vyD/K2kbMLQWUfUlBQfDOKVrksBoSfcluNVaO56uEUw3enPhhJghfNlJnpr5gUcrAMES53DfkjNr0dCsfMJOY2ZfQEwwYey1c4W1MNNMoegSTg4aXzjVc0xDgKa7RGbtRmVNbOxIhUNAVithQV3Qujoz1ehDt2GyLpjGjHSpQo3WlIU4OUqJaQfF6EH+3khFqUmp1LT7IqzH3ydYsoCDjvdXSSEY3hLcZVijUJqoaNWBLb/LF8OG5qTjsM2gLgy2vgO/lMNsqkHnWTtDimoaRRjZBlYLhdzf6QlfLi7RPmmRriiAOM0nXmylF5xBPHQLozLO9lXYIfNbVJVqQsV43z52MvEQCqPNpGqjB+Au/PZalYHbosiVOQLgTB9hTIsGutSXXeLnf5rftCFvWyL3n5DgURzDFLibrbyVGGKAk166bK1RyVP9XZJonrhPYELk4KawCysJJSmC0E8sSsuXpfd6PPDru6nCV1EdXKR7DybS7NVHCktiPR4B4y8O/AgfJX8sb6LuxmjaINtUKEJ1+O88Gb69uy6b/Kpu2ri/SUBaNNw4Sn/tuaD+jxroL7RlZmt9ME/saNKn9OmLuggd6IUKAL4Ifsx9i7+JKcYuP8CjdfRx6U6H4qkEwwYGXnZYqF3jxplyOfqA2Vpvp4rnf8mST6dRLKk49IhKGTzwZr4za/RZhyl6lyoRAFDrVs1b+tj6RYZk0QnK3dLiN1MFYojLyz5Uvi5KlSyFw9trsvXyfyWdyRmJqo1fT7OUe0ImJW2RN3v/qs1k+EXizgb7DW4Rc2goDsCGrZZdMwuAdpRnyg9WNtmWwp4XXeb66u3hJHr4RwMd5oyKFB1GsmzZF7aOhSIb2Bt3coNXo/Y+WpEj9fD7/snq7I1lS2+3Jrnna1048O7N4b5S4b5TtEcCBILP1CSRvaHyZhBtJpoH6UyimKfabXi08ksrcHmbs1+HRvn+3pl0bHcdeBIQS/wjk1TVEDtaP+K9zkJxaExtoa45QvqowxtcKtMftNoznF45LvwriXEDV9jCXvKMcOnxG5aQ//fbnn4j4q1wsKXxn61wuLUW5Nrg9fIhX7nTNAAooETO7bMUeOWjig2S1nscmtwaV+Sumyz/XUhvWynwE0AXveLrA8Gxfx";
        String envelopedText2 = "MIIS6AYJKoZIhvcNAQcDoIIS2TCCEtUCAQAxggG1MIIBsQIBADCBmDCBkDELMAkGA1UEBhMCVVMxETAPBgNVBAgTCE1pY2hpZ2FuMQ0wCwYDVQQHEwRUcm95MQwwCgYDVQQKEwNFRFMxGTAXBgNVBAsTEEVMSVQgRW5naW5lZXJpbmcxJDAiBgkqhkiG9w0BCQEWFUVsaXQuU2VydmljZXNAZWRzLmNvbTEQMA4GA1UEAxMHRURTRUxJVAIDD6FBMA0GCSqGSIb3DQEBAQUABIIBAGsRYK/jP1YujirddAMlATysfLCwd0eZhENohVqLiMleH25Dnwf+tBaH4a9hyW+7VrWw/LC6ILPVbKpooLBAOical40cw6C3zulajc4gM3AlE2KEeAWtI+bgPMXhumqiWDb4byX/APYk53Gk7WXF6Xs4hj3tmrHSJxCUOsTdHKUJYvOqjwKGARPQDjP0EUbVJezeAwBARMlJ/qBVLBj2UW28n5oJZm3oaSaU93Uc6GPVIk43IWrmEUcWVPiMfUtUCwcXtRNtHuQ9os++rmdNBiuB5p+vtUeA45KWnTUtkwJXvrzE6Sf9AUH/p8uOvvZJ3yt9LhPxcZukGIVvcQnBxLswghEVBgkqhkiG9w0BBwEwFAYIKoZIhvcNAwcECGObmTycubs2gIIQ8AKUC8ciGPxa3sFJ1EPeX/nRwYGNAarlpVnG+07NITL2pUzqZSgsYh5JiKd8TptQBZNdebzNmCvjrVv5s9PaescGcypL7FNVPEubh0w/8h9rTACqUpF5yRgfcgpAGeK29F1hyZ1WaIH43avUCaDnrZcOKB7wc1ats1aQTSDLImyFn4KjSo5k0Ec/xSoWnfg391vebp8eOsyHZhFMffFtKQMaayZNHJ7QBzG3r/ysUbkgI5x+0bX0QfZjEIs7yuV5Wt8DxMTueCm3RQ+HkR4lNdTBkM4VqozCqC1SjcAF5YHB0WFkGouEPGgTlmyvLqR2xerEXVZn9YwSnT48kOde3oGtEAYyg0yHbNbL0sp6LDM7upRmrgWwxf0BR6lP4wyWdv/XSLatEB7twSNiPBJ4PJ+QagK08yQJ84UB7YpMTudKsaUs7zW76eA7KkW3TndfDYGdhbmZ5wxNl+5xyPZc/jcQHW7vplMfWglUVxnzibNW12th0QXSB57Mzk8v1Rvc/HLGvAOJZG/SN12FZOxbUrMIHGi3kXsmfWznVyq92X4P9tuDDD7sxkSGsyUAm/UJIZ3KsXhVQeaRHVTVDxtJtnbYxBupy1FDBO6AhVrp16Blvnip9cPn/aLfxDoFHzmsZmEgIcOFqpT1fW+KN6i/JxLD3mn3gKzzdL1/8F36A2GxhCbefQFp0MfIovlnMLFvmrINwMP8a9VnP8gIV5oW5CxmmMUPHuGkXrfg+69iVACaC2sTq6KGebhtg9OC8vZhmu7+Eescst694pYa3b8Sbr5bTFXV68mMMjuRnhvF2NZgF+O0jzU+sFpso7s1rUloCBk1clJUJ/r+j9vbhVahCeJQw62JAqjZu4R1JYAzON3S7jWU5zJ7pWYPSAQkLYUz3FmRRS2Yv65mXDNHqR9vqkHTIphwA9CLMKC2rIONxSVB57q1Npa/TFkVdXnw+cmYjyFWiWeDP7Mw0Kwy7tO008UrBY0rKQU466RI5ezDqYPcLm73dUH2EjUYmKUi8zCtXpzgfTYVa/DmkbVUL9ThHMVRq1OpT2nctE7kpXZkOsZjEZHZX4MCrSOlc10ZW7MJIRreWMs70n7JX7MISU+8fK6JKOuaQNG8XcQp5IrCTIH8vmN2rVt4UT8zgm640FtO3jWUxScvxCtUJJ49hGCwK+HwDDpO6fLwLFuybey+6hnAbtaDyqgsgDh2KN8GSkQT9wixqwQPWsMQ4h0xQixf4IMdFOjPciwp3ul8KAp/q70i0xldWGqcDjUasx6WHKc++rFjVJjoVvijKgEhlod5wJIwBqQVMKRsXle07NS1MOB+CRTVW6mwBEhDDERL+ym2GT2Q4uSDzoolmLq2y5vL+RfDHuh3W0UeC3Q5D2bJclgMsVjgfQUN19iD+lPFp2xvLTaNWi5fYDn4uuJLlgVDXIMmM8I+Z2hlTXTM1Pldz2/UFe3QXTbYnjP6kfd7Bo2Webhhgs/YmSR2XPuA42tWNAAjlK77lETWodxi3UC7XELjZ9xoGPRbxjOklXXvev9v5Vo+vcmN0KrLXhLdkyHRSm81SRsWoadCTSyT8ibv66P00GOt+OlIUOt0YKSUkULQfPvCEgMpeTm1/9l8n9bJ6td5fpJFDqLDm+FpJX6T2sWevV/Tyt6aoDPuET5iHBHWPoHxKl8YPRHBf+nRWoh45QMGQWNSrJRDlO8oYOhdznh4wxLn3DXEfDr0Z7KdgEg6xr1XCobBn6Gi7wWXp5FDTaRF41t7fH8VxPwwDa8Yfu3vsgB6q426kjAjQ77wx1QFIg8gOYopTOgqze1i4h1U8ehP9btznDD6OR8+hPsVKoXYGp8Ukkc7JBA0o8l9O2DSGh0StsD94UhdYzn+ri7ozkXFy2SHFT2/saC34NHLoIF0v/awL9G506Dtz6xXOACZ4brCG+NNnPLIcGblXIrYTy4+sm0KSdsl6BGzYh9uc8tutfCh+iDuhT0n+nfnvdCmPwonONFb53Is1+dz5sisILfjB7OPRW4ngyfjgfHmoxxHDC/N01uoJIdmQRIisLi2nLhG+si8+Puz0SyPaB820VuV2mp77Y2osTAB0hTDv/sU0DQjqcuepYPUMvMs3SlkEmaEzNSiu7xOOBQYB8FoK4PeOXDIW6n20hv6iS17hcZ+8GdhwC4x2Swkxt99ikRM0AxWrh1lCk5BagVN5xG79c/ZQ1M7a0k3WTzYF1Y4d6QPNOYeOBP9+G7/a2o3hGXDRRXnFpO7gQtlXy9A15RfvsWHO+UuFsOTtuiiZk1qRgWW5nkSCPCl2rP1Z7bwr3VD7o6VYhNCSdjuFfxwgNbWx8t35dBn6xLkc6QcBs2SZaRxvPTSAfjON++Ke0iK5w3mec0Br4QSNB1B0Azaw3t3AleqPyJC6IP1OQl5bi+PA+h3YZthwQmcwgXgW9bWxNDqUjUPZfsnNNDXMU9ANDLjITxvwr3F3ZSfJyeeDdbhr3EJUTtnzzWC6157EL9dt0jdPO35V0w4iUyZIW1FcYlCJp6t6Sy9n3TmxeLbq2xML4hncJBClaDMOp2QfabJ0XEYrD8Fjq+aDM0NEUHng+Gt9WNqnjc8GzNlhxTNm3eQ6gyM/9Ip154GhH6c9hsmkMy5DlMjGFpFnsSTNFka2+DOzumWUiXLGbe4M3RePl1N4MLwXrkR2llguQynyoqFPtat2Ky5yW2q9+IQHY49NJTlsCpunE5HFkAK9rY/4lM4/Q7hVunP6U4a0KbubeFuOQMKQlBZvcplnYBefXD79uarY/q7ui6nFHlqND5mlXMknMrsQk3papfpOpMS4T07rCTLek0ODtb5KsHdIF76NZXevko4+d/xbv7HLCUYd8xuOuqf+y4IVJiT1FmYtZd9w+ubfHrOfHxY+SBtN6fs02WAccZqBXUYzZEijRbN2YUv1OnGrfYe4EcfOu/Sa+wLbB7msYpLfvUfEO3iseKf4LXZkgtF5P610PBZR8edeSgrYZW+J0K78PRAl5nEi1mvzBxi9DyNf6iQ9mWLyyCmr9p9HGE+aCMKVCn9jfZHWeBDAJNYDcUh5NEckqJtbEc2S1FJM7yZBWLQUt3NCQvj+nvQT45osZ3BJvFgIcGJ0CysoblVz4fCLybrYxby9HP89WMLHqdqsIeVX8IJ3x84SqLPuzrqf9FTZVYLo0F2oBjAzjT7obt9+NJc/psOMCg+OGQkAfwj3VNvaqkkQsVxSiozgxrC7KaTXuAL6eKKspman96kz4QVk9P0usUPii+LFnW4XYc0RNfgJVO6BgJT7pLXNWwv/izMIMNAqSiWfzHHRVkhq4f1TMSF91auXOSICpJb3QQ4XFh52Mgl8+zsfobsb0geyb49WqFrZhUu+X+8LfQztppGmiUpFL+8EW0aPHbfaf4y9J1/Wthyc28Yqu62j/ljXq4Qa21uaEkoxzH1wPKCoKM9TXJtZJ39Yl9cf119Qy4M6QsB6oMXExlMjqIMCCWaLXLRiqbc2Y7rZHgEr08msibdoYHbSkEl8U+Kii2p6VdxzyiEIz4CadrFbrAzxmrR/+3u8JuBdq0K3KNR0WWx73BU+G0rgBX56GnP7IxyfuvkRb4YfJUF4PkDa50BGVhybPrIhoFteT6bSh6LQtBm9c4Kop8Svx3ZbqOTkgQDa0n+O0iR7x3fvNZ0Wz4YJrKGnVOPCqJSlSsnX6v2JScmaNdrSwkMTnUfF9450Hasd88+skC4jVAv3WAB03Gz1MtiGDhdUKFnHnU9HeHUnh38peCFEfnKWihakVQNfc72YoFVZHeJI5fJAW8P7xGTZ95ysyirtirxt2zkRVJa5p7semOwbL/lBC1bp4J6xHF/NHY8NQjvuhqkDyNlh3dRpIBVBu6Z04hRhLFW6IBxcCCvpjfoxJoox9yxKQKpr3J6MiZKBlndZRbSogO/wYwFeh7HhUzMNM1xIy3jWVVCCrzWp+Q1uxnL74SwrMP/EcZh+jZO4CYWk6guUMhTo1kbW03BZfyAqbPM+X+eZqMZljydH8AWgl0MZd2IAfajDxI03/6XZSgzq24n+J7wKMYWS3WzB98OIwr+oKoQ7aKwaaT/KtR8ggUVYsCLs4ScFY24MnjUvMm+gQcVyeX74UlqR30AipnfqzDRVcAUMMNcs0fuqePcrZ/yxPo+P135YClPDo9J8bwNpioUY8g+BQxjEQTjpy3i2rAoX+Z5fcGjnZQVPMog0niIvLPRJ1Xl7yzPW0SevhlnMo6uDYDjWgQ2TLeTehRCiSd3z7ZunYR3kvJIw1Kzo4YjdO3l3WNf3RQvxPmJcSKzeqKVxWxUQBMIC/dIzmRDcY787qjAlKDZOdDp7qBKIqnfodWolxBA0KhvE61eYabZqUCTG2HJaQE1SvOdL9KM4ORFlxE3/dqv8ttBJ6N1qKk423CJjajZHYTwf1dCfj8TVAE/A3INTc6vg02tfkig+7ebmbeXJRH93KveEo2Wi1xQDsWNA+3DVzsMyTqV+AgfSjjwKouXAznhpgNc5QjmD2I6RyTf+hngftve18ZmVhtlW5+K6qi62M7oaM83KweH1QgCS12/p2tMEAfz//pPbod2NrFDxnmozhp2ZnD04wC+6HGz6bX/h8x2PDaXrpuqnZREFEYzUDKQqxdglXj5oE/chBR8+eBfYSS4JW3TBkW6RfwMKOBBOOv8pe3Sfq/bg7OLq5bn0jKwulqP50bysZJNlQUG/KqJagKRx60fnTqB7gZRebvtqgn3JQU3fRCm8ikmGz9XHruoPlrUQJitWIt4AWFxjyl3oj+suLJn7sK62KwsqAztLV7ztoC9dxldJF34ykok1XQ2cMT+uSrD6ghYZrmrG5QDkiKWtOQCUvVh/CorZNlON2rt67UvueMoW+ua25K4pLKDW316c2hGZRf/jmCpRSdbXr3RDaRFIK6JpmEiFMMOEnk9yf4rChnS6MHrun7vPkf82w6Q0VxoR8NRdFyW3mETtm2mmG5zPFMMD8uM0BYJ/mlJ2zUcD4P3hWZ8NRiU5y1kazvrC6v7NijVo459AKOasZUj1rDMlXDLPloTHT2ViURHh/8GKqFHi2PDhIjPYUlLR5IrPRAl3m6DLZ7/tvZ1hHEu9lUMMcjrt7EJ3ujS/RRkuxhrM9BFlwzpa2VK8eckuCHmj89UH5Nn7TvH964K67hp3TeV5DKV6WTJmtIoZKCxSi6FFzMlky73gHZM4VureccwycFHu+8o+tQqbIAVXaJvdDstHpluUCMtb2SzVmI0bxABXp5XrkOOCg8gEDZz1I7rKLFcyERSifhsnXaC5E99BY0DJ/7v668ZR3bE5cU7Pmo/YmJctK3nm8cThrYDXJNbUi0c5vrAs36ZQECn7BY/bdDDk2NPgi36UfePI8XsbezcyrURZZwT+uQ5LOB931NjD5GOMEb96cjmECONcRjB0uD7DoTiVeS3QoWmf7Yz4g0pv9894YWQgOl+CvmTERO4dxd7X5wJsM3Y0acGPwneDF+HtQrIpJlslm2DivEvsikc6DtAQrnVRSNDr67HPPeIpgzThbxH3bm5UjvnP/zcGV1W8Nzk/OBQWi0lfQM9DccS6P/DW3XPSD1+fDtUK5dfH8DFf8wwgnxeVwi/1hCBq9+33XPwiVpz489DnjGhHqq7BdHjTIqAZvNm8UPQfXRpeexbkFZx1mJvS7so54Cs58/hHgQNGHJh4AUCLEt0v7Hc3CMy38ovLr3Q8eZsyNGKO5GvGNa7EffGjzOKxgqtMwT2yv8TOTFCWnZEUTtVA9+2CpwfmuEjD2UQ4vxoM+o=";
        // This is the envelope that is actually parsed and decrypted below.
        String envelopedText = "MIIBSwYJKoZIhvcNAQcDoIIBPDCCATgCAQAxgfYwgfMCAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTATBgcqhkjOPQIBBggqgRzPVQGCLQR6MHgCINmp/b9eyrONeXLLK3plIyA6fjn0DzUyPpQ4N5FvYvUZAiAZi4iBU0SnxQ+TbBGtASzYM8pbbr2PSKl0wrLqoSG0gQQgtCeNlya2GUxohLzZXLasehSFGKbmr7ntOcWG21oYFwQEEEH77O96ts/SeNph+foiXq0wOgYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAIAgyzVsh66ocj3Ts6cQHPblx3/h6LJE9VvM5LnAkAW6rYo=";
        // Base64 form of the key data given to KeyParser.
        String keyData = "MIGIAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG4wbAIBAQIhALnA7rq6r3wDvvyg4JAf2fNUX2B463DW5mR5eEMdErvToUQDQgAEvmDoMtgeRobkOYbWDKUuDaM7GMU8or3XVZI3O0gUWta8pH7evju4aYsMIMftXeq6JvkWgnb08H0fAG2Tv6rhgA==";
        Base64 tool = new Base64();
        tool.decode(envelopedText3);
        tool.decode(envelopedText2);
        // The commons-codec decoder turns the Base64 text into the DER bytes that the byte-array
        // constructor expects.
        byte[] envelopedBytes = tool.decode(envelopedText);
        byte[] keyBytes = tool.decode(keyData);
        // Parsing and engine selection finish inside this constructor, so a malformed envelope or
        // an unknown algorithm fails here, before any key is needed.
        SmEnvelopeDecryptor decryptor
                = new SmEnvelopeDecryptor(envelopedBytes);
        // KeyParser turns the decoded key bytes into the Key that decrypt passes to the
        // key-decryption engine.
        Key key = KeyParser.getInstance(keyBytes);
        final byte[] decrypted = decryptor.decrypt(key);
        // The plaintext is read as UTF-8 text. "ok" is printed only if every step before it
        // completed without throwing.
        System.out.println(new String(decrypted, "UTF-8"));
        System.out.println("ok");
    }
}
