/*
 * Thin Gson wrappers: toJson returns an empty string for null input, and toObject returns null for
 * null, empty or unparsable JSON instead of throwing.
 */
package com.melnorix.mobilesncaapi.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SMJsonUtil {

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return object != null ? gson.toJson(object) : "";
    }

    public static Object toObject(String json, Type type) {
        try {
            Gson gson = new Gson();
            return json != null && !"".equals(json) ? gson.fromJson(json, type) : null;
        } catch (Exception e) {
            return null;
        }
    }

}
