/*
 * Immutable pair of user ids. Gift claims post ucid as uid and uid as username, as
 * RelationGiftAdapterTest checks.
 */
package com.zenvono.pay.entity;

/**
 * 用户信息
 */
public final class UserInfo {

    private final String ucid;
    private final String uid;

    public UserInfo(String ucid, String uid) {
        this.ucid = ucid;
        this.uid = uid;
    }

    public String getUcid() {
        return ucid;
    }

    public String getUid() {
        return uid;
    }
}
