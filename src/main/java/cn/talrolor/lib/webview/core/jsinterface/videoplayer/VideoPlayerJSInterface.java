package cn.talrolor.lib.webview.core.jsinterface.videoplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * "appVideoPlayer": 用系统的视频播放器播放
 */
@Keep
public class VideoPlayerJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void play(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setDataAndType sets both together, because setting data and type separately with
                // setData and setType would clear the other.
                intent.setDataAndType(Uri.parse(url), "video/*");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLogger.warn(LogModule.WEBVIEW, "No video player for [%s]", url);
                }
            }
        });
    }
}
