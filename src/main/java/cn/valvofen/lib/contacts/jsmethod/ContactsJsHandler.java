/*
 * Passes contact lists to the page. Each list is serialised to JSON with fastjson, and the
 * matching page callback runs through executeScript.
 */
package cn.valvofen.lib.contacts.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.valvofen.lib.contacts.model.ContactsData;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 通讯录查询结果交给页面: lib.appContacts.onQueryAllCallback / onSearchCallback([{"name", "phones"}])
 */
@Keep
public class ContactsJsHandler extends BaseJSMethod {

    public void onQueryAllResult(List<ContactsData> datas) {
        // The JSON array fills the %s, so the page receives the list as a literal argument.
        executeScript("lib.appContacts.onQueryAllCallback(%s);", JSON.toJSONString(datas));
    }

    public void onSearchResult(List<ContactsData> datas) {
        executeScript("lib.appContacts.onSearchCallback(%s);", JSON.toJSONString(datas));
    }
}
