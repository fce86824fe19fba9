/*
 * Carries one mini game entry: an int id plus three Strings for its URL, description and picture
 * URL. Each field has a public getter and setter, so callers can build an entry or change it after
 * it is read.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * Data holder filled from JSON by the JsonField names below. Serializable, so the object can be
 * passed whole between components.
 */
public class MiniGameInfo implements Serializable {
    /**
     * gameId is a primitive int, so an entry whose id was never assigned reports 0 rather than
     * null.
     */
    @JsonField("game_id")
    private int gameId;
    @JsonField("game_url")
    private String gameUrl;
    @JsonField("game_desc")
    private String gameDesc;
    @JsonField("game_pic_url")
    private String gamePicUrl;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getGamePicUrl() {
        return gamePicUrl;
    }

    public void setGamePicUrl(String gamePicUrl) {
        this.gamePicUrl = gamePicUrl;
    }

    @Override
    public String toString() {
        // Each String value is printed inside quotes and the int is printed bare; a null String
        // prints as 'null' inside the quotes.
        return "MiniGameInfo{" +
                "gameId=" + gameId +
                ", gameUrl='" + gameUrl + '\'' +
                ", gameDesc='" + gameDesc + '\'' +
                ", gamePicUrl='" + gamePicUrl + '\'' +
                '}';
    }
}
