/*
 * Opens a document in X5FileActivity, passing the title, url, size and download url as extras. The
 * url may be an http address or a local path; the viewer handles both.
 */
package cn.valvofen.lib.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.valvofen.lib.pdf.opener.PdfOpener;

/**
 * PDF 打开器
 */
public class ViewerOpener implements PdfOpener {

    @Override
    public void open(String title, String url, String size, String downUrl) {
        // Prefers the currently tracked activity and falls back to the application context when
        // none is tracked.
        Context context = ActivityTracker.getInstance().getCurrentActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        Intent intent = new Intent(context, X5FileActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("size", size);
        intent.putExtra("down_url", downUrl);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
