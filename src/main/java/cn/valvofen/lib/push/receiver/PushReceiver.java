package cn.valvofen.lib.push.receiver;

import cn.valvofen.lib.push.model.PushMessage;

/**
 * <p>推送接收器: 由应用实现, 通过 PushManager.setReceiver 设置</p>
 */
public interface PushReceiver {

    /**
     * 注册成功
     *
     * @param regId 推送注册id
     */
    void onRegisterSuccess(String regId);

    /**
     * 通知栏消息到达 (只带附加字段)
     */
    void onNotificationArrived(PushMessage message);

    /**
     * 通知栏消息被点击
     */
    void onReceivePush(PushMessage message);
}
