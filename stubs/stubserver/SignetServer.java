/*
 * Stand-in, not the product's code: the signing SDK's hosts, the signing server (signetServUrl + "/MSSPServer/")
 * and its QR server ("/QRServer/"), on 127.0.0.1 (StubHttpServer, a free port). writeSdkConfig points the SDK at
 * it: signet_config.json in the app's files folder, which SignetConfigLoader reads before the asset.
 *
 * It keeps in memory the users by msspId (name, phone, the SMS code last sent, the certificates it issued and
 * the wrong PIN count), their register codes, the sign jobs by sign id and the QR request codes. It certifies the
 * SM2 public keys the device sends (SM3withSM2, under a CA key made at start) and verifies every signature it
 * receives against the user's current certificate. Each call is a POST of a JSON object, answered by one with
 * errCode ("0x00000000" or the error below) and errMsg:
 *   clientInit   {appId, deviceId, reqCode, msspId}                  -> appPolicy, ocrConfig
 *   user/find    {name, idCardType, idCardNumber}                    -> msspId, name, phone; SMS   (0x8000100C)
 *   user/register {name, idCardType, idCardNumber, phone}            -> msspId, name, phone; SMS   (0x80001001)
 *                (again, before activation: the new phone)
 *   user/activeCode {registerCode}                                   -> msspId, name, phone; SMS   (0x8000402C)
 *   user/face, user/sealImage {msspId, image}; user/phone {msspId, phone}; user/delete {msspId}
 *   cert/apply   {msspId, reapply}   (reapply revokes the certificates) -> msspId, name, phone; SMS
 *   cert/issue   {msspId, authCode, keys: [{certGenType, algoPolicy, signType, publicKey}]} -> certs (same order)
 *                                                                     (0x80001008 wrong SMS code)
 *   cert/status  {msspId, cert}       (0x80001009 not the user's current certificate, 0x8000100E PIN locked)
 *   cert/query   {msspId}                                            -> certs [{certGenType, algoPolicy, signType, cert}]
 *   job/add      {msspId, signData, algoPolicy, signType, memo}      -> the job's init, requestCode
 *   job/init     {msspId, signId}     -> signId, algoPolicy, signAlgo, signType, memo, signData (0x8000300A, 0x80004004)
 *   job/sign     {msspId, signId, signature, cert}   (0x8000100D wrong PIN: the signature does not verify;
 *                                                     0x8000100E after 5 of them)
 *   job/list     {msspId} -> jobs;    job/cancel {msspId, signId}
 *   QRServer/query {requestCode, msspId} -> operType SIGN / AUTH with signId, or ActiveUser with registerCode
 *                                                                     (0x8000402C)
 * The hosts' other sides are the Java methods at the end: the business system that opens sign jobs, and the phone
 * that receives the SMS.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Hex;

import static stubserver.StubCodec.sm3;
import static stubserver.StubCodec.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SignetServer {

    private static final String OK = "0x00000000";
    private static final int PIN_TRIES = 5;
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final AlgorithmIdentifier SM3_WITH_SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
    private static final X500Name CA_NAME = new X500NameBuilder(BCStyle.INSTANCE)
            .addRDN(BCStyle.O, "Signet Stand-in").addRDN(BCStyle.CN, "Signet Stand-in CA").build();

    /** The application's certificate policies and OCR settings, as clientInit hands them. */
    static final String APP_POLICY = "{\"certPolicys\":["
            + "{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"SM2\",\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"},"
            + "{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"SM2\",\"signType\":\"AUTH\",\"usePINPolicy\":\"USE_PIN\"},"
            + "{\"certGenType\":\"OFFLINE\",\"algoPolicy\":\"SM2\",\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"}],"
            + "\"liveCheckAction\":\"\",\"mobileLiveCheck\":false}";
    static final String OCR_CONFIG = "{\"idcardType\":[{\"type\":\"SF\",\"name\":\"居民身份证\"}],\"ocrRetryTime\":3}";

    private static final class User {
        String msspId, name, phone, authCode, registerCode;
        final Map<String, JsonObject> certs = new LinkedHashMap<>();
        int wrongPins;
    }

    private static final class Job {
        String signId, requestCode, owner, algoPolicy, signType, memo, status = "PENDING", signature, cert;
        byte[] data;
    }

    /** A refused call: its error code and message. */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final StubHttpServer http = new StubHttpServer();
    private final SecureRandom random = new SecureRandom();
    private final AsymmetricCipherKeyPair ca;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    /** QR request code -> sign id, or "register:" + register code. */
    private final Map<String, String> qrCodes = new LinkedHashMap<>();
    private final Map<String, String> smsInbox = new LinkedHashMap<>();
    private long serial = 4096;

    public SignetServer() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain(), random));
        ca = generator.generateKeyPair();
        http.route("/MSSPServer/", request -> answer(request, "/MSSPServer/"));
        http.route("/QRServer/", request -> answer(request, "/QRServer/"));
    }

    public SignetServer start() throws IOException {
        http.start();
        return this;
    }

    public void stop() {
        http.stop();
    }

    public String url() {
        return http.url("");
    }

    /** Points the SDK of the app whose files folder this is at the stand-in (the setting SignetConfigLoader reads). */
    public void writeSdkConfig(File filesDir, String appId) throws IOException {
        JsonObject config = new JsonObject();
        config.addProperty("appId", appId);
        config.addProperty("signetServUrl", url());
        config.addProperty("qrCodeServUrl", url() + "/QRServer/");
        config.addProperty("useSelfSignCert", "false");
        filesDir.mkdirs();
        Files.write(new File(filesDir, "signet_config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private StubHttpServer.Response answer(StubHttpServer.Request request, String prefix) {
        JsonObject result;
        try {
            JsonObject in = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            String call = request.path.substring(prefix.length());
            synchronized (this) {
                result = "/QRServer/".equals(prefix) ? qrQuery(in) : call(call, in);
            }
            result.addProperty("errCode", OK);
            result.addProperty("errMsg", "成功");
        } catch (Refused e) {
            result = new JsonObject();
            result.addProperty("errCode", e.code);
            result.addProperty("errMsg", e.getMessage());
        } catch (RuntimeException e) {
            result = new JsonObject();
            result.addProperty("errCode", "0x80001001");
            result.addProperty("errMsg", "请求格式错误: " + e);
        }
        return StubHttpServer.Response.json(result.toString());
    }

    private JsonObject call(String call, JsonObject in) throws Refused {
        switch (call) {
            case "clientInit":
                need(in, "appId");
                JsonObject init = new JsonObject();
                init.add("appPolicy", JsonParser.parseString(APP_POLICY));
                init.add("ocrConfig", JsonParser.parseString(OCR_CONFIG));
                return init;
            case "user/find": {
                User user = users.get(msspIdOf(in));
                if (user == null || !user.name.equals(text(in, "name"))) {
                    throw new Refused("0x8000100C", "用户不存在");
                }
                return sendSms(user);
            }
            case "user/register": {
                String phone = need(in, "phone");
                if (!phone.matches("\\d{11}")) {
                    throw new Refused("0x80001001", "手机号格式不正确");
                }
                String msspId = msspIdOf(in);
                User known = users.get(msspId);
                if (known == null) {
                    return sendSms(addUser(msspId, need(in, "name"), phone));
                }
                // Registered but never activated (the user went back to the phone page): the new phone stands.
                if (!known.certs.isEmpty() || !known.name.equals(text(in, "name"))) {
                    throw new Refused("0x80001001", "用户已存在");
                }
                known.phone = phone;
                return sendSms(known);
            }
            case "user/activeCode":
                for (User user : users.values()) {
                    if (need(in, "registerCode").equals(user.registerCode)) {
                        return sendSms(user);
                    }
                }
                throw new Refused("0x8000402C", "激活码无效");
            case "user/face":
            case "user/sealImage":
                // The user must be known and the image not empty; the stand-in keeps neither image.
                user(in);
                image(in);
                return new JsonObject();
            case "user/phone": {
                User user = user(in);
                if (!need(in, "phone").matches("\\d{11}")) {
                    throw new Refused("0x80001001", "手机号格式不正确");
                }
                user.phone = text(in, "phone");
                return describe(user);
            }
            case "user/delete":
                users.remove(user(in).msspId);
                return new JsonObject();
            case "cert/apply": {
                User user = user(in);
                if ("true".equals(text(in, "reapply"))) {
                    user.certs.clear();
                }
                return sendSms(user);
            }
            case "cert/issue":
                return issue(user(in), in);
            case "cert/status":
                currentCert(user(in), need(in, "cert"));
                return new JsonObject();
            case "cert/query": {
                JsonObject result = new JsonObject();
                JsonArray certs = new JsonArray();
                user(in).certs.values().forEach(certs::add);
                result.add("certs", certs);
                return result;
            }
            case "job/add": {
                byte[] data = Base64.getDecoder().decode(need(in, "signData"));
                Job job = addJob(user(in).msspId, data, text(in, "algoPolicy"), text(in, "signType"), text(in, "memo"));
                JsonObject result = jobInit(job);
                result.addProperty("requestCode", job.requestCode);
                return result;
            }
            case "job/init":
                return jobInit(openJob(in));
            case "job/sign":
                return sign(in);
            case "job/list": {
                String msspId = user(in).msspId;
                JsonArray list = new JsonArray();
                for (Job job : jobs.values()) {
                    if (msspId.equals(job.owner) && "PENDING".equals(job.status)) {
                        list.add(jobInit(job));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("jobs", list);
                return result;
            }
            case "job/cancel":
                openJob(in).status = "CANCELLED";
                return new JsonObject();
            default:
                throw new Refused("0x80001001", "不支持的请求 " + call);
        }
    }

    private JsonObject qrQuery(JsonObject in) throws Refused {
        String target = qrCodes.get(need(in, "requestCode"));
        JsonObject result = new JsonObject();
        if (target != null && target.startsWith("register:")) {
            result.addProperty("operType", "ActiveUser");
            result.addProperty("registerCode", target.substring("register:".length()));
            return result;
        }
        Job job = target == null ? null : jobs.get(target);
        if (job == null || (job.owner != null && !job.owner.equals(text(in, "msspId")))) {
            throw new Refused("0x8000402C", "二维码无效");
        }
        result.addProperty("operType", "AUTH".equals(job.signType) ? "AUTH" : "SIGN");
        result.addProperty("signId", job.signId);
        return result;
    }

    private JsonObject issue(User user, JsonObject in) throws Refused {
        if (user.authCode == null || !user.authCode.equals(text(in, "authCode"))) {
            throw new Refused("0x80001008", "验证码错误");
        }
        user.authCode = null;
        JsonArray certs = new JsonArray();
        for (JsonElement element : in.getAsJsonArray("keys")) {
            JsonObject key = element.getAsJsonObject();
            JsonObject cert = new JsonObject();
            cert.addProperty("certGenType", need(key, "certGenType"));
            cert.addProperty("algoPolicy", need(key, "algoPolicy"));
            cert.addProperty("signType", need(key, "signType"));
            cert.addProperty("cert", certify(user, need(key, "publicKey")));
            user.certs.put(text(key, "certGenType") + "/" + text(key, "signType"), cert);
            certs.add(cert.get("cert"));
        }
        user.wrongPins = 0;
        JsonObject result = describe(user);
        result.add("certs", certs);
        return result;
    }

    private JsonObject sign(JsonObject in) throws Refused {
        Job job = openJob(in);
        User user = user(in);
        String cert = currentCert(user, need(in, "cert"));
        byte[] signature = Base64.getDecoder().decode(need(in, "signature"));
        if (!verify(cert, job.data, signature)) {
            user.wrongPins++;
            if (user.wrongPins >= PIN_TRIES) {
                throw new Refused("0x8000100E", "PIN码已锁定");
            }
            throw new Refused("0x8000100D", "PIN码错误，还可尝试" + (PIN_TRIES - user.wrongPins) + "次");
        }
        user.wrongPins = 0;
        job.owner = user.msspId;
        job.status = "SIGNED";
        job.signature = need(in, "signature");
        job.cert = cert;
        return new JsonObject();
    }

    private String currentCert(User user, String cert) throws Refused {
        if (user.wrongPins >= PIN_TRIES) {
            throw new Refused("0x8000100E", "PIN码已锁定");
        }
        for (JsonObject issued : user.certs.values()) {
            if (cert.equals(text(issued, "cert"))) {
                return cert;
            }
        }
        throw new Refused("0x80001009", "证书已失效");
    }

    private Job openJob(JsonObject in) throws Refused {
        Job job = jobs.get(need(in, "signId"));
        if (job == null || (job.owner != null && !job.owner.equals(text(in, "msspId")))) {
            throw new Refused("0x8000300A", "签名任务不存在");
        }
        if (!"PENDING".equals(job.status)) {
            throw new Refused("0x80004004", "签名任务已结束");
        }
        return job;
    }

    private static JsonObject jobInit(Job job) {
        JsonObject init = new JsonObject();
        init.addProperty("signId", job.signId);
        init.addProperty("algoPolicy", job.algoPolicy);
        init.addProperty("signAlgo", job.algoPolicy);
        init.addProperty("signType", job.signType);
        init.addProperty("memo", job.memo);
        init.addProperty("signData", Base64.getEncoder().encodeToString(job.data));
        return init;
    }

    private JsonObject sendSms(User user) {
        user.authCode = String.format("%06d", random.nextInt(1000000));
        smsInbox.put(user.phone, user.authCode);
        return describe(user);
    }

    private static JsonObject describe(User user) {
        JsonObject result = new JsonObject();
        result.addProperty("msspId", user.msspId);
        result.addProperty("name", user.name);
        result.addProperty("phone", user.phone.substring(0, 3) + "****" + user.phone.substring(7));
        return result;
    }

    private User user(JsonObject in) throws Refused {
        User user = users.get(need(in, "msspId"));
        if (user == null) {
            throw new Refused("0x8000100C", "用户不存在");
        }
        return user;
    }

    /** A user's id follows from the identity: "ENA_" for an enterprise (no document type), then SM3 of it. */
    private static String msspIdOf(JsonObject in) throws Refused {
        String type = text(in, "idCardType");
        byte[] hash = sm3((type + ":" + need(in, "idCardNumber")).getBytes(StandardCharsets.UTF_8));
        return (type == null || type.isEmpty() || "null".equals(type) ? "ENA_" : "SF_") + Hex.toHexString(hash, 0, 10);
    }

    private static void image(JsonObject in) throws Refused {
        if (Base64.getMimeDecoder().decode(need(in, "image")).length == 0) {
            throw new Refused("0x80001001", "图像为空");
        }
    }

    private String certify(User user, String publicKey) throws Refused {
        try {
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(Base64.getDecoder().decode(publicKey));
            ECPublicKeyParameters key = (ECPublicKeyParameters) PublicKeyFactory.createKey(info);
            if (!key.getParameters().getCurve().equals(SM2.getCurve())) {
                throw new Refused("0x80001001", "不支持的算法");
            }
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(++serial));
            tbs.setIssuer(CA_NAME);
            tbs.setSubject(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, user.name)
                    .addRDN(BCStyle.UID, user.msspId).build());
            long now = System.currentTimeMillis();
            tbs.setStartDate(new Time(new Date(now - 60_000L)));
            tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
            tbs.setSignature(SM3_WITH_SM2);
            tbs.setSubjectPublicKeyInfo(info);
            ASN1Encodable body = tbs.generateTBSCertificate();
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithRandom(ca.getPrivate(), random));
            byte[] encoded = body.toASN1Primitive().getEncoded(ASN1Encoding.DER);
            signer.update(encoded, 0, encoded.length);
            Certificate cert = Certificate.getInstance(new DERSequence(
                    new ASN1Encodable[] { body, SM3_WITH_SM2, new DERBitString(signer.generateSignature()) }));
            return Base64.getEncoder().encodeToString(cert.getEncoded(ASN1Encoding.DER));
        } catch (Refused e) {
            throw e;
        } catch (Exception e) {
            throw new Refused("0x80001001", "公钥格式错误: " + e);
        }
    }

    private static boolean verify(String cert, byte[] data, byte[] signature) {
        try {
            CipherParameters key = PublicKeyFactory.createKey(
                    Certificate.getInstance(Base64.getDecoder().decode(cert)).getSubjectPublicKeyInfo());
            SM2Signer signer = new SM2Signer();
            signer.init(false, key);
            signer.update(data, 0, data.length);
            return signer.verifySignature(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static ECDomainParameters domain() {
        return new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    }

    private static String need(JsonObject in, String name) throws Refused {
        String value = text(in, name);
        if (value == null || value.isEmpty()) {
            throw new Refused("0x80001001", "参数不能为空: " + name);
        }
        return value;
    }

    private String newCode() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Hex.toHexString(bytes);
    }

    private User addUser(String msspId, String name, String phone) {
        User user = new User();
        user.msspId = msspId;
        user.name = name;
        user.phone = phone;
        user.registerCode = newCode();
        users.put(user.msspId, user);
        qrCodes.put(newCode(), "register:" + user.registerCode);
        return user;
    }

    private Job addJob(String owner, byte[] data, String algoPolicy, String signType, String memo) {
        Job job = new Job();
        job.signId = "SJ" + newCode().substring(0, 20);
        job.requestCode = newCode();
        job.owner = owner;
        job.data = data;
        job.algoPolicy = algoPolicy == null || algoPolicy.isEmpty() ? "SM3withSM2" : algoPolicy;
        job.signType = "AUTH".equalsIgnoreCase(signType) ? "AUTH" : "SIGN";
        job.memo = memo == null ? "" : memo;
        jobs.put(job.signId, job);
        qrCodes.put(job.requestCode, job.signId);
        return job;
    }

    // The business system's side.

    /** Opens a sign job of the text for the user (null: for whoever scans it first); answers its sign id. */
    public synchronized String openJob(String msspId, String text, String signType, String memo) {
        return addJob(msspId, text.getBytes(StandardCharsets.UTF_8), null, signType, memo).signId;
    }

    /** Opens a sign job as openJob does, under the request code its QR link is to carry (32 characters). */
    public synchronized String openJob(String requestCode, String msspId, String text, String signType, String memo) {
        Job job = jobs.get(openJob(msspId, text, signType, memo));
        qrCodes.remove(job.requestCode);
        job.requestCode = requestCode;
        qrCodes.put(requestCode, job.signId);
        return job.signId;
    }

    /** The sign link of a job, as its QR code holds it (only the 32-character request code after '=' is read). */
    public synchronized String signLink(String signId) {
        return "https://demo-system.isignet.cn/weixin/sign?longSignData=" + jobs.get(signId).requestCode;
    }

    /** PENDING, SIGNED or CANCELLED. */
    public synchronized String jobStatus(String signId) {
        return jobs.get(signId).status;
    }

    /** True when the job holds a signature that verifies against the certificate it was made with. */
    public synchronized boolean jobSignatureValid(String signId) {
        Job job = jobs.get(signId);
        return job.signature != null && verify(job.cert, job.data, Base64.getDecoder().decode(job.signature));
    }

    // The phone's side.

    /** The code of the last SMS sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsInbox.get(phone);
    }
}
