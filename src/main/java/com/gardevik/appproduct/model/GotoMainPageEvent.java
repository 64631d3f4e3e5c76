package com.gardevik.appproduct.model;

/**
 * 闪屏结束, 已进入首页
 */
public class GotoMainPageEvent {
}
