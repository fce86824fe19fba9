/*
 * Shows a list of PlayedGameInfo records as rows of item_played_game, each with a game icon, a
 * game name and a win count. The numeric game type picks the icon and name through a switch over
 * the five constants, and the win count is written in front of the localized win string. The list
 * comes from the constructor and can be swapped with setData, which rebinds every row. The context
 * needed for getString is taken from the parent in onCreateViewHolder.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.entity.user.PlayedGameInfo;

import java.util.List;

public class PlayedGameAdapter extends RecyclerView.Adapter<PlayedGameAdapter.ViewHolder> {
    /**
     * Set only in onCreateViewHolder; onBindViewHolder calls getString on it, which works because
     * RecyclerView creates a holder before binding it.
     */
    private Context mContext;
    /**
     * Held as given; null counts as zero rows in getItemCount.
     */
    private List<PlayedGameInfo> mPlayedGameInfoList;
    /**
     * These values must match the server's game_type codes in PlayedGameInfo; the switch below
     * maps each to its icon and name.
     */
    private final int GAME_TYPE_GOBANG = 1;     //游戏类型：五子棋
    private final int GAME_TYPE_EATCHICKEN = 2;    //游戏类型：吃鸡
    private final int GAME_TYPE_ANIMAL_CHESS = 3;    //游戏类型：斗兽棋
    private final int GAME_TYPE_WUKONG = 4;     //游戏类型： 悟空
    private final int GAME_TYPE_LINKGAME = 5;   //游戏类型：连连看

    public PlayedGameAdapter(List<PlayedGameInfo> playedGameInfoList){
        this.mPlayedGameInfoList = playedGameInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_played_game, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlayedGameInfo playedGameInfo = mPlayedGameInfoList.get(position);
        // A type outside 1 to 5 matches no case, so the icon and name keep whatever the layout or
        // an earlier bind of this recycled holder set.
        switch(playedGameInfo.getGameType()){
            case GAME_TYPE_GOBANG:
                holder.mGameIv.setImageResource(R.drawable.ic_mini_game_gobang);
                holder.mNameTv.setText(R.string.gobang);
                break;
            case GAME_TYPE_EATCHICKEN:
                holder.mGameIv.setImageResource(R.drawable.ic_mini_game_eat_chicken);
                holder.mNameTv.setText(R.string.eatchicken);
                break;
            case GAME_TYPE_ANIMAL_CHESS:
                holder.mGameIv.setImageResource(R.drawable.ic_mini_game_animal_chess);
                holder.mNameTv.setText(R.string.animal_chess);
                break;
            case GAME_TYPE_WUKONG:
                holder.mGameIv.setImageResource(R.drawable.ic_mini_game_wukong);
                holder.mNameTv.setText(R.string.wukong);
                break;
            case GAME_TYPE_LINKGAME:
                holder.mGameIv.setImageResource(R.drawable.ic_mini_game_link_game);
                holder.mNameTv.setText(R.string.linkgame);
                break;
        }
        // Plain string concatenation with no formatting, so a win count of 3 yields "3"
        // immediately followed by the R.string.win text.
        holder.mWinTv.setText(playedGameInfo.getGameWin() + mContext.getString(R.string.win));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return mPlayedGameInfoList == null ? 0 : mPlayedGameInfoList.size();
    }

    /**
     * Replaces the list reference and invalidates all rows so every visible row rebinds.
     */
    public void setData(List<PlayedGameInfo> playedGameInfoList){
        this.mPlayedGameInfoList = playedGameInfoList;
        notifyDataSetChanged();
    }

    /**
     * ViewInjecter fills the three annotated fields from the inflated row view using the ids in
     * their annotations.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_played_game_game_iv)
        ImageView mGameIv;
        @FindViewById(R.id.items_played_game_name_tv)
        TextView mNameTv;
        @FindViewById(R.id.items_played_game_win_tv)
        TextView mWinTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }
}
