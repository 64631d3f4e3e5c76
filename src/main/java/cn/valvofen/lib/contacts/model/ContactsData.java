/*
 * Holds one contact's display name and the list of their numbers. Callers build up the list
 * through getPhones.
 */
package cn.valvofen.lib.contacts.model;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人: 姓名与电话号码
 */
@Keep
public class ContactsData {
    private final String name;
    private final List<String> phones = new ArrayList<>();

    public ContactsData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, which ContactsHelper appends to directly.
     */
    public List<String> getPhones() {
        return phones;
    }
}
