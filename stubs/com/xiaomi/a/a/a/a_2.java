/*
 * Stand-in, not the product's code: Xiaomi push SDK (not served). This is its LoggerInterface under
 * the obfuscated name the code uses (OBFUSCATION.md): a(String) setTag, a(String, Throwable) and
 * b(String) log.
 */
package com.xiaomi.a.a.a;

public interface a_2 {
    void a(String content);

    void a(String content, Throwable t);

    void b(String content);
}
