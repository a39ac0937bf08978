/*
 * Mutable record of one gift row, all fields strings. The adapter turns the counts into a
 * percentage, so remainCount 30 of totalCount 100 shows "30% 剩余". A zero count or an expireTime
 * already past makes the row unclaimable.
 */
package com.zenvono.pay.entity;

/**
 * 礼包信息，数量和过期时间（秒）为数字字符串
 */
public final class GiftInfo {

    public String giftId;
    public String title;
    public String content;
    public String totalCount;
    public String remainCount;
    public String expireTime;

    public GiftInfo(String giftId, String title, String content, String totalCount, String remainCount,
            String expireTime) {
        this.giftId = giftId;
        this.title = title;
        this.content = content;
        this.totalCount = totalCount;
        this.remainCount = remainCount;
        this.expireTime = expireTime;
    }
}
