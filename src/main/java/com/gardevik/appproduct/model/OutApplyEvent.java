package com.gardevik.appproduct.model;

/**
 * 已退出所有行业 (H5 页面的 version.outApply)
 */
public class OutApplyEvent {
}
