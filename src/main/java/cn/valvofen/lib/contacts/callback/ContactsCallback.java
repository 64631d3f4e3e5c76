/*
 * Receives contact lists on the main thread: onQueryResult for full reads and onSearchResult for
 * name searches.
 */
package cn.valvofen.lib.contacts.callback;

import cn.valvofen.lib.contacts.model.ContactsData;

import java.util.List;

/**
 * 通讯录查询结果 (主线程)
 */
public interface ContactsCallback {

    void onQueryResult(List<ContactsData> datas);

    void onSearchResult(List<ContactsData> datas);
}
