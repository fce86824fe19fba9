/*
 * Renders a friend list as one header row, one row per LocalFriendInfo and one footer row, so a
 * friend at adapter position p sits at list index p − HEAD_COUNT. The header shows a badge with
 * the count set through setNewFriendNum. Friend rows show nickname, avatar and a letter tag on the
 * first friend of each letter group. The footer shows the friend total. Both setData and
 * setNewFriendNum replace state and call notifyDataSetChanged, so the whole list rebinds. If the
 * list is not grouped by letter, the later rows of a letter that reappears get no tag.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.entity.friend.LocalFriendInfo;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.List;

public class FriendsListRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied: the constructor and setData assign it directly. getItemCount
     * treats null as an empty adapter with no header or footer.
     */
    private List<LocalFriendInfo> mLocalFriendInfoList;
    private Context mContext;
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int HEAD_COUNT = 1;
    private static final int FOOT_COUNT = 1;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Count shown in the header badge; zero or a negative value hides the badge.
     */
    private int mNewfriendNum = 0;

    public FriendsListRecyclerAdapter(Context context, List<LocalFriendInfo> friendsInfoList) {
        mLocalFriendInfoList = friendsInfoList;
        mContext = context;
    }

    /**
     * Must be set before rows are bound. onBindViewHolder attaches a click handler only when a
     * listener is present, and rows bound earlier get none until they are rebound.
     */
    public void setClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public int getContentSize() {
        return mLocalFriendInfoList.size();
    }

    public boolean isHead(int position) {
        return position == 0;
    }

    /**
     * The footer is always the last row; with an empty list it is at position 1, right after the
     * header.
     */
    public boolean isFoot(int position) {
        return position == getContentSize() + HEAD_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int contentSize = getContentSize();
        // The footer sits at contentSize + HEAD_COUNT, the last row. With 3 friends, the rows are
        // 0 = header, 1–3 = friends, 4 = footer.
        return position == 0 ? TYPE_HEAD : (position == (contentSize + HEAD_COUNT) ? TYPE_FOOTER : TYPE_CONTENT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Replaces the constructor's context with the parent's, and the image loads in
        // onBindViewHolder then use it.
        mContext = parent.getContext();
        if (viewType == TYPE_HEAD) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.items_fragment_friends_list_adapter_header, parent, false);
            holder = new HeadHolder(itemView);
        } else if (viewType == TYPE_CONTENT) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.items_fragment_friends_list_adapter_content, parent, false);
            holder = new ContentHolder(itemView);
        } else {
            // Any view type other than head or content, not only TYPE_FOOTER, gets a footer
            // holder.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.items_fragment_friends_list_adapter_footer, parent, false);
            holder = new FootHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeadHolder) {
            final HeadHolder headHolder = (HeadHolder) holder;
            if (mNewfriendNum > 0) {
                // Concatenated with an empty string so setText gets a CharSequence and not an int
                // resource id.
                headHolder.mMsgTv.setText(mNewfriendNum + "");
                headHolder.mMsgTv.setVisibility(View.VISIBLE);
            } else {
                headHolder.mMsgTv.setVisibility(View.GONE);
            }
            if (mOnItemClickListener != null) {
                headHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header reports position 0. Friend rows report their adapter
                        // position, which includes the header, so a listener must subtract
                        // HEAD_COUNT to index the list.
                        mOnItemClickListener.onItemClick(headHolder.itemView, position);
                    }
                });
            }
        } else if (holder instanceof ContentHolder) {
            final ContentHolder contentHolder = (ContentHolder) holder;
            // Shifts by the header: adapter position 1 reads list index 0.
            LocalFriendInfo localFriendInfo = mLocalFriendInfoList.get(position - HEAD_COUNT);
            Logger.log(0, "本地好友" + localFriendInfo.toString());
            if (!localFriendInfo.getNickname().isEmpty()) {
                contentHolder.mNicknameTv.setText(localFriendInfo.getNickname());
            } else {
                contentHolder.mNicknameTv.setText(R.string.no_have_nickname);
            }

            PhotoGlideManager.glideLoader(mContext, localFriendInfo.getAvatar(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, contentHolder.mHeadIv, 0);
            // Tags the row only when it is the first list index whose upper-cased nickname letter
            // matches this row's. With letters A, A, B, the rows at index 0 and 2 show tags A and
            // B, and index 1 shows the divider line instead.
            int section = getSectionForPosition(position - HEAD_COUNT);
            if (position - HEAD_COUNT == getPositionForSection(section)) {
                contentHolder.mTagTv.setVisibility(View.VISIBLE);
                contentHolder.mTagTv.setText(localFriendInfo.getNicknameLetter());
                contentHolder.mLine.setVisibility(View.GONE);
            } else {
                contentHolder.mTagTv.setVisibility(View.GONE);
                contentHolder.mLine.setVisibility(View.VISIBLE);
            }
            if (mOnItemClickListener != null) {
                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(contentHolder.itemView, position);
                    }
                });
            }
        } else {
            FootHolder footHolder = (FootHolder) holder;
            // An empty list still has a footer, which shows the no-friends string instead of a
            // count of zero.
            if (mLocalFriendInfoList.size() == 0) {
                footHolder.mFriendsTotalTv.setText(R.string.you_have_no_friends);
            } else {
                // For example, 3 friends show "3个好友".
                footHolder.mFriendsTotalTv.setText(mLocalFriendInfoList.size() + "个好友");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one header and one footer to the friend count: 3 friends give 5 rows, and an empty
        // list gives 2.
        return mLocalFriendInfoList == null ? 0 : mLocalFriendInfoList.size() + HEAD_COUNT + FOOT_COUNT;
    }

    public void setData(List<LocalFriendInfo> localFriendInfoList) {
        mLocalFriendInfoList = localFriendInfoList;
        notifyDataSetChanged();
    }

    public void setNewFriendNum(int friendNum) {
        mNewfriendNum = friendNum;
        notifyDataSetChanged();
    }


    /**
     * Indexes the list directly, so callers pass a list index, not an adapter position.
     */
    public LocalFriendInfo getContentItem(int position) {
        return mLocalFriendInfoList.get(position);
    }

    /**
     * Takes a list index and returns the first character of the upper-cased nickname letter as an
     * int char code. An empty letter string makes charAt throw StringIndexOutOfBoundsException.
     */
    public int getSectionForPosition(int position) {
        return mLocalFriendInfoList.get(position).getNicknameLetter().toUpperCase().charAt(0);
    }

    public int getPositionForSection(int section) {
        // A linear scan, so each friend-row bind can cost one pass over the list. Returns -1 when
        // no friend has that letter.
        for (int i = 0; i < getContentSize(); i++) {
            String sortStr = mLocalFriendInfoList.get(i).getNicknameLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 数据部分
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_fragment_friends_list_adapter_content_head_iv)
        ImageView mHeadIv;
        @FindViewById(R.id.items_fragment_friends_list_adapter_content_nickname_tv)
        TextView mNicknameTv;
        @FindViewById(R.id.items_fragment_friends_list_adapter_content_tag_tv)
        TextView mTagTv;
        @FindViewById(R.id.items_fragment_friends_list_adapter_content_line)
        View mLine;


        public ContentHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }

    /**
     * 头部布局
     */
    public class HeadHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_fragment_friends_list_adapter_header_msg_tv)
        TextView mMsgTv;

        public HeadHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }

    /**
     * 尾部布局
     */
    private class FootHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.items_fragment_friends_list_adapter_footer_friends_total_tv)
        TextView mFriendsTotalTv;

        public FootHolder(View itemView) {
            super(itemView);
            ViewInjecter.inject(this, itemView);
        }
    }
}
