/*
 * Reads a JSON version file from the configured domain and prompts the user to update when it
 * names a newer version than the installed one. checkUpdate fetches with OkHttp on a background
 * thread; on the main thread it stores a successful result in latest and hands off to prompt.
 * prompt compares versionName with compareVersion and may show the update dialog. latest is kept
 * across calls, so a failed fetch falls back to the last successful one. Versions the user has
 * read are persisted as a comma-separated preference string. This is separate from the in-memory
 * promptedVersion, which limits automatic prompts. init supplies the dialog's icon, name and
 * fallback URL; without it the icon is hidden and the name is empty.
 */
package cn.talrolor.lib.version.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.base.ThreadUtils;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.SystemUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.DomainManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新: 读取配置域名下的版本文件, 判断是否有新版本 / 未读版本, 记录已读版本, 弹出更新提示.
 * <p>
 * 版本文件 (JSON): {"versionName": "2.0.3", "content": "更新说明", "downloadUrl": "http://...", "force": false}
 */
public class VersionManager {

    /** checkUpdate 的 mode: 自动检查, 每个新版本每次启动只提示一次 */
    public static final int MODE_AUTO = 0;
    /** checkUpdate 的 mode: 用户主动检查, 有新版本总是提示, 否则提示已是最新版本 */
    public static final int MODE_MANUAL = 1;

    /**
     * The stored value is a comma-separated list of version names marked as read.
     */
    private static final String KEY_READ_VERSIONS = "key_version_read";

    /**
     * The single shared instance, so latest and promptedVersion are common to every caller.
     */
    private static final VersionManager instance = new VersionManager();

    /**
     * The 10-second connect and read timeouts bound how long the background fetch can block.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private int iconRes;
    private String appName;
    private String defaultDownloadUrl;
    /**
     * This is null until the first successful fetch. A failed fetch never clears it, and it is
     * written only in checkUpdate's main-thread step.
     */
    private volatile JSONObject latest;
    /**
     * Held in memory only, so it resets when the process restarts. That reset is what limits
     * automatic prompting to once per version per launch.
     */
    private String promptedVersion;

    public static VersionManager getInstance() {
        return instance;
    }

    /**
     * @param iconRes            更新提示中的应用图标
     * @param appName            更新提示中的应用名称
     * @param defaultDownloadUrl 版本文件没有 downloadUrl 时的下载地址, 可为 null
     */
    public void init(Application app, int iconRes, String appName, String defaultDownloadUrl) {
        this.iconRes = iconRes;
        this.appName = appName;
        this.defaultDownloadUrl = defaultDownloadUrl;
    }

    /**
     * 在后台读取版本文件 (configName 为配置域名下的路径), 然后在主线程按 mode 提示
     */
    public void checkUpdate(final Activity activity, final String configName, final int mode) {
        final String url = DomainManager.getConfigUrl("/" + configName);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // fetch does not throw; any failure comes back as null.
                final JSONObject info = fetch(url);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed fetch in manual mode, a cached newer version still falls
                        // through to prompt. Only with nothing newer cached is the failure message
                        // shown. In auto mode a failure falls through silently and prompts only
                        // from cache.
                        if (info != null) {
                            latest = info;
                        } else if (mode == MODE_MANUAL && !hasNewVersion()) {
                            // The activity may have finished while the fetch was running.
                            if (activity != null && !activity.isFinishing()) {
                                MessageDialog.show(activity, "检查更新失败, 请稍后重试", false);
                            }
                            return;
                        }
                        prompt(activity, mode);
                    }
                });
            }
        });
    }

    public Boolean hasNewVersion() {
        JSONObject info = latest;
        // Reads latest once into a local variable, so the null check and the read use the same
        // object. The result is true only when the remote version is strictly greater.
        return info != null && compareVersion(info.getString("versionName"), currentVersion()) > 0;
    }

    /**
     * 有新版本且该版本未被记录为已读
     */
    public Boolean hasUnreadVersion() {
        // Matching is exact string equality against the stored names, so "2.0.3" and "2.0.3 "
        // count as different.
        return hasNewVersion() && !readVersions().contains(latest.getString("versionName"));
    }

    public void addReadVersion(String version) {
        // Empty and already-stored names are ignored, so this method never stores a duplicate.
        if (StringUtils.isEmpty(version) || readVersions().contains(version)) {
            return;
        }
        String read = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_READ_VERSIONS, "");
        // For example, "" plus "2.0.3" is stored as "2.0.3", and adding "2.0.4" then gives
        // "2.0.3,2.0.4".
        PreferenceStore.getInstance(AppContext.getContext())
                .putString(KEY_READ_VERSIONS, StringUtils.isEmpty(read) ? version : read + "," + version);
    }

    private java.util.List<String> readVersions() {
        String read = PreferenceStore.getInstance(AppContext.getContext()).getString(KEY_READ_VERSIONS, "");
        // Splitting an empty preference yields one empty element. addReadVersion never stores an
        // empty name, so that element matches nothing real.
        return Arrays.asList(read.split(","));
    }

    private JSONObject fetch(String url) {
        // execute blocks, so this runs only from the background task; try-with-resources closes
        // the response.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                AppLogger.warn(LogModule.VERSION, "Version file [%s] answered [%s]", url, response.code());
                return null;
            }
            return JSON.parseObject(response.body().string());
        } catch (IOException | RuntimeException e) {
            AppLogger.warn(LogModule.VERSION, "Cannot read version file [%s]: [%s]", url, e);
            return null;
        }
    }

    private void prompt(Activity activity, int mode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Automatic checks stay silent when nothing is newer; only a manual check reports that the
        // app is up to date.
        if (!hasNewVersion()) {
            if (mode == MODE_MANUAL) {
                MessageDialog.show(activity, "当前已是最新版本", false);
            }
            return;
        }
        String version = latest.getString("versionName");
        // Auto mode skips a version already shown in this process, while manual mode always shows
        // it.
        if (mode == MODE_AUTO && version.equals(promptedVersion)) {
            return;
        }
        // Recorded before showing, so a manual prompt also stops later automatic prompts for the
        // same version.
        promptedVersion = version;
        showUpdateDialog(activity, latest);
    }

    private void showUpdateDialog(final Activity activity, JSONObject info) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.lib_version_update_dialog);
        // A missing force field reads as false.
        final boolean force = info.getBooleanValue("force");
        // A forced dialog ignores back and outside touches, hides its cancel button and stays open
        // after confirm.
        dialog.setCancelable(!force);
        ImageView icon = (ImageView) dialog.findViewById(R.id.lib_version_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.lib_version_title))
                .setText(String.format("%s 发现新版本 %s", appName == null ? "" : appName, info.getString("versionName")));
        ((TextView) dialog.findViewById(R.id.lib_version_content)).setText(info.getString("content"));
        View cancel = dialog.findViewById(R.id.lib_version_cancel);
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // An empty or missing downloadUrl falls back to init's default. That may also be null,
        // which leads to the "cannot open" message.
        final String downloadUrl = StringUtils.isEmpty(info.getString("downloadUrl"))
                ? defaultDownloadUrl : info.getString("downloadUrl");
        dialog.findViewById(R.id.lib_version_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(downloadUrl) || !SystemUtils.openUrl(activity, downloadUrl, false)) {
                    MessageDialog.show(activity, "无法打开下载地址", false);
                }
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Stretches the dialog to full width while its height fits the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static String currentVersion() {
        return DevicesUtils.getVersionName(AppContext.getContext());
    }

    /**
     * 按点分的数字逐段比较, 如 2.0.10 > 2.0.9
     */
    static int compareVersion(String a, String b) {
        // String.valueOf turns null into "null", whose single part fails to parse and counts as 0,
        // so null compares like "0".
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        // The shorter version is padded with zeros, so "2.0" equals "2.0.0". For "2.0.10" against
        // "2.0.9", the third parts give 10 > 9, so the result is positive.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // A part that is not a number, such as "3-beta", counts as 0; trim tolerates
            // surrounding spaces.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
