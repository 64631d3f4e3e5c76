/*
 * Turns connectivity broadcasts into a single connected-or-not flag for the one listener set
 * through setNetStateListener.
 */
package cn.valvofen.lib.pdf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态广播: 网络变化时告诉监听者当前是否联网
 */
public class NetStatusReceiver extends BroadcastReceiver {

    private NetStateListener netStateListener;

    public void setNetStateListener(NetStateListener listener) {
        this.netStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is reported when no listener is set or for any action other than a connectivity
        // change.
        if (netStateListener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or an active network that is not connected all
        // report false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        netStateListener.onNetStateChanged(info != null && info.isConnected());
    }

    public interface NetStateListener {
        void onNetStateChanged(boolean flag);
    }
}
