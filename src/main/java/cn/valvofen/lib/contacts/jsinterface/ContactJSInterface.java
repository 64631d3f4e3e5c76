/*
 * Exposes contact lookups to JavaScript running in a WebView. queryAll and search log the request,
 * then pass a task to execute that builds a fresh callback and asks ContactsHelper to query or
 * search contacts for the current activity. Results return through a static nested callback that
 * holds this interface only weakly. It drops results when the interface is gone or its WebView is
 * detached, and otherwise forwards them to the ContactsJsHandler that findJSMethod supplies.
 */
package cn.valvofen.lib.contacts.jsinterface;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.valvofen.lib.contacts.ContactsHelper;
import cn.valvofen.lib.contacts.callback.ContactsCallback;
import cn.valvofen.lib.contacts.jsmethod.ContactsJsHandler;
import cn.valvofen.lib.contacts.model.ContactsData;

import java.lang.ref.WeakReference;
import java.util.List;

@Keep
public class ContactJSInterface extends SimpleJSInterface {
    /**
     * Holds the callback of the most recent request; every queryAll or search call overwrites it,
     * so an earlier callback is no longer referenced from here.
     */
    private ContactsCallback contactsCallback;

    @JavascriptInterface
    public void queryAll() {
        AppLogger.info(LogModule.CONTACTS, "queryAll");
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                contactsCallback = new WeakContactsCallback(ContactJSInterface.this);
                ContactsHelper.queryContacts(activity, true, true, contactsCallback);
            }
        });
    }

    @JavascriptInterface
    public void search(final String name) {
        // The search text is logged as given, including when it is null or empty; it is passed
        // unchanged to searchContacts.
        AppLogger.info(LogModule.CONTACTS, "name: [%s]", name);
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                contactsCallback = new WeakContactsCallback(ContactJSInterface.this);
                ContactsHelper.searchContacts(activity, name, contactsCallback);
            }
        });
    }

    /**
     * Static, so it keeps no implicit reference to the outer interface; the WeakReference lets the
     * interface be collected while a query is still pending.
     */
    private static class WeakContactsCallback implements ContactsCallback {
        private WeakReference<ContactJSInterface> jsInterfaceRef = null;

        public WeakContactsCallback(ContactJSInterface cjsi) {
            super();
            this.jsInterfaceRef = new WeakReference<ContactJSInterface>(cjsi);
        }

        @Override
        public void onQueryResult(List<ContactsData> datas) {
            if (isDetached()) {
                AppLogger.warn(LogModule.CONTACTS, "Get businessId, webView detached");
                return;
            }

            ContactsJsHandler handler = findJsMethod();
            if (handler != null) {
                handler.onQueryAllResult(datas);
            }
        }

        @Override
        public void onSearchResult(List<ContactsData> datas) {
            if (isDetached()) {
                AppLogger.warn(LogModule.CONTACTS, "Get businessId, webView detached");
                return;
            }

            ContactsJsHandler handler = findJsMethod();
            if (handler != null) {
                handler.onSearchResult(datas);
            }
        }

        /**
         * A cleared reference counts as detached, so results that arrive after the interface is
         * collected are logged and dropped.
         */
        private boolean isDetached() {
            ContactJSInterface cjsi = jsInterfaceRef.get();
            if (cjsi != null) {
                return cjsi.isWebViewDetached();
            }

            return true;
        }

        /**
         * Returns null when the interface has been collected or findJSMethod yields no handler,
         * and callers then skip delivery without any error.
         */
        private ContactsJsHandler findJsMethod() {
            ContactJSInterface cjsi = jsInterfaceRef.get();
            ContactsJsHandler handler = null;
            if (cjsi != null) {
                handler = cjsi.findJSMethod(ContactsJsHandler.class);
            }

            return handler;
        }
    }
}
