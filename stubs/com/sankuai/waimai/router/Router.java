/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.annotation.RouterService;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.generated.ServiceIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service look-up over the classes listed in {@link ServiceIndex}, read through their annotation. The app
 * routes no URI, so {@code init}'s root handler is not kept.
 */
public final class Router {

    private Router() {
    }

    public static void init(DefaultRootUriHandler handler) {
    }

    /** A new instance of the implementation of {@code api} registered under {@code key}, or null. */
    public static <I> I getService(Class<I> api, String key) {
        for (Class<?> c : serviceClasses(api)) {
            if (Arrays.asList(c.getAnnotation(RouterService.class).key()).contains(key)) {
                return create(api, c);
            }
        }
        return null;
    }

    /** A new instance of every implementation of {@code api}, in the order of the index. */
    public static <I> List<I> getAllServices(Class<I> api) {
        List<I> result = new ArrayList<>();
        for (Class<?> c : serviceClasses(api)) {
            I service = create(api, c);
            if (service != null) {
                result.add(service);
            }
        }
        return result;
    }

    private static List<Class<?>> serviceClasses(Class<?> api) {
        List<Class<?>> result = new ArrayList<>();
        for (String name : ServiceIndex.CLASSES) {
            Class<?> c;
            try {
                c = Class.forName(name, false, Router.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            RouterService service = c.getAnnotation(RouterService.class);
            if (service != null && Arrays.asList(service.interfaces()).contains(api)) {
                result.add(c);
            }
        }
        return result;
    }

    private static <I> I create(Class<I> api, Class<?> c) {
        try {
            return api.cast(c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            Debugger.fatal(e);
            return null;
        }
    }
}
