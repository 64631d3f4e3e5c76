/*
 * Stand-in, not the product's code: the mobile-shield post-info server that PostModelimpl and
 * SyncPostModelimpl post to (POST /MobileShield/mobileshield.do, {"command", "data":{...}} in,
 * {"errCode", ...} out, "0X01000000" for success), and the e-seal service whose login and eseal
 * URLs EsealModelimpl is given (POST /eseal/login -> {"token"}, POST /eseal/eseal with the token in
 * X-AUTH-TOKEN -> {"picurl"}). It listens on 127.0.0.1 only (StubHttpServer); the SDK is pointed at
 * it through AddressConfig.post_url = url(PATH). State is in memory: the companies and secret keys it
 * accepts (putCompany), each user's password, device, secret key, recorded certificates by key type
 * and sign records, the e-seal accounts (putEsealUser) and the tokens it issued. Given the business
 * socket stand-in, getCert also answers with the certificate that server issued to the user.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

import static stubserver.StubCodec.sm3;
import static stubserver.StubCodec.text;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PostInfoServer extends StubHttpServer {
    public static final String PATH = "/MobileShield/mobileshield.do";
    public static final String OK = "0X01000000";
    public static final String SECRET_KEY_ERROR = "0X02000000";
    public static final String USER_NOT_EXIST = "0X03000000";
    public static final String PASSWORD_ERROR = "0X04000000";
    public static final String CERT_NOT_EXIST = "0X05000000";
    public static final String REQUEST_ERROR = "0X06000000";
    public static final String USER_EXISTS = "0X08000000";

    private static class User {
        String passwd;
        String udid;
        String secretKey1;
        final Map<String, JsonObject> certs = new HashMap<>();
        final JsonArray signInfos = new JsonArray();
    }

    /** A failure answered with its errCode. */
    private static class Refused extends Exception {
        final String errCode;

        Refused(String errCode, String msg) {
            super(msg);
            this.errCode = errCode;
        }
    }

    private final BusinessSocketServer business;
    private final Map<String, String> companies = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> esealUsers = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /** business: the business socket stand-in whose issued certificates getCert also returns, or null. */
    public PostInfoServer(BusinessSocketServer business) {
        this.business = business;
        route(PATH, request -> Response.json(answer(request.bodyText())));
        route("/eseal/login", this::esealLogin);
        route("/eseal/eseal", this::eseal);
    }

    /** Accepts requests of this company carrying this secret key. */
    public synchronized PostInfoServer putCompany(String companyId, String secretKey) {
        companies.put(companyId, secretKey);
        return this;
    }

    /** An e-seal account: the login body's "username" and "password". */
    public synchronized PostInfoServer putEsealUser(String username, String password) {
        esealUsers.put(username, password);
        return this;
    }

    /** The reply to one post-info request body. */
    public synchronized String answer(String body) {
        JsonObject reply;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject data = request.getAsJsonObject("data");
            if (data == null) {
                throw new Refused(REQUEST_ERROR, "no data");
            }
            reply = handle(text(request, "command"), data);
            reply.addProperty("errCode", OK);
        } catch (Refused e) {
            reply = new JsonObject();
            reply.addProperty("errCode", e.errCode);
            reply.addProperty("errMsg", e.getMessage());
        } catch (Exception e) {
            reply = new JsonObject();
            reply.addProperty("errCode", REQUEST_ERROR);
            reply.addProperty("errMsg", String.valueOf(e.getMessage()));
        }
        return new Gson().toJson(reply);
    }

    private JsonObject handle(String command, JsonObject data) throws Exception {
        String companyId = required(data, "companyId");
        String loginid = required(data, "loginid");
        String secretKey = text(data, "secretKey");
        boolean read = "getCert".equals(command) || "certinfo".equals(command) || "getInfo".equals(command)
                || "signinfo".equals(command);
        // A request without a secret key may only read, and only from the user's own device.
        if (secretKey != null || !read) {
            if (secretKey == null || !secretKey.equals(companies.get(companyId))) {
                throw new Refused(SECRET_KEY_ERROR, "unknown company or wrong secretKey");
            }
        }
        String key = companyId + "/" + loginid;
        User user = users.get(key);
        JsonObject reply = new JsonObject();
        if ("verifyUser".equals(command) || "register".equals(command) || "regSecretKey".equals(command)) {
            if (user != null) {
                throw new Refused(USER_EXISTS, "user " + loginid + " exists");
            }
            if ("verifyUser".equals(command)) {
                return reply;
            }
            user = new User();
            user.passwd = required(data, "passwd");
            user.udid = text(data, "udid");
            user.secretKey1 = secretKeyOf(key, user.passwd);
            users.put(key, user);
            if ("regSecretKey".equals(command)) {
                reply.addProperty("secretKey1", user.secretKey1);
            }
            return reply;
        }
        if (user == null) {
            throw new Refused(USER_NOT_EXIST, "no user " + loginid);
        }
        if (secretKey == null && (user.udid == null || !user.udid.equals(text(data, "udid")))) {
            throw new Refused(SECRET_KEY_ERROR, "no secretKey and not the user's device");
        }
        String type = text(data, "type");
        switch (command == null ? "" : command) {
            case "login":
                checkPassword(user, required(data, "passwd"));
                return reply;
            case "getSecretKey":
                checkPassword(user, required(data, "passwd"));
                reply.addProperty("secretKey1", user.secretKey1);
                return reply;
            case "changePass":
                checkPassword(user, required(data, "oldPwd"));
                user.passwd = required(data, "passwd");
                user.secretKey1 = secretKeyOf(key, user.passwd);
                reply.addProperty("secretKey1", user.secretKey1);
                return reply;
            case "updateCert":
                return record(user, required(data, "type"), data, reply);
            case "getCert":
                reply.add("info", cert(user, companyId, loginid, type));
                return reply;
            case "certinfo":
                reply.add("cert", cert(user, companyId, loginid, type));
                return reply;
            case "getInfo":
                JsonObject info = new JsonObject();
                info.addProperty("type", type);
                info.addProperty("publicKey", Base64.getEncoder().encodeToString(
                        holder(text(cert(user, companyId, loginid, type), "signCert")).getSubjectPublicKeyInfo().getEncoded()));
                reply.add("info", info);
                return reply;
            case "delKey":
                if (user.certs.remove(type) == null) {
                    throw new Refused(CERT_NOT_EXIST, "no " + type + " key recorded");
                }
                return reply;
            case "savesigninfo":
                JsonObject sign = new JsonObject();
                sign.addProperty("signstr", required(data, "signstr"));
                sign.addProperty("clientType", text(data, "clientType"));
                user.signInfos.add(sign);
                reply.addProperty("secretKey1", user.secretKey1);
                return reply;
            case "signinfo":
                reply.add("signInfoList", user.signInfos.deepCopy());
                return reply;
            default:
                throw new Refused(REQUEST_ERROR, "unknown command " + command);
        }
    }

    /** Records the certificates (and encrypted private key) sent for a key type, merged over earlier ones. */
    private JsonObject record(User user, String type, JsonObject data, JsonObject reply) throws Exception {
        JsonObject cert = user.certs.containsKey(type) ? user.certs.get(type) : new JsonObject();
        for (String name : new String[]{"signCert", "encCert", "encPrivate"}) {
            if (text(data, name) != null) {
                cert.addProperty(name, text(data, name));
            }
        }
        String signCert = text(cert, "signCert") != null ? text(cert, "signCert") : text(cert, "encCert");
        if (signCert == null) {
            throw new Refused(REQUEST_ERROR, "no certificate to record");
        }
        cert.addProperty("certId", holder(signCert).getSerialNumber().toString(16));
        cert.addProperty("trust", Hex.toHexString(sm3(Base64.getDecoder().decode(signCert))));
        cert.addProperty("operType", text(data, "operType"));
        user.certs.put(type, cert);
        return reply;
    }

    /** The certificate recorded for the key type, else the one the business server issued to the user. */
    private JsonObject cert(User user, String companyId, String loginid, String type) throws Exception {
        JsonObject cert = user.certs.get(type);
        if (cert != null) {
            return cert.deepCopy();
        }
        String issued = business == null ? null : business.signCert(companyId, loginid);
        if (issued == null) {
            throw new Refused(CERT_NOT_EXIST, "no " + type + " certificate for " + loginid);
        }
        cert = new JsonObject();
        cert.addProperty("signCert", issued);
        cert.addProperty("certId", holder(issued).getSerialNumber().toString(16));
        cert.addProperty("trust", Hex.toHexString(sm3(Base64.getDecoder().decode(issued))));
        return cert;
    }

    private Response esealLogin(Request request) {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String password;
        synchronized (this) {
            password = esealUsers.get(text(body, "username"));
        }
        if (password == null || !password.equals(text(body, "password"))) {
            return Response.text(401, "wrong username or password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = Hex.toHexString(bytes);
        synchronized (this) {
            tokens.add(token);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("username", text(body, "username"));
        return Response.json(reply.toString());
    }

    private Response eseal(Request request) {
        synchronized (this) {
            if (!tokens.contains(request.header("X-AUTH-TOKEN"))) {
                return Response.text(401, "no or unknown X-AUTH-TOKEN");
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("picurl", url("/eseal/pic/" + Hex.toHexString(sm3(request.body)) + ".png"));
        return Response.json(reply.toString());
    }

    private static void checkPassword(User user, String passwd) throws Refused {
        if (!passwd.equals(user.passwd)) {
            throw new Refused(PASSWORD_ERROR, "wrong password");
        }
    }

    private String secretKeyOf(String key, String passwd) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        return Hex.toHexString(sm3((key + "|" + passwd + "|" + Hex.toHexString(salt)).getBytes(StandardCharsets.UTF_8)));
    }

    private static X509CertificateHolder holder(String base64) throws Refused {
        try {
            return new X509CertificateHolder(Base64.getDecoder().decode(base64));
        } catch (Exception e) {
            throw new Refused(REQUEST_ERROR, "not a certificate");
        }
    }

    private static String required(JsonObject object, String name) throws Refused {
        String value = text(object, name);
        if (value == null || value.isEmpty()) {
            throw new Refused(REQUEST_ERROR, name + " missing");
        }
        return value;
    }
}
