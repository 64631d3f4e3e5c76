/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.core;

/** One routing request; the app only names the type (in its launcher and listener), it makes none. */
public class UriRequest {
}
