/*
 * Stand-in for the platform SDK's data-report types (com.hjr.sdkkit), a service that no
 * registry serves.
 */
package com.hjr.sdkkit.framework.mw.entity;

public class DataTypes {
    public static final int DATA_ENTER_GAME = 1;
    public static final int DATA_PAY = 2;
    public static final int DATA_CREATE_ROLE = 3;
    public static final int DATA_ROLE_UPGRADE = 4;
}
