package com.m543.pay.listener;

/**
 * SDK注销事件
 */
public interface FastSdkLogoutListener {
    /**
     * SDK注销成功
     * @param msg 回调消息
     * @param extra 额外字段
     */
    void onSuccess(String msg, Object extra);

    /**
     * SDK注销失败
     * @param msg 回调消息
     * @param extra 额外字段
     */
    void onFailure(String msg, Object extra);

    /**
     * SDK注销被撤销
     */
    void onCancel();
}
