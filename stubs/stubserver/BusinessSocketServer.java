/*
 * Stand-in, not the product's code: the mobile-shield business server that the SDK's business
 * socket (SocketRequestUtil / SyncSocketRequestUtil) talks to, one JSON line each way:
 * {"Data":{companyId, secretKey, keyType, userId, pin, command, certCommand, udid, certData}} in,
 * {"Data":{"result":"0x00000000","msg":..., ...}} out. It listens on 127.0.0.1 only (port 0 = a
 * free one); the SDK is pointed at it through AddressConfig.business_ip / business_port. State is
 * in memory: the companies and secret keys it accepts (putCompany), each user's registered public
 * key, PIN digest and device, the certificates it issued with their state, and the SXCA randoms
 * and business codes it handed out. Certificates are real: issued by its own SM2 or RSA CA
 * (BouncyCastle) for the user's registered key or the P10 it receives.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm2.key.Sm2Signature;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Hex;

import static stubserver.StubCodec.sm3;
import static stubserver.StubCodec.text;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusinessSocketServer implements Closeable {
    public static final String OK = "0x00000000";
    public static final String SECRET_KEY_ERROR = "0x00000101";
    public static final String USER_NOT_EXIST = "0x00000102";
    public static final String PIN_ERROR = "0x00000103";
    public static final String CERT_STATE_ERROR = "0x00000104";
    public static final String REQUEST_ERROR = "0x00000105";
    public static final String UNKNOWN_COMMAND = "0x00000106";
    public static final String SXCA_CODE_ERROR = "0x00000107";

    private static final Provider BC = new BouncyCastleProvider();
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private static class Cert {
        X509CertificateHolder holder;
        String state = "valid";
    }

    private static class User {
        String keyType;
        String publicKey;
        String pinHash;
        String udid;
        Cert current;
    }

    /** A failure answered to the client. */
    private static class Refused extends Exception {
        final String result;

        Refused(String result, String msg) {
            super(msg);
            this.result = result;
        }
    }

    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-business-socket");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> companies = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> randoms = new HashSet<>();
    private final Set<String> businessCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair sm2Ca;
    private final KeyPair rsaCa;
    private BigInteger serial = BigInteger.valueOf(1000);

    /** Starts listening on 127.0.0.1:port (0 = a free port). */
    public BusinessSocketServer(int port) throws Exception {
        KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", BC);
        sm2.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2Ca = sm2.generateKeyPair();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BC);
        rsa.initialize(2048);
        rsaCa = rsa.generateKeyPair();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers.execute(this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts requests of this company signed with this secret key. */
    public synchronized BusinessSocketServer putCompany(String companyId, String secretKey) {
        companies.put(companyId, secretKey);
        return this;
    }

    /** The state of a user's current certificate ("valid", "revoked", "frozen"), or null without one. */
    public synchronized String certState(String companyId, String userId) {
        User user = users.get(companyId + "/" + userId);
        return user == null || user.current == null ? null : user.current.state;
    }

    /** The user's current certificate (Base64 DER) while it is valid, or null. */
    public synchronized String signCert(String companyId, String userId) throws IOException {
        User user = users.get(companyId + "/" + userId);
        return user == null || user.current == null || !"valid".equals(user.current.state) ? null
                : Base64.getEncoder().encodeToString(user.current.holder.getEncoded());
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintStream out = new PrintStream(s.getOutputStream(), true, "UTF-8")) {
            String line = in.readLine();
            if (line != null) {
                out.println(answer(line));
            }
        } catch (IOException ignored) {
        }
    }

    /** The reply line for one request line. */
    public synchronized String answer(String line) {
        JsonObject data = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("Data");
            if (request == null) {
                throw new Refused(REQUEST_ERROR, "no Data");
            }
            data = handle(request);
            data.addProperty("result", OK);
            if (!data.has("msg")) {
                data.addProperty("msg", "success");
            }
        } catch (Refused e) {
            data.addProperty("result", e.result);
            data.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            data.addProperty("result", REQUEST_ERROR);
            data.addProperty("msg", String.valueOf(e.getMessage()));
        }
        JsonObject reply = new JsonObject();
        reply.add("Data", data);
        return new Gson().toJson(reply);
    }

    private JsonObject handle(JsonObject request) throws Exception {
        String command = text(request, "command");
        JsonObject certData = request.has("certData") && request.get("certData").isJsonObject()
                ? request.getAsJsonObject("certData") : new JsonObject();
        JsonObject reply = new JsonObject();
        if ("RandomSXCA".equals(command)) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String randomB = Hex.toHexString(bytes);
            randoms.add(randomB);
            reply.addProperty("randomB", randomB);
            return reply;
        }
        if ("BusinesscodeSXCA".equals(command)) {
            if (certData.size() == 0) {
                throw new Refused(REQUEST_ERROR, "no applicant data");
            }
            String appId = Hex.toHexString(sm3((certData + "|" + businessCodes.size()).getBytes(StandardCharsets.UTF_8)))
                    .substring(0, 32);
            businessCodes.add(appId);
            reply.addProperty("appId", appId);
            return reply;
        }
        String companyId = text(request, "companyId");
        String secretKey = text(request, "secretKey");
        if (companyId == null || secretKey == null || !secretKey.equals(companies.get(companyId))) {
            throw new Refused(SECRET_KEY_ERROR, "unknown company or wrong secretKey");
        }
        String userId = text(request, "userId");
        String key = companyId + "/" + userId;
        if ("RegisterKey".equals(command)) {
            User user = new User();
            user.keyType = text(request, "keyType");
            user.publicKey = required(certData, "publicKey");
            user.pinHash = required(request, "pin");
            user.udid = text(request, "udid");
            publicKeyOf(user.publicKey);
            users.put(key, user);
            return reply;
        }
        if ("QueryUser".equals(command)) {
            List<String> found = new ArrayList<>();
            int state = certData.has("stateType") ? certData.get("stateType").getAsInt() : 0;
            for (Map.Entry<String, User> entry : users.entrySet()) {
                User user = entry.getValue();
                if (entry.getKey().startsWith(companyId + "/") && user.udid != null
                        && user.udid.equals(text(request, "udid"))
                        && (state != 1 || (user.current != null && "valid".equals(user.current.state)))) {
                    found.add(entry.getKey().substring(companyId.length() + 1));
                }
            }
            reply.add("users", new Gson().toJsonTree(found));
            return reply;
        }
        User user = users.get(key);
        if (user == null) {
            throw new Refused(USER_NOT_EXIST, "user " + userId + " has no registered key");
        }
        String pin = text(request, "pin");
        if ("RevokeCertHg".equals(command) && pin != null) {
            pin = Base64.getEncoder().encodeToString(sm3((pin + userId).getBytes(StandardCharsets.UTF_8)));
        }
        if (pin != null && !pin.equals(user.pinHash)) {
            throw new Refused(PIN_ERROR, "wrong PIN");
        }
        switch (command == null ? "" : command) {
            case "ChangePin":
                if (pin == null) {
                    throw new Refused(PIN_ERROR, "old PIN missing");
                }
                user.pinHash = required(certData, "newPin");
                return reply;
            case "ResetPin":
                user.pinHash = required(certData, "newPin");
                return reply;
            case "ServerVerify":
                reply.addProperty("verify", String.valueOf(verify(user, certData)));
                return reply;
            case "RevokeCertHg":
                return state(user, "valid", "revoked", reply);
            case "CertOperate":
                return certOperate(user, userId, text(request, "certCommand"), certData, reply);
            default:
                throw new Refused(UNKNOWN_COMMAND, "unknown command " + command);
        }
    }

    private JsonObject certOperate(User user, String userId, String certCommand, JsonObject certData, JsonObject reply)
            throws Exception {
        switch (certCommand == null ? "" : certCommand) {
            case "GenerateCert":
            case "GenerateCertSWCA":
            case "ImportP10":
                return issue(user, p10(user, certData), null, false, reply);
            case "UpdateCert":
            case "UpdateCertSWCA":
                return issue(user, p10(user, certData), null, true, reply);
            case "GenerateCusCert":
            case "UpdateCusCert":
                X500Name cus = new X500Name("CN=" + (certData.has("opName") ? text(certData, "opName") : userId));
                return issue(user, cus, null, "UpdateCusCert".equals(certCommand), reply);
            case "GenerateCertThird":
            case "ReapplyCertThird":
                return issue(user, sxcaSubject(userId, certData), certData, false, reply);
            case "UpdateCertThird":
            case "UpdateCertUserInfoThird":
            case "DelayCertThird":
            case "RecoverCertThird":
                return issue(user, sxcaSubject(userId, certData), certData, true, reply);
            case "LogoutCert":
            case "LogoutCertSWCA":
            case "RevokeCertThird":
                checkSxca(certData);
                return state(user, "valid", "revoked", reply);
            case "FreezeCertThird":
                return state(user, "valid", "frozen", reply);
            case "ThawCertThird":
                return state(user, "frozen", "valid", reply);
            case "CertLegal":
                return state(user, "valid", "valid", reply);
            default:
                throw new Refused(UNKNOWN_COMMAND, "unknown certCommand " + certCommand);
        }
    }

    /** The subject of a P10 whose signature holds and whose key is the user's registered one. */
    private X500Name p10(User user, JsonObject certData) throws Exception {
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getDecoder().decode(required(certData, "p10")));
        if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(p10.getSubjectPublicKeyInfo()))) {
            throw new Refused(REQUEST_ERROR, "P10 signature does not verify");
        }
        if (!Base64.getEncoder().encodeToString(p10.getSubjectPublicKeyInfo().getEncoded()).equals(user.publicKey)) {
            throw new Refused(REQUEST_ERROR, "P10 is not of the registered key");
        }
        return p10.getSubject();
    }

    private X500Name sxcaSubject(String userId, JsonObject certData) throws Refused {
        checkSxca(certData);
        StringBuilder dn = new StringBuilder("CN=").append(certData.has("commonName") ? text(certData, "commonName") : userId);
        if (certData.has("organizationName")) {
            dn.append(",O=").append(text(certData, "organizationName"));
        }
        if (certData.has("countryName")) {
            dn.append(",C=").append(text(certData, "countryName"));
        }
        return new X500Name(dn.toString());
    }

    /** An SXCA request must bring a random and a business code this server handed out (the random once). */
    private void checkSxca(JsonObject certData) throws Refused {
        if (certData.has("random") && !randoms.remove(text(certData, "random"))) {
            throw new Refused(SXCA_CODE_ERROR, "unknown or used random");
        }
        if (certData.has("businessCode") && !businessCodes.contains(text(certData, "businessCode"))) {
            throw new Refused(SXCA_CODE_ERROR, "unknown business code");
        }
    }

    /** Issues a certificate for the user's key; an update needs a valid current one, which it replaces. */
    private JsonObject issue(User user, X500Name subject, JsonObject validity, boolean update, JsonObject reply)
            throws Exception {
        if (update && (user.current == null || !"valid".equals(user.current.state))) {
            throw new Refused(CERT_STATE_ERROR, "no valid certificate to update");
        }
        Date notBefore = new Date();
        Date notAfter = new Date(notBefore.getTime() + YEAR);
        if (validity != null) {
            notBefore = date(text(validity, "notBefore"), notBefore);
            notAfter = date(text(validity, "notAfter"), update ? new Date(user.current.holder.getNotAfter().getTime() + YEAR) : notAfter);
        }
        boolean sm2 = user.keyType == null || user.keyType.startsWith("SM2");
        KeyPair ca = sm2 ? sm2Ca : rsaCa;
        serial = serial.add(BigInteger.ONE);
        Cert cert = new Cert();
        cert.holder = new X509v3CertificateBuilder(new X500Name(sm2 ? "CN=Stub SM2 CA" : "CN=Stub RSA CA"), serial,
                notBefore, notAfter, subject, SubjectPublicKeyInfo.getInstance(Base64.getDecoder().decode(user.publicKey)))
                .build(new JcaContentSignerBuilder(sm2 ? "SM3WITHSM2" : "SHA256WITHRSA").setProvider(BC).build(ca.getPrivate()));
        if (user.current != null && "valid".equals(user.current.state)) {
            user.current.state = "superseded";
        }
        user.current = cert;
        String signCert = Base64.getEncoder().encodeToString(cert.holder.getEncoded());
        reply.addProperty("signCert", signCert);
        JsonObject responseCert = new JsonObject();
        responseCert.addProperty("signCert", signCert);
        reply.add("responseCert", responseCert);
        reply.addProperty("serialNumber", serial.toString(16));
        return reply;
    }

    private static JsonObject state(User user, String from, String to, JsonObject reply) throws Refused {
        if (user.current == null || !from.equals(user.current.state)) {
            throw new Refused(CERT_STATE_ERROR, "certificate is " + (user.current == null ? "missing" : user.current.state));
        }
        user.current.state = to;
        reply.addProperty("serialNumber", user.current.holder.getSerialNumber().toString(16));
        reply.addProperty("msg", "certificate " + to);
        return reply;
    }

    /** Verifies with the key of the user's valid certificate: "digest" (SM2 e / DigestInfo) or "message". */
    private boolean verify(User user, JsonObject certData) throws Exception {
        if (user.current == null || !"valid".equals(user.current.state)) {
            throw new Refused(CERT_STATE_ERROR, "no valid certificate");
        }
        byte[] data = Base64.getDecoder().decode(required(certData, "data"));
        byte[] signature = Base64.getDecoder().decode(required(certData, "signature"));
        PublicKey key = publicKeyOf(Base64.getEncoder().encodeToString(user.current.holder.getSubjectPublicKeyInfo().getEncoded()));
        boolean digest = "digest".equals(text(certData, "algorithm"));
        if (!(key.getAlgorithm().startsWith("RSA"))) {
            return digest ? sm2VerifyDigest(key, data, signature) : verifier("SM3WITHSM2", key, data, sm2Der(signature));
        }
        return verifier(digest ? "NONEWITHRSA" : "SHA256WITHRSA", key, data, signature);
    }

    private static boolean verifier(String algorithm, PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm, BC);
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /** SM2 verification of a prepared e = SM3(Z||M): (e + x1) mod n == r with (x1, y1) = sG + (r + s)P. */
    private static boolean sm2VerifyDigest(PublicKey key, byte[] e, byte[] signature) {
        org.bouncycastle.jce.interfaces.ECPublicKey ecKey = (org.bouncycastle.jce.interfaces.ECPublicKey) key;
        BigInteger n = ecKey.getParameters().getN();
        BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, 32));
        BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 32, 64));
        BigInteger x1 = ecKey.getParameters().getG().multiply(s).add(ecKey.getQ().multiply(r.add(s).mod(n)))
                .normalize().getAffineXCoord().toBigInteger();
        return signature.length == 64 && new BigInteger(1, e).add(x1).mod(n).equals(r);
    }

    /** r||s as the DER SEQUENCE the JCA's SM3WITHSM2 verifies (the SM crypto library's Sm2Signature). */
    private static byte[] sm2Der(byte[] signature) throws IOException {
        return signature.length != 64 ? signature : Sm2Signature.fromRaw(signature).getEncoded();
    }

    private static PublicKey publicKeyOf(String spki) throws Exception {
        byte[] encoded = Base64.getDecoder().decode(spki);
        String algorithm = SubjectPublicKeyInfo.getInstance(encoded).getAlgorithm().getAlgorithm().getId()
                .equals("1.2.840.113549.1.1.1") ? "RSA" : "EC";
        return KeyFactory.getInstance(algorithm, BC).generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static Date date(String text, Date otherwise) {
        if (text != null) {
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"}) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    format.setLenient(false);
                    return format.parse(text);
                } catch (Exception ignored) {
                }
            }
        }
        return otherwise;
    }

    private static String required(JsonObject object, String name) throws Refused {
        String value = text(object, name);
        if (value == null || value.isEmpty()) {
            throw new Refused(REQUEST_ERROR, name + " missing");
        }
        return value;
    }
}
