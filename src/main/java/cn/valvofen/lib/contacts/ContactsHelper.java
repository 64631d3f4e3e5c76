/*
 * Reads phone numbers from the device's contacts provider and hands them to a ContactsCallback.
 * Both public entry points go through query, which can ask for the contacts permission first. read
 * runs the cursor on a background thread and groups rows by contact id into ContactsData, in
 * first-seen order. deliver posts the list to the main thread and picks onSearchResult or
 * onQueryResult by the search flag. A refused permission or a failed query still delivers a list,
 * which may be empty or partial.
 */
package cn.valvofen.lib.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.permission.DefaultPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.base.ThreadUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.valvofen.lib.contacts.callback.ContactsCallback;
import cn.valvofen.lib.contacts.model.ContactsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取设备通讯录 (ContentResolver, 电话号码表): 在后台线程读出, 同一联系人的号码合为一项, 结果回到主线程.
 * 未获读取权限时结果为空
 */
public class ContactsHelper {
    /**
     * read relies on this column order: index 0 is the contact id, 1 the display name, 2 the
     * number.
     */
    private static final String[] PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    /**
     * @param requestPermission 先申请读取通讯录权限
     * @param sortByName        按姓名排序
     */
    public static void queryContacts(FragmentActivity activity, boolean requestPermission, boolean sortByName,
                                     ContactsCallback callback) {
        // A null sort order leaves the row order to the provider.
        query(activity, requestPermission, null, null, sortByName ? Phone.DISPLAY_NAME : null, false, callback);
    }

    /**
     * 按姓名查找 (包含该文字的联系人), 按姓名排序
     */
    public static void searchContacts(FragmentActivity activity, String name, ContactsCallback callback) {
        // The name goes inside % wildcards and is passed as a bound argument, so "li" matches any
        // name containing li.
        query(activity, true, Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + name + "%"}, Phone.DISPLAY_NAME,
                true, callback);
    }

    private static void query(FragmentActivity activity, boolean requestPermission, final String selection,
                              final String[] args, final String sortOrder, final boolean search,
                              final ContactsCallback callback) {
        // With no activity nothing is delivered, and the callback is not called.
        if (activity == null) {
            return;
        }
        final ContentResolver resolver = activity.getContentResolver();
        // Without a permission request the query runs at once. Any exception it throws is logged
        // in read, and the contacts read so far are delivered.
        if (!requestPermission) {
            read(resolver, selection, args, sortOrder, search, callback);
            return;
        }
        PermissionHelper.requestContacts(activity, new DefaultPermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    read(resolver, selection, args, sortOrder, search, callback);
                } else {
                    // A refused permission still reaches the callback, with an empty list on the
                    // main thread.
                    deliver(new ArrayList<ContactsData>(), search, callback);
                }
            }
        });
    }

    private static void read(final ContentResolver resolver, final String selection, final String[] args,
                             final String sortOrder, final boolean search, final ContactsCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps contacts in the order of their first row, so a name sort
                // done by the cursor carries over to the result.
                Map<Long, ContactsData> contacts = new LinkedHashMap<>();
                try (Cursor cursor = resolver.query(Phone.CONTENT_URI, PROJECTION, selection, args, sortOrder)) {
                    while (cursor != null && cursor.moveToNext()) {
                        // A contact with several numbers comes back as several rows with the same
                        // id, and they are merged here. For example, two rows for id 7 give one
                        // entry with two phones.
                        ContactsData data = contacts.get(cursor.getLong(0));
                        if (data == null) {
                            data = new ContactsData(cursor.getString(1));
                            contacts.put(cursor.getLong(0), data);
                        }
                        data.getPhones().add(cursor.getString(2));
                    }
                } catch (Exception e) {
                    AppLogger.error(LogModule.CONTACTS, e, "Query contacts failed");
                }
                // This is reached both after success and after a caught exception, so the callback
                // gets whatever was read.
                deliver(new ArrayList<>(contacts.values()), search, callback);
            }
        });
    }

    private static void deliver(final List<ContactsData> datas, final boolean search, final ContactsCallback callback) {
        // The callback methods run on the main thread, whichever thread produced the list.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (search) {
                    callback.onSearchResult(datas);
                } else {
                    callback.onQueryResult(datas);
                }
            }
        });
    }
}
