/*
 * Turns a response body string into a typed list; both the input and the result may be null.
 */
package cn.talrolor.lib.network.net.parser;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * 数据list解析器
 */
public interface ListParser<T> {

    @Nullable
    List<T> parse(@Nullable String body);
}
