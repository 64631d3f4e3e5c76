package cn.talrolor.lib.util.utils;

/**
 * assets/config_env.json 的内容; 目前没有调用方读取其中的字段, 解析成功即有效
 */
public class EnvAssetConfig {

    public boolean isValid() {
        return true;
    }
}
