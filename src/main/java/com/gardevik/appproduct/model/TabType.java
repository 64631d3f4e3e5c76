package com.gardevik.appproduct.model;

/**
 * 首页底部标签: 首页, H5数据页, 消息, 我的
 */
public enum TabType {
    HOME, DATA, MSG, ME
}
