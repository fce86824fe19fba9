/*
 * Binds a list of FriendsInfo entries to rows of items_activity_new_friend_adapter, each showing
 * an avatar, a nickname and refuse and accept buttons. A caller builds it with a list, registers
 * up to three callbacks through the setters, and can swap the data with setData, which redraws
 * every row. Each bind loads the avatar through PhotoGlideManager and attaches click handlers that
 * pass the row position to whichever callbacks are set. getItem lets a callback turn that position
 * back into its FriendsInfo.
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
import com.dravibex.pipihappy.core.entity.friend.FriendsInfo;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.List;

public class NewFriendRecyclerAdapter extends RecyclerView.Adapter<NewFriendRecyclerAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private OnClickListenerRefused mClickListenerRefused;
    private OnClickListenerAccept mClickListenerAccept;
    /**
     * Held as given; getItemCount treats null as zero rows, while onBindViewHolder and getItem
     * index it directly.
     */
    private List<FriendsInfo> mFriendsInfoList;
    /**
     * Starts as the constructor's context and is replaced by the parent's context in each
     * onCreateViewHolder; onBindViewHolder hands it to the image loader.
     */
    private Context mContext;

    public void setItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setClickListenerRefused(OnClickListenerRefused onClickListener){
        this.mClickListenerRefused = onClickListener;
    }

    public void setClickListenerAccept(OnClickListenerAccept onClickListener){
        this.mClickListenerAccept = onClickListener;
    }

    public NewFriendRecyclerAdapter(Context context, List<FriendsInfo> list){
        this.mFriendsInfoList = list;
        this.mContext = context;
    }

    @Override
    public NewFriendRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView always creates a holder before binding it, so mContext holds the parent's
        // context by the time onBindViewHolder runs.
        mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.items_activity_new_friend_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(NewFriendRecyclerAdapter.ViewHolder holder, final int position) {
        FriendsInfo friendsInfo = mFriendsInfoList.get(position);

        // The default avatar drawable is passed in both drawable slots.
        PhotoGlideManager.glideLoader(mContext, friendsInfo.getFriendAvatar(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar ,holder.mAvatarIv, 0);

        // An empty nickname falls back to the friend_have_no_name string resource.
        if (!friendsInfo.getFriendNickname().isEmpty()) {
            holder.mNickNameTv.setText(friendsInfo.getFriendNickname());
        }else{
            holder.mNickNameTv.setText(R.string.friend_have_no_name);
        }

        // Each handler is attached only if its callback exists at bind time, so a callback set
        // later reaches only rows bound after that. The position is captured as of this bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }

        if (mClickListenerRefused != null){
            holder.mRefuseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refuse and accept both report the clicked view and position; the caller
                    // decides what each does.
                    mClickListenerRefused.OnClick(view, position);
                }
            });
        }

        if (mClickListenerAccept != null){
            holder.mAcceptTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListenerAccept.OnClick(view, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return mFriendsInfoList == null ? 0:mFriendsInfoList.size();
    }

    /**
     * Replaces the list reference and invalidates all rows, so every visible row rebinds.
     */
    public void setData(List<FriendsInfo> friendsInfoList){
        this.mFriendsInfoList = friendsInfoList;
        notifyDataSetChanged();
    }

    public FriendsInfo getItem(int position){
        return mFriendsInfoList.get(position);
    }

    /**
     * ViewInjecter fills the four annotated fields from the inflated row view using the ids in
     * their annotations.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_activity_new_friend_adapter_avatar_iv)
        ImageView mAvatarIv;
        @FindViewById(R.id.items_activity_new_friend_adapter_nickname_tv)
        TextView mNickNameTv;
        @FindViewById(R.id.items_activity_new_friend_adapter_refuse_tv)
        TextView mRefuseTv;
        @FindViewById(R.id.items_activity_new_friend_adapter_accept_tv)
        TextView mAcceptTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }

    /**
     * Receives the clicked refuse view and the position captured at bind time.
     */
    public interface OnClickListenerRefused {
        void OnClick(View view, int position);
    }

    /**
     * Receives the clicked accept view and the position captured at bind time.
     */
    public interface OnClickListenerAccept {
        void OnClick(View view, int position);
    }
}
