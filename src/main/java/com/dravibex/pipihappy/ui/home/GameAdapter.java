/*
 * Binds a list of mini-game entries to RecyclerView rows. Each row loads the game picture by URL
 * through PhotoGlideManager and shows the game's description. setData swaps in a new list and
 * addData appends to the current list in place; both then redraw every row with
 * notifyDataSetChanged. A tap on a row passes the entry and its position to the listener set by
 * setOnItemClickListener, and is ignored while no listener is set.
 */
package com.dravibex.pipihappy.ui.home;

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
import com.dravibex.pipihappy.core.entity.MiniGameInfo;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.List;

/**
 * 小游戏列表：每项显示游戏图片和介绍
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    /**
     * Holds the list object it is given, so addData grows the caller's list as well.
     */
    private List<MiniGameInfo> mMiniGameInfoList;
    private Context mContext;
    private OnItemClickListener<MiniGameInfo> mOnItemClickListener;

    public GameAdapter(List<MiniGameInfo> miniGameInfoList) {
        this.mMiniGameInfoList = miniGameInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept from the parent so that onBindViewHolder can pass a context to the image loader.
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MiniGameInfo miniGameInfo = mMiniGameInfoList.get(position);
        // 0：没有占位图和错误图
        PhotoGlideManager.glideLoader(mContext, miniGameInfo.getGamePicUrl(), 0, 0, holder.mPicIv);
        holder.mDescTv.setText(miniGameInfo.getGameDesc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps, with the position captured at bind time.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(miniGameInfo, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows no rows until setData
        // gives it one.
        return mMiniGameInfoList == null ? 0 : mMiniGameInfoList.size();
    }

    /**
     * 替换整个列表
     */
    public void setData(List<MiniGameInfo> miniGameInfoList) {
        this.mMiniGameInfoList = miniGameInfoList;
        notifyDataSetChanged();
    }

    /**
     * 在列表末尾追加一页
     */
    public void addData(List<MiniGameInfo> miniGameInfoList) {
        this.mMiniGameInfoList.addAll(miniGameInfoList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<MiniGameInfo> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.item_game_pic_iv)
        ImageView mPicIv;
        @FindViewById(R.id.item_game_desc_tv)
        TextView mDescTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }
}
