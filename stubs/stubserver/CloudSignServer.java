/*
 * Stand-in, not the product's code: the cloud-sign platform that the SM CA API (SMNetUtil) posts to,
 * reached through the setting SMNetUtil.cloudSignDomain = getBaseUrl(). It listens on 127.0.0.1 only
 * (StubHttpServer) and keeps its state in memory: the accounts it accepts (putApp: appKey and secret),
 * the bindings (user name -> certificate, cid, credit code) and the scan-sign records.
 *   POST /cloudsign/resource/rest/v3/shared/IO1953/1  bind a user's certificate (parameter.publicKey)
 *   POST /cloudsign/resource/rest/v3/shared/IO3002/1  scan-bind: a user's signature over a QR business
 * Every request must carry passwdDigest = hex(SM3(nonce + "_" + createTime + "_" + secret)) of its appKey.
 * A scan-bind needs the user bound and a signValue (SM2, r||s, Base64) that verifies with the bound
 * certificate's key over "userName|serviceId|serviceType|cid|createTime" (the app signs the business
 * number as its content). Answers {"head":{"code","msg"}}: 10 success, -100 unknown appKey or wrong
 * digest, -101 missing parameter or not a certificate, -120 user not bound, -121 signature does not verify.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Hex;

import static stubserver.StubCodec.sm3;
import static stubserver.StubCodec.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSignServer extends StubHttpServer {
    public static final String BASE = "/cloudsign/resource/rest/v3/shared/";
    public static final int OK = 10;
    public static final int AUTH_ERROR = -100;
    public static final int PARAMETER_ERROR = -101;
    public static final int NOT_BOUND = -120;
    public static final int SIGNATURE_ERROR = -121;

    /** A refused request, answered with its head code. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, JsonObject> bindings = new HashMap<>();
    private final List<JsonObject> scans = new ArrayList<>();

    public CloudSignServer() {
        route(BASE + "IO1953/1", request -> Response.json(answer(request.bodyText(), false)));
        route(BASE + "IO3002/1", request -> Response.json(answer(request.bodyText(), true)));
    }

    /** Accepts requests of this appKey whose digest is made with this secret. */
    public synchronized CloudSignServer putApp(String appKey, String secret) {
        apps.put(appKey, secret);
        return this;
    }

    /** The setting SMNetUtil.cloudSignDomain takes. */
    public String getBaseUrl() {
        return url("");
    }

    /** The certificate bound to the user, or null. */
    public synchronized String boundCert(String userName) {
        JsonObject binding = bindings.get(userName);
        return binding == null ? null : text(binding, "publicKey");
    }

    /** The scan-binds accepted so far (their parameters), oldest first. */
    public synchronized List<JsonObject> scans() {
        return new ArrayList<>(scans);
    }

    private synchronized String answer(String body, boolean scan) {
        JsonObject head = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String secret = apps.get(text(request, "appKey"));
            String digest = Hex.toHexString(sm3((required(request, "nonce") + "_" + required(request, "createTime")
                    + "_" + secret).getBytes(StandardCharsets.UTF_8)));
            if (secret == null || !digest.equals(text(request, "passwdDigest"))) {
                throw new Refused(AUTH_ERROR, "unknown appKey or wrong passwdDigest");
            }
            JsonObject parameter = request.getAsJsonObject("parameter");
            if (parameter == null) {
                throw new Refused(PARAMETER_ERROR, "parameter missing");
            }
            if (scan) {
                scanBind(parameter, text(request, "createTime"));
            } else {
                bind(parameter);
            }
            head.addProperty("code", OK);
            head.addProperty("msg", "成功");
        } catch (Refused e) {
            head.addProperty("code", e.code);
            head.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            head.addProperty("code", PARAMETER_ERROR);
            head.addProperty("msg", String.valueOf(e.getMessage()));
        }
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        return reply.toString();
    }

    private void bind(JsonObject parameter) throws Refused {
        String userName = required(parameter, "userName");
        certificate(required(parameter, "publicKey"));
        bindings.put(userName, parameter.deepCopy());
    }

    private void scanBind(JsonObject parameter, String createTime) throws Exception {
        String userName = required(parameter, "userName");
        JsonObject binding = bindings.get(userName);
        if (binding == null) {
            throw new Refused(NOT_BOUND, "user " + userName + " is not bound");
        }
        String signed = userName + "|" + required(parameter, "serviceId") + "|" + required(parameter, "serviceType")
                + "|" + text(parameter, "cid") + "|" + createTime;
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, PublicKeyFactory.createKey(certificate(text(binding, "publicKey")).getSubjectPublicKeyInfo()));
        byte[] message = signed.getBytes(StandardCharsets.UTF_8);
        verifier.update(message, 0, message.length);
        if (!verifier.verifySignature(Base64.getDecoder().decode(required(parameter, "signValue")))) {
            throw new Refused(SIGNATURE_ERROR, "signValue does not verify with the bound certificate");
        }
        scans.add(parameter.deepCopy());
    }

    private static X509CertificateHolder certificate(String base64) throws Refused {
        try {
            return new X509CertificateHolder(Base64.getDecoder().decode(base64));
        } catch (Exception e) {
            throw new Refused(PARAMETER_ERROR, "not a certificate");
        }
    }

    private static String required(JsonObject object, String name) throws Refused {
        String value = text(object, name);
        if (value == null || value.isEmpty()) {
            throw new Refused(PARAMETER_ERROR, name + " missing");
        }
        return value;
    }
}
