/*
 * Stand-in, not the product's code: the app's backend (its API under /xianapi/app, its H5 site under
 * /xianuiview, the config file huijiaoyi/version.config, the CA centre's portal under /zk and its API under
 * /zkapi), which is a host. It listens on 127.0.0.1 only, keeps its state in memory, starts from the seed data in
 * stubs/stubserver/app_backend_seed.json and computes every answer from the request: paging and filters by
 * type and code, the user by id and token, unread counts, the device each user's session is bound to (the
 * single-device check), the home apps each user keeps, the bid files (served as PDFs made from the seed),
 * the bid documents uploaded to it, the bid-opening codes users scan (scanService) and the CA numbers the CA
 * centre's certVerify knows (the users'). Sign-in itself is a host too: signIn issues a token for
 * a user name and password of the seed and binds the device that signed in. Billing is a host as well: the
 * pay endpoints keep the orders the app brings, each unpaid until a test's own markPaid. A bid opening (the
 * live page's /v1/mybidopen calls) runs its phases and notices from the seed on a clock that starts with the
 * server (a test's own openingAt moves it) and keeps each bidder's answer to the objection notice.
 */
package stubserver;

import cn.talrolor.lib.util.utils.DomainManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.StubHttpServer.Request;
import stubserver.StubHttpServer.Response;

public class AppBackendServer {

    public static final String API = "/xianapi/app";
    public static final String H5 = "/xianuiview";
    public static final String ZK = "/zk";
    public static final File DEFAULT_SEED = new File("stubs/stubserver/app_backend_seed.json");

    private final StubHttpServer http = new StubHttpServer();
    private final JSONObject seed;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> bindings = new HashMap<>();
    private final Map<String, List<String>> homeApps = new HashMap<>();
    private final Map<String, String> regIds = new HashMap<>();
    private final Map<String, JSONObject> downReports = new HashMap<>();
    private final Map<String, Map<String, byte[]>> bidDocuments = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, Long> openingStarts = new HashMap<>();
    private final Map<String, Boolean> objections = new HashMap<>();

    public AppBackendServer() throws IOException {
        this(DEFAULT_SEED);
    }

    public AppBackendServer(File seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        http.route("/", r -> Response.text(404, "no handler for " + r.path))
                .route(API + "/commonlogin/refreshLogin", this::refreshLogin)
                .route(API + "/home-image/downloadImage", this::banner)
                .route(API + "/home-image/file/", r -> image(seed.getJSONArray("banners").getJSONObject(index(r.path)).getString("color"), "Banner " + (index(r.path) + 1), 640, 300))
                .route(API + "/openbid/getTodayBiding", this::todayTabs)
                .route(API + "/openbid/getTodayBidList", r -> bidList(r, r.query.get("systemType")))
                .route(API + "/v1/mybidopen/homeBidList", r -> bidList(r, "GCJS"))
                .route(API + "/v1/mybidopen/xdTodayOpenBid", r -> bidList(r, "ZFCG"))
                .route(API + "/tender/selectCondition", this::tenderTypes)
                .route(API + "/tender/getTenderList", this::tenders)
                .route(API + "/complex/getDataPage", this::notices)
                .route(API + "/usermoreapp/getAppList", this::appList)
                .route(API + "/usermoreapp/saveOrUpApp", this::saveApps)
                .route(API + "/usermoreapp/icon/", r -> image(appColor(index(r.path)), String.valueOf(index(r.path)), 96, 96))
                .route(API + "/message/getMessageInfo", this::messages)
                .route(API + "/cuser/getMyUserById", r -> ok(userInfo(user(r.query.get("userId")))))
                .route(API + "/cuser/downFile", this::avatarUrl)
                .route(API + "/cuser/file/", this::avatar)
                .route(API + "/cuser/updateDisplayBusiness", this::hideBusiness)
                .route(API + "/compauth/verifyCompanyName", this::verifyCompany)
                .route(API + "/single/singlePortVerify", this::portVerify)
                .route(API + "/mi-push/saveMiRegId", this::saveRegId)
                .route(API + "/pay/applyPay", this::applyPay)
                .route(API + "/pay/seachPay", this::searchPay)
                .route(API + "/pay/getThirdPartyOrder", this::thirdPartyOrder)
                .route(API + "/pay/queryPayResult", this::queryPayResult)
                .route(API + "/user-scan-join/scanService", this::scanService)
                .route(ZK + "api/dzbh/gld/certVerify", this::certVerify)
                .route("/huijiaoyi/version.config", r -> Response.json(seed.getJSONObject("version").toJSONString()))
                .route(H5, this::page)
                .route(ZK, this::page);
        // the file module: bid file lists, the files themselves, download reports, bid document uploads
        http.route(API + "/bidFile/get", this::bidFiles)
                .route(API + "/bidFile/file/", r -> pdfOf(seed.getJSONArray("bidFiles").getJSONObject(index(r.path))))
                .route(API + "/tender/upFileDownStatus", this::downStatus)
                .route(API + "/v2/mypro/submitBidDocument", this::submitBidDocument);
        // the live bid-opening page: its notices, the bidder's decryption, the answer to the objection notice, the phases
        http.route(API + "/v1/mybidopen/getNewsNotice", this::newsNotice)
                .route(API + "/v1/mybidopen/getBidderDecrypt", this::bidderDecrypt)
                .route(API + "/v1/mybidopen/submitStatisticsInfo", this::submitStatistics)
                .route(API + "/v1/mybidopen/getStatisticsInfo", this::statisticsInfo);
    }

    public AppBackendServer start() throws IOException {
        http.start();
        return this;
    }

    public void stop() {
        http.stop();
    }

    /** host:port, as DomainManager's settings take it. */
    public String getHostAndPort() {
        return http.getHostAndPort();
    }

    /**
     * The setting that points the app at this server: DomainManager's API, H5 and config domains and the
     * CA centre's portal and API addresses. EnvNodeInitializer writes the code's own domains when the
     * Application is created, so this is applied after that.
     */
    public void pointAppHere() {
        DomainManager.setApiDomain(getHostAndPort() + API);
        DomainManager.setH5Domain(getHostAndPort() + H5 + "/#");
        DomainManager.setConfigDomain(getHostAndPort());
        DomainManager.PATH_BASE_ZK = "http://" + getHostAndPort() + ZK;
        DomainManager.PATH_BASE_API_ZK = "http://" + getHostAndPort() + ZK + "api";
    }

    /** The token a user gets by signing in from a device, as the H5 login page does. */
    public synchronized JSONObject signIn(String userName, String password, String deviceId, String phoneName) {
        JSONObject user = seedItem("users", "userName", userName);
        if (user == null || !user.getString("password").equals(password)) {
            return null;
        }
        String token = "tk-" + UUID.randomUUID();
        tokens.put(token, user.getString("userId"));
        bind(user.getString("userId"), deviceId, phoneName);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("userId", user.getString("userId"));
        data.put("userInfo", userInfo(user));
        return data;
    }

    /** The push registration id last uploaded for a user, or null. */
    public synchronized String regIdOf(String userId) {
        return regIds.get(userId);
    }

    /**
     * Billing: the order is paid. Only a test's own call does this (the payment apps are hosts and cannot pay
     * here); until then every order is unpaid.
     */
    public synchronized void markPaid(String orderId) {
        JSONObject order = order(orderId);
        order.put("paid", true);
        order.put("tradeNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + Math.abs(UUID.randomUUID().getMostSignificantBits()));
        order.put("payTime", dateTime(System.currentTimeMillis()));
    }

    private synchronized Response refreshLogin(Request r) {
        String userId = JSON.parseObject(r.bodyText()).getString("userId");
        String old = r.header("Authorization");
        if (old == null || !userId.equals(tokens.get(old))) {
            return fail(401, "登录已失效");
        }
        String token = "tk-" + UUID.randomUUID();
        tokens.put(token, userId);
        return ok(null).header("Authorization", token);
    }

    private Response banner(Request r) {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < seed.getJSONArray("banners").size(); i++) {
            urls.add("http://" + r.header("Host") + API + "/home-image/file/" + i + ".png");
        }
        JSONObject data = new JSONObject();
        data.put("urls", urls);
        data.put("seconds", seed.getIntValue("bannerSeconds"));
        return ok(data);
    }

    /** One tab per system type with today's bid count; its url is the list request of that type. */
    private Response todayTabs(Request r) {
        JSONArray tabs = new JSONArray();
        for (Object o : seed.getJSONArray("systemTypes")) {
            JSONObject type = (JSONObject) o;
            JSONObject tab = new JSONObject();
            tab.put("systemType", type.getString("name"));
            tab.put("bidCount", todayBids(type.getString("code"), null).size());
            tab.put("url", "/openbid/getTodayBidList?systemType=" + type.getString("code"));
            tabs.add(tab);
        }
        return ok(tabs);
    }

    /** Today's bids of a system type; a user's own bids when the body names a user who has bids today. */
    private Response bidList(Request r, String systemType) {
        String userId = JSON.parseObject(r.bodyText()).getString("userId");
        List<JSONObject> mine = todayBids(systemType, userId);
        JSONObject data = new JSONObject();
        data.put("bidList", mine.isEmpty() ? todayBids(systemType, null) : mine);
        return ok(data);
    }

    private List<JSONObject> todayBids(String systemType, String userId) {
        List<JSONObject> result = new ArrayList<>();
        for (Object o : seed.getJSONArray("bids")) {
            JSONObject bid = (JSONObject) o;
            boolean mine = userId == null || bid.getJSONArray("bidders").contains(userId);
            if (bid.getIntValue("dayOffset") == 0 && bid.getString("systemType").equals(systemType) && mine) {
                JSONObject item = (JSONObject) bid.clone();
                item.put("openBidTime", day(0) + " " + bid.getString("time"));
                result.add(item);
            }
        }
        return result;
    }

    /** The tender types, each with its one group of notice types. */
    private Response tenderTypes(Request r) {
        JSONArray types = new JSONArray();
        for (Object o : seed.getJSONArray("tenderTypes")) {
            JSONObject type = (JSONObject) ((JSONObject) o).clone();
            JSONObject group = new JSONObject();
            group.put("childs", type.getJSONArray("childs"));
            JSONArray groups = new JSONArray();
            groups.add(group);
            type.put("childs", groups);
            types.add(type);
        }
        return ok(types);
    }

    /** Deals of a tender type (dataType) and notice type (GGLX), newest first, paged. */
    private Response tenders(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        String gglx = body.getJSONArray("dataItemType").getJSONObject(0).getJSONArray("GGLX").getString(0);
        List<JSONObject> found = new ArrayList<>();
        for (Object o : seed.getJSONArray("tenders")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("dataType").equals(body.getString("dataType")) && (gglx.isEmpty() || t.getString("gglx").equals(gglx))
                    && t.getString("dataTitle").contains(body.getString("dataSearch"))) {
                JSONObject item = (JSONObject) t.clone();
                item.put("publishTime", day(t.getIntValue("dayOffset")) + " 09:00:00");
                found.add(item);
            }
        }
        return page(found, body);
    }

    /** Notices of a data type and item type, newest first, paged. */
    private Response notices(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        List<JSONObject> found = new ArrayList<>();
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("dataType").equals(body.getString("dataType")) && n.getString("dataItemType").equals(body.getString("dataItemType"))
                    && n.getString("dataTitle").contains(body.getString("dataSearch"))) {
                found.add(n);
            }
        }
        return page(found, body);
    }

    private Response page(List<JSONObject> items, JSONObject body) {
        items.sort((a, b) -> b.getIntValue("dayOffset") - a.getIntValue("dayOffset"));
        int size = body.getIntValue("pageSize");
        int from = Math.min(items.size(), (body.getIntValue("page") - 1) * size);
        JSONObject data = new JSONObject();
        data.put("data", items.subList(from, Math.min(items.size(), from + size)));
        data.put("total", items.size());
        return ok(data);
    }

    /**
     * appType 0: the home grid (the apps the user keeps, or the first homeAppCount, then "全部");
     * otherwise every app, grouped. regId names the user.
     */
    private synchronized Response appList(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        String base = "http://" + r.header("Host") + API + "/usermoreapp/icon/";
        JSONArray apps = seed.getJSONArray("apps");
        if ("0".equals(body.getString("appType"))) {
            JSONArray grid = new JSONArray();
            List<String> kept = homeApps.get(body.getString("regId"));
            for (int i = 0; i < apps.size(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (kept != null ? kept.contains(app.getString("appName")) : i < seed.getIntValue("homeAppCount")) {
                    grid.add(appItem(app, base));
                }
            }
            JSONObject all = new JSONObject();
            all.put("appName", "全部");
            all.put("sort", 99);
            grid.add(all);
            return ok(grid);
        }
        Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        for (Object o : apps) {
            JSONObject app = (JSONObject) o;
            JSONObject group = groups.computeIfAbsent(app.getString("group"), title -> {
                JSONObject g = new JSONObject();
                g.put("title", title);
                g.put("list", new JSONArray());
                return g;
            });
            group.getJSONArray("list").add(appItem(app, base));
        }
        return ok(new ArrayList<>(groups.values()));
    }

    private JSONObject appItem(JSONObject app, String iconBase) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"appName", "uiRouteUrl", "loginSeeApp", "sort"}) {
            item.put(key, app.get(key));
        }
        item.put("imgUrl", iconBase + app.getIntValue("sort") + ".png");
        item.put("msgShow", false);
        return item;
    }

    private String appColor(int sort) {
        for (Object o : seed.getJSONArray("apps")) {
            if (((JSONObject) o).getIntValue("sort") == sort) {
                return ((JSONObject) o).getString("color");
            }
        }
        throw new IllegalArgumentException("no app " + sort);
    }

    /** Keeps the home apps of the user named by regId (the app names of the body's list). */
    private synchronized Response saveApps(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        homeApps.put(body.getString("regId"), body.getJSONArray("appNames").toJavaList(String.class));
        return ok(null);
    }

    /** The lists of the user's messages by kind, newest first, with the unread counts. */
    private Response messages(Request r) {
        String userId = userOfToken(r);
        if (userId == null || !userId.equals(r.query.get("userId"))) {
            return fail(401, "登录已失效");
        }
        JSONObject data = new JSONObject();
        int total = 0;
        for (String kind : new String[]{"secretary", "backlog", "approval"}) {
            List<JSONObject> list = new ArrayList<>();
            int unread = 0;
            for (Object o : seed.getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if (m.getString("userId").equals(userId) && m.getString("kind").equals(kind)) {
                    JSONObject item = new JSONObject();
                    item.put("meaagseInfo", m.getString("info"));
                    item.put("createDate", day(m.getIntValue("dayOffset")) + " 08:00:00");
                    item.put("dayOffset", m.getIntValue("dayOffset"));
                    list.add(item);
                    unread += m.getBooleanValue("read") ? 0 : 1;
                }
            }
            list.sort((a, b) -> b.getIntValue("dayOffset") - a.getIntValue("dayOffset"));
            data.put(kind + "List", list);
            data.put("approval".equals(kind) ? "approvaNum" : kind + "Num", unread);
            total += unread;
        }
        data.put("secretaryBacklogNum", total);
        boolean admin = user(userId).getBooleanValue("admin");
        data.put("userRole", admin);
        data.put("msgStatus", admin && data.getIntValue("approvaNum") > 0);
        return ok(data);
    }

    private JSONObject userInfo(JSONObject user) {
        JSONObject info = (JSONObject) user.clone();
        info.remove("password");
        info.remove("avatarColor");
        info.remove("admin");
        return info;
    }

    private Response avatarUrl(Request r) {
        String attachId = r.query.get("attachId");
        if (seedItem("users", "attachId", attachId) == null) {
            return fail(404, "附件不存在");
        }
        JSONObject reply = new JSONObject();
        reply.put("success", true);
        reply.put("data", "http://" + r.header("Host") + API + "/cuser/file/" + attachId + ".png");
        return Response.json(reply.toJSONString());
    }

    private Response avatar(Request r) throws IOException {
        String attachId = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
        JSONObject user = seedItem("users", "attachId", attachId);
        if (user == null) {
            return Response.text(404, "no avatar " + attachId);
        }
        return image(user.getString("avatarColor"), user.getString("userName").substring(0, 1).toUpperCase(), 96, 96);
    }

    private synchronized Response hideBusiness(Request r) {
        user(r.query.get("userId")).put("displayBusiness", false);
        return ok(null);
    }

    /** Whether the company of a license number has a legal name other than the one its user holds. */
    private Response verifyCompany(Request r) {
        String license = r.query.get("licenseNumber");
        JSONObject data = new JSONObject();
        for (Object o : seed.getJSONArray("companies")) {
            JSONObject company = (JSONObject) o;
            if (company.getString("licenseNumber").equals(license)) {
                data.put("legalName", company.getString("legalName"));
                boolean changed = false;
                for (Object u : seed.getJSONArray("users")) {
                    JSONObject user = (JSONObject) u;
                    changed |= license.equals(user.getString("licenseNumber")) && !user.getString("companyName").equals(company.getString("legalName"));
                }
                data.put("isLegalNameChange", changed);
            }
        }
        return ok(data);
    }

    /** The device the user's session is bound to: another sign-in elsewhere moves it. */
    private synchronized Response portVerify(Request r) {
        String userId = userOfToken(r);
        if (userId == null || !userId.equals(r.query.get("userId"))) {
            return fail(401, "登录已失效");
        }
        JSONObject binding = bindings.get(userId);
        return ok(binding == null ? new JSONObject() : binding);
    }

    /** Keeps the push id of the signed-in user and binds the session to the uploading device. */
    private synchronized Response saveRegId(Request r) {
        String userId = userOfToken(r);
        JSONObject body = JSON.parseObject(r.bodyText());
        if (userId == null || !userId.equals(body.getString("userId"))) {
            return fail(401, "登录已失效");
        }
        regIds.put(userId, body.getString("regId"));
        bind(userId, r.header("deviceId"), body.getString("brand"));
        return ok(null);
    }

    /**
     * A scanned bid-opening code, "APP_ANGEL?bidPackageCode=..&qrCodeType=..[&businessType=..][&uuid=..]", for
     * the signed-in user (body token and userId): the bid's system type and the joining user's company.
     */
    private synchronized Response scanService(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        String userId = body.getString("userId");
        String qrCode = body.getString("qrCode");
        if (userId == null || !userId.equals(tokens.get(body.getString("token")))) {
            return scanFail("登录已失效");
        }
        Map<String, String> code = StubHttpServer.parseQuery(qrCode.substring(qrCode.indexOf('?') + 1));
        JSONObject bid = seedItem("bids", "bidPackageCode", code.get("bidPackageCode"));
        if (bid == null || code.get("qrCodeType") == null) {
            return scanFail("二维码已失效");
        }
        JSONObject data = new JSONObject();
        data.put("systemInfo", bid.getString("systemType"));
        data.put("entname", user(userId).getString("companyName"));
        data.put("qrCodeType", code.get("qrCodeType"));
        data.put("businessType", Integer.valueOf(code.getOrDefault("businessType", "1")));
        data.put("uuid", code.get("uuid"));
        return ok(data);
    }

    /** A refusal without a code, its text under "message", as the scan service and the bid document upload answer. */
    private static Response scanFail(String message) {
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("message", message);
        return Response.json(reply.toJSONString());
    }

    /** The CA centre's check of a certificate: "verify" is "true" for the CA number of a user it knows. */
    private Response certVerify(Request r) {
        String caNumber = JSON.parseObject(r.bodyText()).getString("caNumber");
        boolean known = caNumber != null && !caNumber.isEmpty() && seedItem("users", "caNumber", caNumber) != null;
        JSONObject data = new JSONObject();
        data.put("caNumber", caNumber);
        data.put("verify", String.valueOf(known));
        return ok(data);
    }

    private void bind(String userId, String deviceId, String phoneName) {
        JSONObject binding = new JSONObject();
        binding.put("deviceId", deviceId);
        binding.put("phoneName", phoneName == null ? "手机" : phoneName);
        binding.put("bindingDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        binding.put("isUpPhone", false);
        binding.put("isDelete", false);
        binding.put("isPassword", false);
        bindings.put(userId, binding);
    }

    /** What /tender/upFileDownStatus last received for a project, or null. */
    public synchronized JSONObject downReportOf(String projectId) {
        return downReports.get(projectId);
    }

    /** The bid documents uploaded for a bid package: file name to content. */
    public synchronized Map<String, byte[]> bidDocumentsOf(String bidPackageId) {
        return bidDocuments.getOrDefault(bidPackageId, new HashMap<>());
    }

    /**
     * /bidFile/getBid{,Result,Objection,Inquiry,Questions}FileList?bidCode=: the seed's files of that bid and
     * list, each with the address it downloads from and its size.
     */
    private Response bidFiles(Request r) {
        String list = r.path.substring(r.path.indexOf("/getBid") + 7, r.path.indexOf("FileList")).toLowerCase();
        JSONArray files = new JSONArray();
        JSONArray all = seed.getJSONArray("bidFiles");
        for (int i = 0; i < all.size(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.getString("bidCode").equals(r.query.get("bidCode")) && f.getString("list").equals(list)) {
                JSONObject item = new JSONObject();
                item.put("fileName", f.getString("fileName"));
                item.put("fileUrl", "http://" + r.header("Host") + API + "/bidFile/file/" + i + ".pdf");
                item.put("fileSize", (pdf(f).length + 1023) / 1024 + "KB");
                files.add(item);
            }
        }
        return ok(files);
    }

    private static Response pdfOf(JSONObject file) {
        return new Response(200, "application/pdf", pdf(file));
    }

    /** A PDF of the file's pages, each page naming the file's code and its number. */
    static byte[] pdf(JSONObject file) {
        int pages = file.getIntValue("pages");
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 720 Td (" + file.getString("code") + " page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Keeps what the app reports after downloading a project's file (fileDownStatus, userId). */
    private synchronized Response downStatus(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        downReports.put(body.getString("projectId"), body);
        return ok(body);
    }

    /** Keeps the uploaded bid document under its bid package and answers with its name. */
    private synchronized Response submitBidDocument(Request r) {
        StubHttpServer.Multipart parts = StubHttpServer.Multipart.parse(r);
        String name = parts.fileNames.get("file");
        String packageId = parts.text("bidPackageId");
        if (name == null || packageId == null || packageId.isEmpty()) {
            return scanFail(name == null ? "没有收到文件" : "缺少标段");
        }
        bidDocuments.computeIfAbsent(packageId, k -> new HashMap<>()).put(name, parts.parts.get("file"));
        JSONObject data = new JSONObject();
        data.put("fileName", name);
        return ok(data);
    }

    /** An order the app brings, unpaid until markPaid; its out trade number is derived from its id. */
    private JSONObject order(String orderId) {
        return orders.computeIfAbsent(orderId, id -> {
            JSONObject order = new JSONObject();
            order.put("orderId", id);
            order.put("outTradeNo", "XA" + id);
            order.put("paid", false);
            return order;
        });
    }

    /** The Alipay order string of an order (app pay), as the app hands it to PayTask. */
    private static String alipayOrder(JSONObject order) {
        String biz = "{\"out_trade_no\":\"" + order.getString("outTradeNo") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        try {
            return "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pay data of an order for Alipay (orderId in the query). */
    private synchronized Response applyPay(Request r) {
        String orderId = r.query.get("orderId");
        if (orderId == null || orderId.isEmpty()) {
            return fail(1, "缺少订单号");
        }
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put("payUrl", alipayOrder(order(orderId)));
        return ok(data);
    }

    /** The trade of an order: its trade numbers and time once paid, none before. */
    private synchronized Response searchPay(Request r) {
        JSONObject order = order(r.query.get("orderId"));
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        if (order.getBooleanValue("paid")) {
            data.put("tradeNo", order.getString("tradeNo"));
            data.put("outTradeNo", order.getString("outTradeNo"));
            data.put("payTime", order.getString("payTime"));
        }
        return ok(data);
    }

    /** The pay data of an order for each platform; an order already paid answers code 4303557231610. */
    private synchronized Response thirdPartyOrder(Request r) {
        JSONObject order = order(JSON.parseObject(r.bodyText()).getString("orderId"));
        if (order.getBooleanValue("paid")) {
            return fail(4303557231610L, "订单已支付");
        }
        JSONObject wechat = new JSONObject();
        wechat.put("appid", "wx0000000000000000");
        wechat.put("partnerid", "1900000109");
        wechat.put("prepayid", "wx" + order.getString("outTradeNo"));
        wechat.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wechat.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.put("package", "Sign=WXPay");
        wechat.put("sign", Integer.toHexString(wechat.toJSONString().hashCode()));
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        data.put("goodsType", 1);
        data.put("alipay", alipayOrder(order));
        data.put("wechat", wechat.toJSONString());
        data.put("browser", "http://" + r.header("Host") + H5 + "/#/pay/cashier?orderId=" + order.getString("orderId"));
        return ok(data);
    }

    /** Whether an order is paid (and, when the body names a trade number, paid by that trade). */
    private synchronized Response queryPayResult(Request r) {
        JSONObject order = order(r.query.get("orderId"));
        JSONObject body = r.bodyText().isEmpty() ? new JSONObject() : JSON.parseObject(r.bodyText());
        String tradeNo = body.getString("tradeNo");
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        data.put("paid", order.getBooleanValue("paid") && (tradeNo == null || tradeNo.equals(order.getString("tradeNo"))));
        return ok(data);
    }

    /**
     * Bid opening: the opening of this bid package is now at this minute (its phases and notices move with it).
     * Only a test's own call does this; otherwise every opening is at minute 0 when the server starts.
     */
    public synchronized void openingAt(String bidPackageCode, int minute) {
        openingStarts.put(bidPackageCode, System.currentTimeMillis() - minute * 60000L);
    }

    /** A bidder's (licenseNumber) answer to the objection notice: true an objection, false none, null no answer. */
    public synchronized Boolean objectionOf(String bidPackageCode, String licenseNumber) {
        return objections.get(bidPackageCode + "/" + licenseNumber);
    }

    private JSONObject opening(String bidPackageCode) {
        return seedItem("bidOpenings", "bidPackageCode", bidPackageCode);
    }

    /** When this minute of the opening is (or was). */
    private synchronized long openingTime(String bidPackageCode, int minute) {
        return openingStarts.getOrDefault(bidPackageCode, startedAt) + minute * 60000L;
    }

    /** The start and end of a phase of the opening once it has begun, else null. */
    private long[] phase(JSONObject opening, String name) {
        JSONArray minutes = opening.getJSONObject("phases").getJSONArray(name);
        String code = opening.getString("bidPackageCode");
        long start = openingTime(code, minutes.getIntValue(0));
        return start > System.currentTimeMillis() ? null : new long[]{start, openingTime(code, minutes.getIntValue(1))};
    }

    /** The notices given so far, newest first: "【系统消息】" and their time (25 characters), then the text. */
    private Response newsNotice(Request r) {
        JSONObject opening = opening(JSON.parseObject(r.bodyText()).getString("bidPackageCode"));
        if (opening == null) {
            return fail(404, "该标段没有开标");
        }
        JSONArray notices = new JSONArray();
        for (Object o : opening.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            long at = openingTime(opening.getString("bidPackageCode"), n.getIntValue("minute"));
            if (at <= System.currentTimeMillis()) {
                JSONObject notice = new JSONObject();
                notice.put("msgType", n.getInteger("msgType"));
                notice.put("msgContent", "【系统消息】" + dateTime(at) + n.getString("text"));
                notices.add(0, notice);
            }
        }
        return ok(notices);
    }

    /** decryptStatus 1 once the decryption has begun, for a bidder (licenseNumber) the seed has decrypting. */
    private Response bidderDecrypt(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        JSONObject opening = opening(body.getString("bidPackageCode"));
        if (opening == null) {
            return fail(404, "该标段没有开标");
        }
        boolean decrypted = phase(opening, "decrypt") != null && opening.getJSONArray("decrypted").contains(body.getString("licenseNumber"));
        JSONObject data = new JSONObject();
        data.put("decryptStatus", decrypted ? 1 : 0);
        return ok(data);
    }

    /** Keeps a bidder's answer to the objection notice (isStatistic true: an objection), during the objection phase only. */
    private synchronized Response submitStatistics(Request r) {
        JSONObject body = JSON.parseObject(r.bodyText());
        JSONObject opening = opening(body.getString("bidPackageCode"));
        long[] objection = opening == null ? null : phase(opening, "objection");
        if (objection == null || objection[1] < System.currentTimeMillis()) {
            return fail(1, "不在异议时间内");
        }
        objections.put(body.getString("bidPackageCode") + "/" + body.getString("licenseNumber"), body.getBooleanValue("isStatistic"));
        return ok(null);
    }

    /** The start and end times of each phase (decrypt, objection, confirm) that has begun. */
    private Response statisticsInfo(Request r) {
        JSONObject opening = opening(JSON.parseObject(r.bodyText()).getString("bidPackageCode"));
        if (opening == null) {
            return fail(404, "该标段没有开标");
        }
        JSONObject data = new JSONObject();
        for (String name : new String[]{"decrypt", "objection", "confirm"}) {
            long[] times = phase(opening, name);
            if (times != null) {
                data.put(name + "StartTime", dateTime(times[0]));
                data.put(name + "EndTime", dateTime(times[1]));
            }
        }
        return ok(data);
    }

    private static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A plain page naming the route it was asked for (the H5 site and the CA portal are hosts). */
    private Response page(Request r) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + r.path + "</title></head><body>" + r.path + "</body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String userOfToken(Request r) {
        String token = r.header("Authorization");
        return token == null ? null : tokens.get(token);
    }

    private JSONObject user(String userId) {
        JSONObject user = seedItem("users", "userId", userId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return user;
    }

    /** The first item of the seed's list whose key holds this value, or null. */
    private JSONObject seedItem(String list, String key, String value) {
        for (Object o : seed.getJSONArray(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A solid picture in this colour with the word on it. */
    private static Response image(String color, String word, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 3));
        g.drawString(word, (width - g.getFontMetrics().stringWidth(word)) / 2, height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Response(200, "image/png", out.toByteArray());
    }

    private static int index(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        return Integer.parseInt(file.substring(0, file.indexOf('.')));
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static Response ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("success", true);
        reply.put("data", data);
        return Response.json(JSON.toJSONString(reply));
    }

    private static Response fail(long code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("success", false);
        reply.put("msg", message);
        return Response.json(reply.toJSONString());
    }
}
