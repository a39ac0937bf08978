/*
 * Keeps the caller's game and user info in static fields for the two getters. init also stores the
 * current Wi-Fi connection's MAC string in DeviceInfo.mac, and the gift claim posts a hash of it.
 * Because everything here is static, init must run before any getter or claim, or they read null.
 */
package com.zenvono.pay;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenvono.pay.entity.CPInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.util.DeviceInfo;

/**
 * SDK入口：保存调用方传入的游戏和用户信息
 */
public final class ZenvoNoPaySDK {

    private static CPInfo cpInfo;
    private static UserInfo userInfo;

    private ZenvoNoPaySDK() {
    }

    public static void init(Context context, CPInfo cpInfo, UserInfo userInfo) {
        ZenvoNoPaySDK.cpInfo = cpInfo;
        ZenvoNoPaySDK.userInfo = userInfo;
        // The application context is used for the Wi-Fi service, so the lookup does not depend on
        // the caller's own Context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DeviceInfo.mac = wifiManager.getConnectionInfo().getMacAddress();
    }

    public static CPInfo getCPInfo() {
        return cpInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }
}
