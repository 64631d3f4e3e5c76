/*
 * Exercises the SM2 and RSA BusinessModel implementations against one BusinessSocketServer started
 * for the whole class: key generation, CSRs, issued certificates, signing and verifying, PIN
 * checks and changes, symmetric and asymmetric encryption, PKCS#7 signatures and a CMS digital
 * envelope. Each asynchronous call gets an Answer, and the test blocks in ok() or failed(), which
 * run the main looper until a callback arrives. Every test works under its own user name because
 * the server is shared. RSA calls pass a key length in bits as the first argument, where SM2 calls
 * pass 0.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.MainLooper;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.KeyContainer;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethod;
import stubserver.BusinessSocketServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessModelTest {
    private static BusinessSocketServer server;
    private Context context;
    private BusinessModel sm2;
    private BusinessModel rsa;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BusinessSocketServer(0).putCompany("c1", "s1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void setUp() {
        // AddressConfig is global state, so it is written again before each test in case another
        // test class changed it.
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = server.getPort();
        context = RuntimeEnvironment.getApplication();
        // Both models carry the c1/s1 pair registered with the server; a wrong secret is refused,
        // as the last test shows.
        sm2 = new BusinessModelSM2impl(context, "c1", "s1");
        rsa = new BusinessModelRSAimpl(context, "c1", "s1");
    }

    /** A listener whose answer the test waits for, running the main looper meanwhile. */
    private static class Answer implements BaseListener {
        /**
         * Either value or error is expected; the wait ends on whichever arrives first.
         */
        String value;
        String error;

        @Override
        public void onSuccess(String result) {
            value = result;
        }

        @Override
        public void onError(String errorCode) {
            error = errorCode;
        }

        /**
         * The assertion makes a failing call stop the test with its error code in the message;
         * MainLooper.idleUntil returns nothing, so on a timeout this returns null.
         */
        String ok() throws InterruptedException {
            waitForIt();
            assertEquals(null, error);
            return value;
        }

        /**
         * Null when the call succeeded or never answered, so tests compare the result with a
         * specific error code.
         */
        String failed() throws InterruptedException {
            waitForIt();
            return error;
        }

        private void waitForIt() throws InterruptedException {
            MainLooper.idleUntil(() -> value != null || error != null);
        }
    }

    private static Answer answer() {
        return new Answer();
    }

    @Test
    public void sm2KeyCsrAndCertificateFromTheServer() throws Exception {
        Answer key = answer();
        sm2.generateKey(0, "alice", "1234", null, key);
        byte[] publicKey = Base64.getDecoder().decode(key.ok());
        // An SM2 public key on a 256-bit curve is two 32-byte coordinates, so 64 bytes is the
        // point with no prefix byte.
        assertEquals(64, publicKey.length);

        Answer csr = answer();
        sm2.generateCSR(0, "alice", "1234", "CN=alice,O=Org,C=CN", "", csr);
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr.ok()));
        assertEquals(new X500Name("CN=alice,O=Org,C=CN"), p10.getSubject());
        // Checking with the CSR's own public key ties the signature to the generated key; Bouncy
        // Castle is supplied as the provider to verify SM2.
        assertTrue(p10.isSignatureValid(new JcaContentVerifierProviderBuilder()
                .setProvider(new BouncyCastleProvider()).build(p10.getSubjectPublicKeyInfo())));

        Answer cert = answer();
        // genCert takes only the key length, user and PIN; its certificate must match both the
        // exported one and the public key from generateKey.
        sm2.genCert(0, "alice", "1234", cert);
        String issued = cert.ok();
        Answer exported = answer();
        sm2.exportLocalCert(0, "alice", exported);
        assertEquals(issued, exported.ok());
        // sm2CertGetPublicKey64 pulls the same 64-byte form out of the issued certificate.
        assertArrayEquals(publicKey, BusinessModel.sm2CertGetPublicKey64(Base64.getDecoder().decode(issued)));
        assertEquals("valid", server.certState("c1", "alice"));
    }

    @Test
    public void sm2SignVerifyWrongPinAndChangedPin() throws Exception {
        Answer key = answer();
        sm2.generateKey(0, "bob", "1111", null, key);
        // The digest is computed from the message and the public key together, and this digest,
        // not the message, is what sign and localVerify take.
        byte[] hash = sm2.SM3DataWithPublicKey("pay 100".getBytes(), Base64.getDecoder().decode(key.ok()));

        Answer signature = answer();
        sm2.sign(0, "bob", "1111", hash, signature);
        String sig = signature.ok();
        Answer verified = answer();
        sm2.localVerify(0, "bob", hash, sig, verified);
        assertEquals("true", verified.ok());
        // Flips the lowest bit of the first byte, so the digest no longer matches the signature;
        // the later PIN checks reuse this changed hash.
        hash[0] ^= 1;
        Answer changedByte = answer();
        sm2.localVerify(0, "bob", hash, sig, changedByte);
        assertEquals(RequestMethod.VERIFY_FAILED, changedByte.failed());

        Answer wrongPin = answer();
        // A wrong PIN yields the key container's PIN error instead of a signature.
        sm2.sign(0, "bob", "9999", hash, wrongPin);
        assertEquals(KeyContainer.PIN_ERROR, wrongPin.failed());

        Answer changed = answer();
        // After changePin, the old PIN gets the PIN error and only the new one signs.
        sm2.changePin(0, "bob", "1111", "2222", changed);
        changed.ok();
        Answer oldPin = answer();
        sm2.sign(0, "bob", "1111", hash, oldPin);
        assertEquals(KeyContainer.PIN_ERROR, oldPin.failed());
        Answer newPin = answer();
        sm2.sign(0, "bob", "2222", hash, newPin);
        assertNotNull(newPin.ok());
    }

    @Test
    public void rsaCertificateSignVerifyAndPin() throws Exception {
        Answer key = answer();
        rsa.generateKey(2048, "carol", "5678", null, key);
        key.ok();
        Answer cert = answer();
        rsa.genCert(2048, "carol", "5678", cert);
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert.ok()));
        assertEquals(new X500Name("CN=carol"), holder.getSubject());
        Answer exported = answer();
        rsa.exportLocalCert(2048, "carol", exported);
        assertEquals(cert.value, exported.ok());

        // The value signed and verified is hashDataAndEncodeHashAlg's output for the text with
        // SHA256, not the text itself.
        byte[] digestInfo = rsa.hashDataAndEncodeHashAlg("contract".getBytes(), "SHA256");
        Answer signature = answer();
        rsa.sign(2048, "carol", "5678", digestInfo, signature);
        Answer verified = answer();
        // Checked once through the server; the changed-byte check below uses localVerify, so both
        // paths are exercised.
        rsa.serverVerify(2048, "carol", digestInfo, signature.ok(), verified);
        assertEquals("true", verified.ok());
        digestInfo[digestInfo.length - 1] ^= 1;
        Answer changedByte = answer();
        // signature.value was already filled by ok() above, so it is reused without waiting.
        rsa.localVerify(2048, "carol", digestInfo, signature.value, changedByte);
        assertEquals(RequestMethod.VERIFY_FAILED, changedByte.failed());

        Answer wrongPin = answer();
        rsa.sign(2048, "carol", "0000", digestInfo, wrongPin);
        assertEquals(KeyContainer.PIN_ERROR, wrongPin.failed());
        Answer changed = answer();
        rsa.changePin(2048, "carol", "5678", "8765", changed);
        changed.ok();
        Answer newPin = answer();
        rsa.sign(2048, "carol", "8765", digestInfo, newPin);
        assertNotNull(newPin.ok());
    }

    @Test
    public void encryptThenDecryptRoundTrips() throws Exception {
        // Data, key and IV are each 16 bytes, exactly one SM4 block, so the unpadded SM4 call
        // needs no padding; the same key serves as a 128-bit AES key.
        byte[] data = "sixteen byte msg".getBytes();
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        for (int mode : new int[]{BusinessModel.ECBModel, BusinessModel.CBCModel}) {
            byte[] sm4 = sm2.SM4SymEnDecrypt(BusinessModel.EncryptMode, mode, data, key, iv);
            assertArrayEquals(data, sm2.SM4SymEnDecrypt(BusinessModel.DecryptMode, mode, sm4, key, iv));
            // "short" is 5 bytes, so only the padding variant can encrypt it, and decrypting must
            // strip the padding back to those 5 bytes.
            byte[] padded = sm2.SM4SymEnDecryptWithPadding(BusinessModel.EncryptMode, mode, "short".getBytes(), key, iv);
            assertArrayEquals("short".getBytes(), sm2.SM4SymEnDecryptWithPadding(BusinessModel.DecryptMode, mode, padded, key, iv));
            // PKCS5 padding lets AES take the 10-byte text, which is not a multiple of 16.
            byte[] aes = sm2.AESSymEnDecrypt(BusinessModel.EncryptMode, mode, "any length".getBytes(), key, BusinessModel.AESPKCS5Padding, iv);
            assertArrayEquals("any length".getBytes(), sm2.AESSymEnDecrypt(BusinessModel.DecryptMode, mode, aes, key, BusinessModel.AESPKCS5Padding, iv));
        }

        Answer key2 = answer();
        sm2.generateKey(0, "dave", "4321", null, key2);
        // Encryption needs only the public key from generateKey; decryption runs through decData
        // with dave's PIN and returns Base64 plaintext.
        byte[] cipher = sm2.SM2ASymEnDecrypt(BusinessModel.EncryptMode, data, Base64.getDecoder().decode(key2.ok()));
        Answer plain = answer();
        sm2.decData(0, "dave", "4321", cipher, plain);
        assertArrayEquals(data, Base64.getDecoder().decode(plain.ok()));

        Answer rsaKey = answer();
        rsa.generateKey(1024, "erin", "4321", null, rsaKey);
        rsaKey.ok();
        Answer rsaCipher = answer();
        // encData takes the user name but no PIN or key bytes, and its Base64 ciphertext is
        // decoded before decData.
        rsa.encData(1024, "erin", data, rsaCipher);
        Answer rsaPlain = answer();
        rsa.decData(1024, "erin", "4321", Base64.getDecoder().decode(rsaCipher.ok()), rsaPlain);
        assertArrayEquals(data, Base64.getDecoder().decode(rsaPlain.ok()));
    }

    @Test
    public void pkcs7SignaturesVerify() throws Exception {
        byte[] data = "signed document".getBytes();
        Answer key = answer();
        sm2.generateKey(0, "frank", "1234", null, key);
        key.ok();
        Answer certificate = answer();
        // Issued before signing; verifyPKCS7 later gets only the signature bytes and the data,
        // with no user or key.
        sm2.genCert(0, "frank", "1234", certificate);
        certificate.ok();

        Answer attached = answer();
        // Digest then key algorithm here; batchSignP7 below takes them in the opposite order.
        sm2.signPKCS7(0, "frank", "1234", data, "SM3", "SM2", attached);
        assertTrue(sm2.verifyPKCS7(Base64.getDecoder().decode(attached.ok()), data));
        Answer detached = answer();
        // The detached form holds no content, so verification uses the data passed in, and other
        // data must fail.
        sm2.signPKCS7NoAuthContent(0, "frank", "1234", data, "SM3", "SM2", detached);
        byte[] p7 = Base64.getDecoder().decode(detached.ok());
        assertTrue(sm2.verifyPKCS7(p7, data));
        assertFalse(sm2.verifyPKCS7(p7, "another document".getBytes()));
    }

    @Test
    public void batchPkcs7SignsEachItem() throws Exception {
        Answer key = answer();
        sm2.generateKey(0, "ivan", "1234", null, key);
        key.ok();
        Answer certificate = answer();
        sm2.genCert(0, "ivan", "1234", certificate);
        certificate.ok();

        List<List<String>> signed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // The lists are asserted right after the call with no looper wait, so the test relies on
        // the listener being called before batchSignP7 returns.
        sm2.batchSignP7(0, "ivan", "1234", Arrays.asList("first", "second"), "SM2", "SM3", new BatchSignListener() {
            @Override
            public void onSuccess(List<String> signatures) {
                signed.add(signatures);
            }

            @Override
            public void onError(String errorCode) {
                errors.add(errorCode);
            }
        });
        assertEquals(Collections.emptyList(), errors);
        // One success call carries a signature per input, in input order, each checked against its
        // own text.
        assertEquals(2, signed.get(0).size());
        assertTrue(sm2.verifyPKCS7(Base64.getDecoder().decode(signed.get(0).get(0)), "first".getBytes()));
        assertTrue(sm2.verifyPKCS7(Base64.getDecoder().decode(signed.get(0).get(1)), "second".getBytes()));
    }

    @Test
    public void digitalEnvelopeOpensWithTheUsersKey() throws Exception {
        Answer key = answer();
        sm2.generateKey(0, "hana", "1234", null, key);
        byte[] publicKey = Base64.getDecoder().decode(key.ok());
        byte[] contentKey = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        byte[] content = "sealed bid: 42".getBytes();
        // The envelope is built by hand: the 16-byte content key is SM2-encrypted to hana's public
        // key as a key-transport recipient whose identifier is a single byte.
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(
                new RecipientIdentifier(new DEROctetString(new byte[]{1})),
                new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.3")),
                new DEROctetString(sm2.SM2ASymEnDecrypt(BusinessModel.EncryptMode, contentKey, publicKey)));
        // The content is SM4-CBC encrypted with padding under that content key, and the IV is
        // carried as the algorithm's parameter.
        EncryptedContentInfo encrypted = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104"), new DEROctetString(iv)),
                new DEROctetString(sm2.SM4SymEnDecryptWithPadding(BusinessModel.EncryptMode, BusinessModel.CBCModel, content, contentKey, iv)));
        // A ContentInfo of type envelopedData with no originator info and no unprotected
        // attributes, encoded to bytes for decEncEnvelopeGLD.
        byte[] envelope = new ContentInfo(CMSObjectIdentifiers.envelopedData, new EnvelopedData(null,
                new DERSet(new RecipientInfo(recipient)), encrypted, (ASN1Set) null)).getEncoded();

        Answer opened = answer();
        sm2.decEncEnvelopeGLD(0, "hana", "1234", envelope, opened);
        assertArrayEquals(content, Base64.getDecoder().decode(opened.ok()));
        Answer wrongPin = answer();
        // The same envelope opened with a wrong PIN gives the PIN error code, not content.
        sm2.decEncEnvelopeGLD(0, "hana", "4321", envelope, wrongPin);
        assertEquals(KeyContainer.PIN_ERROR, wrongPin.failed());
    }

    @Test
    public void unknownSecretKeyIsRefusedByTheServer() throws Exception {
        Answer refused = answer();
        // Same company, wrong secret: the error is the server's secret-key error code.
        new BusinessModelSM2impl(context, "c1", "not-the-key").generateKey(0, "gina", "1234", null, refused);
        assertEquals(BusinessSocketServer.SECRET_KEY_ERROR, refused.failed());
    }
}
