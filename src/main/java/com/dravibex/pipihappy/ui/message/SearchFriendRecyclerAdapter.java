/*
 * Binds SearchUserInfo results to rows of items_activity_search_friend_adapter, each showing an
 * avatar and a nickname. Avatars load through PhotoGlideManager with the default avatar drawable
 * passed in both drawable slots. An optional item click callback receives the row position, which
 * getItem turns back into the SearchUserInfo. setData swaps the list and redraws every row.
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
import com.dravibex.pipihappy.core.entity.friend.SearchUserInfo;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.List;

public class SearchFriendRecyclerAdapter extends RecyclerView.Adapter<SearchFriendRecyclerAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<SearchUserInfo> mSearchUserInfoList;
    /**
     * Starts as the constructor's context and is replaced by the parent's context in
     * onCreateViewHolder before any bind uses it.
     */
    private Context mContext;

    public void setItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public SearchFriendRecyclerAdapter(Context context, List<SearchUserInfo> list){
        this.mSearchUserInfoList = list;
        this.mContext = context;
    }

    @Override
    public SearchFriendRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.items_activity_search_friend_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchFriendRecyclerAdapter.ViewHolder holder, final int position) {
        SearchUserInfo searchUserInfo = mSearchUserInfoList.get(position);

        PhotoGlideManager.glideLoader(mContext, searchUserInfo.getAvatar(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar ,holder.mAvatarIv, 0);

        // The nickname is shown exactly as returned, with no fallback text for an empty value.
        holder.mNickNameTv.setText(searchUserInfo.getNickname());

        // Attached only if the callback exists at bind time, so setting it later affects only rows
        // bound afterwards; the position is captured as of this bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return mSearchUserInfoList == null ? 0:mSearchUserInfoList.size();
    }

    /**
     * Replaces the list reference and invalidates all rows so every visible row rebinds.
     */
    public void setData(List<SearchUserInfo> searchUserInfoList){
        this.mSearchUserInfoList = searchUserInfoList;
        notifyDataSetChanged();
    }

    /**
     * Indexes the current list directly, so the position must be below getItemCount and the list
     * must be non-null.
     */
    public SearchUserInfo getItem(int position){
        return mSearchUserInfoList.get(position);
    }

    /**
     * ViewInjecter fills the two annotated fields from the inflated row view using the ids in
     * their annotations.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_activity_search_friend_adapter_avatar_iv)
        ImageView mAvatarIv;
        @FindViewById(R.id.items_activity_search_friend_adapter_nickname_tv)
        TextView mNickNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }
}
