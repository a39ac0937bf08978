/*
 * Stand-in for the platform SDK's callback (com.hjr.sdkkit), a service that no registry serves:
 * the answers the SDK gives the game.
 */
package com.hjr.sdkkit.framework.mw.openapi.callback;

public interface HJRSDKKitPlateformCallBack {

    void initCallBack(int state, String msg);

    void loginCallBack(String uid, String username, String token, String extra, boolean isLoginOnly,
            int state, String msg);

    void logoutCallBack(int state, String msg);

    void payCallBack(String itemName, int state, String msg);

    void getOrderResultCallBack(String itemName, int state, String msg);

    void exitGameCallBack(int state, String msg);

    void pushReceiveCallBack(int state, String msg);
}
