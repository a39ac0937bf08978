package com.m543.pay.listener;

/**
 * SDK初始化回调
 */
public interface FastSdkInitListener {

    /**
     * SDK初始化成功
     * @param msg 成功消息
     */
    void onSuccess(String msg);

    /**
     * SDK初始化失败
     * @param msg 失败消息
     */
    void onFailure( String msg);
}
