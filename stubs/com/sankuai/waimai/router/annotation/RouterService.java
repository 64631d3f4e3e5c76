/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers the annotated class as an implementation of {@link #interfaces()}, optionally under keys. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterService {
    Class<?>[] interfaces();

    String[] key() default {};
}
