package cn.talrolor.lib.util.utils;

/**
 * 登录时保存的其他基本信息 (AuthStorage.setExtraData 的 JSON); 目前没有调用方读取其中的字段
 */
public class AuthExtraData {
}
