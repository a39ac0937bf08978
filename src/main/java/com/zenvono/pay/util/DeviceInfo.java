/*
 * One shared static MAC string. It is read when a gift claim posts its hashed mac field.
 */
package com.zenvono.pay.util;

/**
 * 设备信息，由ZenvoNoPaySDK.init填入
 */
public final class DeviceInfo {

    public static String mac;

    private DeviceInfo() {
    }
}
