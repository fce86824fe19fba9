/*
 * Reuses the ChatMoreFunctionView row with five game icons and five names, so the entry at index i
 * reports i + 1. For example, the third entry, animal chess, reports 3.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Context;
import android.util.AttributeSet;

import com.dravibex.pipihappy.R;

/**
 * 聊天页的小游戏面板：列出可邀请好友一起玩的小游戏，点击时通过 OnHeadIconClickListener 回传游戏 id
 * （1 五子棋、2 吃鸡、3 斗兽棋、4 悟空、5 连连看，与 ChatRecyclerAdapter、PlayedGameAdapter 一致）
 */
public class ChatMiniGameView extends ChatMoreFunctionView {

    public ChatMiniGameView(Context context, AttributeSet attrs) {
        // Icons and texts are paired by index, so both arrays keep the same order and length.
        super(context, attrs,
                new int[]{R.drawable.ic_mini_game_gobang, R.drawable.ic_mini_game_eat_chicken, R.drawable.ic_mini_game_animal_chess,
                        R.drawable.ic_mini_game_wukong, R.drawable.ic_mini_game_link_game},
                new int[]{R.string.gobang, R.string.eatchicken, R.string.animal_chess, R.string.wukong, R.string.linkgame});
    }
}
