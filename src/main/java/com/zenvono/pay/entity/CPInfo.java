/*
 * Immutable holder of the caller's numeric game id, which gift claims post as game_id.
 */
package com.zenvono.pay.entity;

/**
 * 游戏信息
 */
public final class CPInfo {

    private final int gameId;

    public CPInfo(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }
}
