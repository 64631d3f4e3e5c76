/*
 * Builds URLs for the API, H5, image, config and cookie hosts by prefixing DEFAULT_SCHEMA to a
 * domain read from PreferenceStore, falling back to a static default when none is stored. Each
 * domain has a setter that overrides the default persistently and a getter that the matching URL
 * builder calls every time, so an override takes effect on the next call. The class also
 * recognises login routes inside hash-based URLs and builds a time-stamped URL on PATH_BASE_ZK.
 * DomainConfig is a plain holder for one value per domain plus a user agent.
 */
package cn.talrolor.lib.util.utils;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.date.DateUtils;

@Keep
public class DomainManager {
    public static String ApiDomain = "203.0.113.10:10888";
    public static String DEFAULT_SCHEMA = "http://";

    private static final String KEY_DOMAIN_API = "domain_api";
    private static final String KEY_DOMAIN_H5 = "domain_h5";
    private static final String KEY_DOMAIN_IMAGE = "domain_image";
    private static final String KEY_DOMAIN_CONFIG = "domain_config";
    private static final String KEY_DOMAIN_COOKIE = "domain_cookie";

    /**
     * These defaults, HUIHOST and beiCaFile are computed once when the class is initialised, from
     * the values ApiDomain and DEFAULT_SCHEMA hold at that time; assigning ApiDomain later does
     * not update them.
     */
    public static String defaultApiDomain = ApiDomain + "/xianapi/app";//App端专用接口地址
    public static String defaultH5Domain = ApiDomain + "/xianuiview/#";
    public static String defaultImageDomain = "image.app.example";
    public static String defaultConfigDomain = "config.app.example";
    public static String defaultCookieDomain = ".app.example";

    public static String defaultUserAgent = "example-app/android";

    public static String HUIHOST = DEFAULT_SCHEMA+ApiDomain;;

    public static String beiCaFile = HUIHOST+"/xianapi/common.config";

    private static final String PATH_LOGIN = "/login";
    /**
     * Entries are matched exactly against the hash part of a URL, so a variant with a trailing
     * slash or an extra segment is not treated as a login page.
     */
    private static final List<String> LOGIN_PATHS = new ArrayList<>();
    public static String PATH_BASE_ZK = "https://ca.partner.example:25178";
    public static String PATH_BASE_API_ZK = "https://ca.partner.example:25179";
    static {
        LOGIN_PATHS.add("#/login");
        LOGIN_PATHS.add("#/login/code");
    }

    public static String getZKUrl() {
        // The timeSrc query value comes from DateUtils.getCurrentTime, so successive calls can
        // produce different URLs.
        String timeSrc = DateUtils.getCurrentTime();
        return PATH_BASE_ZK+"/#/home?timeSrc="+timeSrc;
    }

    /**
     * Takes the text from the first '#' up to the next '?' (or the end) and checks it against
     * LOGIN_PATHS. For "x#/login?a=1", pathBegin is 1 and pathEnd 8, giving "#/login", so the
     * result is true. A path without '#' or starting with '#' fails pathBegin > 0 and returns
     * false; a null path throws NullPointerException.
     */
    public static boolean isLoginUrl(String path) {
        int pathBegin = path.indexOf("#");
        int pathEnd = path.indexOf("?", pathBegin);
        pathEnd = pathEnd > 0 ? pathEnd : path.length();
        if (pathBegin > 0 && pathEnd > 0) {
            String realPath = path.substring(pathBegin, pathEnd);
            return LOGIN_PATHS.contains(realPath);
        }
        return false;
    }

    public static String getH5LoginUrl() {
        // With no stored H5 domain this yields DEFAULT_SCHEMA + defaultH5Domain + "/login";
        // because defaultH5Domain ends in "#", the hash part is "#/login", which isLoginUrl
        // accepts.
        return getH5Url(PATH_LOGIN);
    }

    public static String getUserAgent() {
        return defaultUserAgent;
    }

    /**
     * The domain is stored as given and later prefixed with DEFAULT_SCHEMA, so it should not carry
     * its own scheme; a value StringUtils.isEmpty rejects makes getH5Domain fall back to the
     * default.
     */
    public static void setH5Domain(String domain) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(KEY_DOMAIN_H5, domain);
    }

    public static String getH5Domain() {
        String domain = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_DOMAIN_H5, null);
        // The same read-then-fallback pattern is used by every domain getter in this class.
        return StringUtils.isEmpty(domain)?defaultH5Domain:domain;
    }

    public static String getH5Url(String url) {
        String domain = getH5Domain();
        // No separator is inserted between the parts, so url must supply its own leading "/", as
        // "/login" does in getH5LoginUrl.
        return StringUtils.concat(new String[]{DEFAULT_SCHEMA, domain, url});
    }

    public static void setApiDomain(String domain) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(KEY_DOMAIN_API, domain);
    }

    public static String getApiDomain() {
        String domain = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_DOMAIN_API, null);
        return StringUtils.isEmpty(domain)?defaultApiDomain:domain;
    }

    public static String getApiUrl(String url) {
        String domain = getApiDomain();
        return StringUtils.concat(new String[]{DEFAULT_SCHEMA, domain, url});
    }

    public static void setImageDomain(String domain) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(KEY_DOMAIN_IMAGE, domain);
    }

    public static String getImageDomain() {
        String domain = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_DOMAIN_IMAGE, null);
        return StringUtils.isEmpty(domain)?defaultImageDomain:domain;
    }

    public static String getImageUrl(String url) {
        String domain = getImageDomain();
        return StringUtils.concat(new String[]{DEFAULT_SCHEMA, domain, url});
    }

    public static void setConfigDomain(String domain) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(KEY_DOMAIN_CONFIG, domain);
    }

    public static String getConfigDomain() {
        String domain = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_DOMAIN_CONFIG, null);
        return StringUtils.isEmpty(domain)?defaultConfigDomain:domain;
    }

    public static String getConfigUrl(String url) {
        String domain = getConfigDomain();
        return StringUtils.concat(new String[]{DEFAULT_SCHEMA, domain, url});
    }

    public static void setCookieDomain(String domain) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(KEY_DOMAIN_COOKIE, domain);
    }

    public static String getCookieDomain() {
        String domain = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_DOMAIN_COOKIE, null);
        return StringUtils.isEmpty(domain)?defaultCookieDomain:domain;
    }

    public static String getCookieUrl(String url) {
        String domain = getCookieDomain();
        return StringUtils.concat(new String[]{DEFAULT_SCHEMA, domain, url});
    }

    @Keep
    private static class DomainConfig {
        private String apiDomain;

        private String h5Domain;

        private String imageDomain;

        private String configDomain;

        private String cookieDomain;

        private String userAgent;

        public String getApiDomain() {
            return apiDomain;
        }

        public void setApiDomain(String apiDomain) {
            this.apiDomain = apiDomain;
        }

        public String getH5Domain() {
            return h5Domain;
        }

        public void setH5Domain(String h5Domain) {
            this.h5Domain = h5Domain;
        }

        public String getImageDomain() {
            return imageDomain;
        }

        public void setImageDomain(String imageDomain) {
            this.imageDomain = imageDomain;
        }

        public String getConfigDomain() {
            return configDomain;
        }

        public void setConfigDomain(String configDomain) {
            this.configDomain = configDomain;
        }

        public String getCookieDomain() {
            return cookieDomain;
        }

        public void setCookieDomain(String cookieDomain) {
            this.cookieDomain = cookieDomain;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            return new StringBuffer("DomainConfig{")
                    .append("apiDomain='").append(apiDomain).append('\'')
                    .append(", h5Domain='").append(h5Domain).append('\'')
                    .append(", imageDomain='").append(imageDomain).append('\'')
                    .append(", configDomain='").append(configDomain).append('\'')
                    .append(", cookieDomain='").append(cookieDomain).append('\'')
                    .append(", userAgent='").append(userAgent).append('\'')
                    .append('}')
                    .toString();
        }
    }
}
