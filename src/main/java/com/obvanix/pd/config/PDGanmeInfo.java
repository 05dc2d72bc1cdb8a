/*
 * Holds the current player's uid, which PDManager shares. An empty uid means no login has
 * succeeded yet, and GameAccessImpl relies on that to choose a guest order.
 */
package com.obvanix.pd.config;

/**
 * The game's current player: set by a successful login, empty before.
 */
public class PDGanmeInfo {
    private String gameUid = "";

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }
}
