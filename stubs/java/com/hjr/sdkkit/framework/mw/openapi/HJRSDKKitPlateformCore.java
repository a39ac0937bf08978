/*
 * Stand-in for the platform SDK (com.hjr.sdkkit), a sign-in, billing and data-report service
 * that no registry serves. Plain: it starts at once, signs in a guest account it makes, answers
 * pay with unpaid unless a test's own call sets it to pay, shows the exit confirmation, and
 * records every call in calls for a test or a run to read.
 */
package com.hjr.sdkkit.framework.mw.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.callback.HJRSDKKitPlateformCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HJRSDKKitPlateformCore {

    public final List<String> calls = new ArrayList<String>();
    public final User User = new User();
    public final Pay Pay = new Pay();
    public final Base Base = new Base();
    public final LifeCycle LifeCycle = new LifeCycle();
    public final Collections Collections = new Collections();
    private final HJRSDKKitPlateformCallBack callBack;

    private HJRSDKKitPlateformCore(HJRSDKKitPlateformCallBack callBack) {
        this.callBack = callBack;
    }

    public static HJRSDKKitPlateformCore initHJRPlateform(Activity activity,
            HJRSDKKitPlateformCallBack callBack) {
        HJRSDKKitPlateformCore core = new HJRSDKKitPlateformCore(callBack);
        callBack.initCallBack(1, "init success");
        return core;
    }

    private void record(String call) {
        Log.i("HJRSDKKit", call);
        calls.add(call);
    }

    public class User {
        public void login(Activity activity) {
            String uid = "guest" + UUID.randomUUID().toString().substring(0, 8);
            record("User.login " + uid);
            callBack.loginCallBack(uid, uid, UUID.randomUUID().toString(), "openid-" + uid, false, 1,
                    "login success");
        }

        public void logout() {
            record("User.logout");
        }

        public void userCenter() {
            record("User.userCenter");
        }
    }

    public class Pay {
        private boolean paid = false;

        /** For a test's own call only: the stand-in answers unpaid until then. */
        public void answerPaid(boolean paid) {
            this.paid = paid;
        }

        public void pay(ParamsContainer params) {
            record("Pay.pay " + params);
            callBack.payCallBack(params.getString("appOrderId"), paid ? 1 : 0, paid ? "paid" : "unpaid");
        }
    }

    public class Base {
        public void exitGame(Activity activity) {
            record("Base.exitGame");
            new AlertDialog.Builder(activity).setMessage("Exit the game?")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callBack.exitGameCallBack(1, "exit");
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callBack.exitGameCallBack(0, "cancel");
                        }
                    }).show();
        }
    }

    public class LifeCycle {
        public void onPause() {
            record("LifeCycle.onPause");
        }

        public void onResume() {
            record("LifeCycle.onResume");
        }

        public void onStop() {
            record("LifeCycle.onStop");
        }

        public void onDestroy() {
            record("LifeCycle.onDestroy");
        }

        public void onNewIntent(Intent intent) {
            record("LifeCycle.onNewIntent");
        }

        public void onSaveInstanceState(Bundle outState) {
            record("LifeCycle.onSaveInstanceState");
        }

        public void onConfigurationChanged(Configuration newConfig) {
            record("LifeCycle.onConfigurationChanged");
        }
    }

    public class Collections {
        public void onDatas(int type, ParamsContainer params) {
            record("Collections.onDatas " + type + " " + params);
        }
    }
}
