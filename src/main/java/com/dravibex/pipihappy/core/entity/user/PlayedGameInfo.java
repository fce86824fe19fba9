/*
 * Holds one play record per game type: the type code, how many games were played and how many were
 * won. It is a plain Serializable bean whose fields are filled from the JSON keys named in the
 * JsonField annotations.
 */
package com.dravibex.pipihappy.core.entity.user;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class PlayedGameInfo implements Serializable {

    /**
     * The annotation value is the JSON key for this field, so renaming the Java field leaves the
     * wire format unchanged; any int field that is never set stays 0.
     */
    @JsonField("game_type")
    private int gameType;
    @JsonField("game_total")
    private int gameTotal;
    @JsonField("game_win")
    private int gameWin;

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getGameTotal() {
        return gameTotal;
    }

    public void setGameTotal(int gameTotal) {
        this.gameTotal = gameTotal;
    }

    public int getGameWin() {
        return gameWin;
    }

    public void setGameWin(int gameWin) {
        this.gameWin = gameWin;
    }

    @Override
    public String toString() {
        return "PlayedGameInfo{" +
                "gameType=" + gameType +
                ", gameTotal=" + gameTotal +
                ", gameWin=" + gameWin +
                '}';
    }
}
