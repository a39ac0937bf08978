/*
 * Two static strings, the gift app id and signing key. They stay null until a caller assigns them.
 */
package com.zenvono.pay.activity;

/**
 * 礼包的应用id和签名密钥，由SDK调用方设置
 */
public final class AFGameGiftBag {

    public static String appId;
    public static String appKey;

    private AFGameGiftBag() {
    }
}
