/*
 * Binds a chat message list to a RecyclerView, choosing a received-row or sent-row layout from
 * each message's type code (7010 or 7011). onBindViewHolder passes each item to one of two layout
 * methods. Each sets the avatar and a time label worked out from the message and the one before
 * it, then shows one of three content panels (mini-game card, picture or text) chosen by content
 * type. The label logic runs through showTime, getTime and getDay, which turn epoch-millisecond
 * strings into "yyyy-MM-dd HH:mm:ss" text and compare them with the previous message and the
 * device clock. The list given to the constructor is the same list that add and addMsgs append to.
 */
package com.dravibex.pipihappy.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.ui.BrowserActivity;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;
import com.dravibex.pipihappy.view.UserAvatarDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Message-type codes that also serve as RecyclerView view types: getItemViewType returns
     * getMsgType() unchanged, so each message's msgType must be one of these for
     * onCreateViewHolder to build a matching holder.
     */
    public final static int FROM_EMOTION_USER_MSG = 7010;
    public final static int TO_EMOTION_USER_MSG = 7011;

    /**
     * The constructor keeps the caller's reference rather than a copy, so add and addMsgs change
     * the caller's list too, and any direct change the caller makes needs a matching notify call
     * on this adapter.
     */
    private List<FriendMsgInfo> msgInfoList;
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that created the adapter.
     */
    public Handler handler;

    /**
     * Overwritten on every bind. The layout methods take the item as a final parameter instead, so
     * each click listener captures its own row's message rather than whichever item was bound most
     * recently.
     */
    private FriendMsgInfo msgInfo;

    /**
     * Avatar URLs for the current user and the other party; when null or empty, rows fall back to
     * the default avatar drawable. Setting one changes only rows bound after the call.
     */
    private String mMeAvatar, mOtherAvatar;

    public ChatRecyclerAdapter(Context context, List<FriendMsgInfo> msgInfoList) {
        this.context = context;
        this.msgInfoList = msgInfoList;
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);

        handler = new Handler();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflater;
        switch (viewType) {
            case FROM_EMOTION_USER_MSG:
                inflater = LayoutInflater.from(parent.getContext());
                // attachToRoot is false because RecyclerView attaches item views itself; passing
                // the parent still lets the row's layout params come from it.
                view = inflater.inflate(R.layout.layout_msgfrom_list_item, parent, false);
                holder = new FromUserMsgViewHolder(view);
                break;
            case TO_EMOTION_USER_MSG:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.layout_msgto_list_item, parent, false);
                holder = new ToUserMsgViewHolder(view);
                break;
        }
        return holder;
    }

    public void setMeAvatar(String mMeAvatar) {
        this.mMeAvatar = mMeAvatar;
    }

    public void setOtherAvatar(String mOtherAvatar) {
        this.mOtherAvatar = mOtherAvatar;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        msgInfo = msgInfoList.get(position);
        int itemViewType = getItemViewType(position);
        // The view type comes from the same msgType that is checked inside each case, so the
        // holder cast below always matches the holder class onCreateViewHolder built for this
        // type.
        switch (itemViewType) {
            case FROM_EMOTION_USER_MSG:
                if (msgInfo.getMsgType() == FROM_EMOTION_USER_MSG) {
                    fromEmotionMsgUserLayout((FromUserMsgViewHolder) holder, msgInfo, position);
                }
                break;
            case TO_EMOTION_USER_MSG:
                if (msgInfo.getMsgType() == TO_EMOTION_USER_MSG) {
                    toEmotionMsgUserLayout((ToUserMsgViewHolder) holder, msgInfo, position);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return msgInfoList.get(position).getMsgType();
    }

    @Override
    public int getItemCount() {
        return msgInfoList.size();
    }

    /**
     * 对方发的表情布局
     */
    private void fromEmotionMsgUserLayout(FromUserMsgViewHolder holder, final FriendMsgInfo msgInfo, int position) {

        // Every branch below sets the visibility of each panel it uses, because recycled holders
        // would otherwise keep the panels of the message they showed before.
        holder.mEmotionContainerLl.setVisibility(View.VISIBLE);
        holder.mContainerLl.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOtherAvatar)) {
            // A non-empty URL loads through PhotoGlideManager, passing the default avatar drawable
            // for both resource arguments; an empty or null URL sets that drawable directly.
            PhotoGlideManager.glideLoader(AppApplication.getInstance(), mOtherAvatar, R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, holder.mEmotionAvatarIv, 0);
        } else {
            holder.mEmotionAvatarIv.setImageResource(R.drawable.ic_user_default_avatar);
        }

        // Row 0 has no predecessor, so it passes null and always shows a label; any other row
        // compares with the message just above it, for example row 4 with row 3.
        if (position == 0) {
            showTime(holder.chatTime, msgInfoList.get(0).getSendDt(), null, position);
        } else {
            showTime(holder.chatTime, msgInfoList.get(position).getSendDt(), msgInfoList.get(position - 1).getSendDt(), position);
        }

        holder.mEmotionAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the sendId of the final msgInfo parameter, so the profile opened is the one
                // for the message bound to this row when the listener was set.
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user_id", msgInfo.getSendId());
                context.startActivity(intent);
            }
        });

        // Content type 4 is a mini-game card, 3 is a picture, and every other value falls through
        // to text; type 5 also shows the ask icon below.
        if (msgInfo.getContentType() == 4) {

            holder.mContentLl.setVisibility(View.GONE);
            holder.mGameLl.setVisibility(View.VISIBLE);
            holder.mChatPicIv.setVisibility(View.GONE);

            // Game ids 1 to 5 each choose an icon; any other id sets no image here.
            switch (msgInfo.getGameId()) {
                case 1:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_gobang);
                    break;
                case 2:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_eat_chicken);
                    break;
                case 3:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_animal_chess);
                    break;
                case 4:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_wukong);
                    break;
                case 5:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_link_game);
                    break;

            }

            holder.mGameLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    // Received game links get "&gameType=pipiShrimp" appended, so their content is
                    // expected to already carry a query string. The sent-side card opens its
                    // content unchanged.
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL, msgInfo.getContent() + "&gameType=pipiShrimp");
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, true);
                    context.startActivity(intent);

                }
            });

        } else if (msgInfo.getContentType() == 3) {

            holder.mContentLl.setVisibility(View.GONE);
            holder.mGameLl.setVisibility(View.GONE);
            holder.mChatPicIv.setVisibility(View.VISIBLE);

            // For pictures, the message content itself is the image URL.
            PhotoGlideManager.glideLoader(context, msgInfo.getContent(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, holder.mChatPicIv, 1);

            holder.mChatPicIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to AppCompatActivity and the dialog show are inside the try, so a
                    // context of another type, or a failed show, just results in no dialog instead
                    // of an exception escaping the click.
                    try {
                        UserAvatarDialog.getInstance(msgInfo.getContent(), false).show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                    } catch (Exception e) {
                    }
                }
            });

        } else {

            holder.mContentLl.setVisibility(View.VISIBLE);
            holder.mGameLl.setVisibility(View.GONE);
            holder.mChatPicIv.setVisibility(View.GONE);

            // Text is the fallback for every content type other than 3 and 4, including 5.
            holder.mEmotionContent.setText(msgInfo.getContent());
        }

        // Evaluated after the chain, so a type-5 message shows its text (from the else branch)
        // with the ask icon beside it.
        holder.mEmotionAskIv.setVisibility(msgInfo.getContentType() == 5 ? View.VISIBLE : View.GONE);

    }

    /**
     * 我发的表情布局
     */
    private void toEmotionMsgUserLayout(ToUserMsgViewHolder holder, final FriendMsgInfo msgInfo, int position) {

        // Mirrors the received-row method step for step; only the avatar source (mMeAvatar) and
        // the game link differ.
        holder.mEmotionContainerLl.setVisibility(View.VISIBLE);
        holder.mContainerLl.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mMeAvatar)) {
            PhotoGlideManager.glideLoader(AppApplication.getInstance(), mMeAvatar, R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, holder.mEmotionAvatarIv, 0);
        } else {
            holder.mEmotionAvatarIv.setImageResource(R.drawable.ic_user_default_avatar);
        }

        if (position == 0) {
            showTime(holder.chatTime, msgInfoList.get(0).getSendDt(), null, position);
        } else {
            showTime(holder.chatTime, msgInfoList.get(position).getSendDt(), msgInfoList.get(position - 1).getSendDt(), position);
        }

        holder.mEmotionAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user_id", msgInfo.getSendId());
                context.startActivity(intent);
            }
        });

        // Same content-type mapping as on the received side: 4 game, 3 picture, everything else
        // text.
        if (msgInfo.getContentType() == 4) {

            holder.mContentLl.setVisibility(View.GONE);
            holder.mGameLl.setVisibility(View.VISIBLE);
            holder.mChatPicIv.setVisibility(View.GONE);

            switch (msgInfo.getGameId()) {
                case 1:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_gobang);
                    break;
                case 2:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_eat_chicken);
                    break;
                case 3:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_animal_chess);
                    break;
                case 4:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_wukong);
                    break;
                case 5:
                    holder.mGameIv.setImageResource(R.drawable.ic_mini_game_link_game);
                    break;

            }

            holder.mGameLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    // Sent game links are opened exactly as stored, with no gameType parameter
                    // appended.
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL, msgInfo.getContent());
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, true);
                    context.startActivity(intent);

                }
            });

        } else if (msgInfo.getContentType() == 3) {

            holder.mContentLl.setVisibility(View.GONE);
            holder.mGameLl.setVisibility(View.GONE);
            holder.mChatPicIv.setVisibility(View.VISIBLE);

            PhotoGlideManager.glideLoader(context, msgInfo.getContent(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, holder.mChatPicIv, 1);

            holder.mChatPicIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserAvatarDialog.getInstance(msgInfo.getContent(), false).show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                    } catch (Exception e) {
                    }
                }
            });

        } else {

            holder.mContentLl.setVisibility(View.VISIBLE);
            holder.mGameLl.setVisibility(View.GONE);
            holder.mChatPicIv.setVisibility(View.GONE);

            holder.mEmotionContent.setText(msgInfo.getContent());
        }

        // The ask icon is tied to content type 5 on the sent side too.
        holder.mEmotionAskIv.setVisibility(msgInfo.getContentType() == 5 ? View.VISIBLE : View.GONE);

    }

    public void add(FriendMsgInfo item) {
        msgInfoList.add(item);
        // The new item is at the last index, for example index 2 once the list holds 3 items. Only
        // that row is bound, which is enough because a row's time label depends only on the row
        // before it.
        notifyItemInserted(msgInfoList.size() - 1);
    }

    public void addMsgs(List<FriendMsgInfo> msgList) {
        // Appends the whole batch, then rebinds every row instead of notifying an inserted range.
        msgInfoList.addAll(msgList);
        notifyDataSetChanged();
    }

    /**
     * 显示时间
     */
    private void showTime(TextView tv, String sendTime, String lastTime, int position) {

        // sendTime and lastTime must hold decimal milliseconds since the epoch, since
        // Long.parseLong throws NumberFormatException otherwise. Formatting uses the device's
        // default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timestamp = sDateFormat.format(Long.parseLong(sendTime));
        // Later rows show the label only when getTime returns non-null, that is, when at least a
        // minute separates them from the previous message.
        if (position != 0) {
            String lastTimestamp = sDateFormat.format(Long.parseLong(lastTime));
            String showTime = getTime(timestamp, lastTimestamp);
            if (showTime != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(showTime);
            } else {
                tv.setVisibility(View.GONE);
            }

        } else {
            // With a null previous time, getTime takes its substring branch, so a valid timestamp
            // on row 0 always yields text.
            String showTime = getTime(timestamp, null);
            tv.setVisibility(View.VISIBLE);
            tv.setText(showTime);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(String sendTime, String lastTime) {
        String show_time = null;

        if (lastTime != null) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date sendDate = df.parse(sendTime);
                Date lastDate = df.parse(lastTime);
                // Both strings are formatted to whole seconds before parsing, so the difference is
                // a whole number of seconds in milliseconds.
                long diffMillis = sendDate.getTime() - lastDate.getTime();
                long day = diffMillis / (24 * 60 * 60 * 1000);
                long hour = (diffMillis / (60 * 60 * 1000) - day * 24);
                // Example: sent 10:05:30 after 10:04:10 gives diffMillis 80000, so day 0, hour 0
                // and min 1, and a label is shown. With the previous message at 10:04:40,
                // diffMillis is 50000, min is 0, and the result stays null.
                long min = ((diffMillis / (60 * 1000)) - day * 24 * 60 - hour * 60);

                // For non-negative gaps this test equals diffMillis >= 60000. A send time earlier
                // than the previous one gives no label, as does a parse failure caught below.
                if (day > 0 || hour > 0 || min >= 1) {
                    // Index 11 skips "yyyy-MM-dd " and keeps "HH:mm:ss".
                    show_time = sendTime.substring(11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            show_time = sendTime.substring(11);
        }

        // getDay runs even when no label will be shown; its prefix is added only to a non-null
        // label.
        String dayText = getDay(sendTime);

        if (show_time != null && dayText != null)
            show_time = dayText + " " + show_time;

        return show_time;
    }

    // 获取当前时间
    @SuppressLint("SimpleDateFormat")
    public static String returnTime() {
        // Uses the same pattern as the message strings, so getDay can parse both sides with one
        // format and compare their date prefixes as text.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public String getDay(String sendTime) {
        String showDay = null;
        String nowTime = returnTime();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowDate = df.parse(nowTime);
            Date oldDate = df.parse(sendTime);
            // Counts whole 24-hour periods, truncated, so a 30-hour gap gives 1.
            long day = (nowDate.getTime() - oldDate.getTime())
                    / (24 * 60 * 60 * 1000);
            // An earlier calendar day less than 24 hours ago still counts as a day.
            if (day == 0 && !nowTime.startsWith(sendTime.substring(0, 10))) {
                day = 1;
            }
            // For 365 or more days the full "yyyy-MM-dd" is kept. From 1 to 364 days, substring(5,
            // 10) gives "MM-dd". Today, a future send time, or a parse failure leaves null, so
            // getTime shows only the clock time. Example: sent yesterday at 23:50 and read at
            // 00:10, a 20-minute gap becomes day 1 and the label becomes "MM-dd 23:50:00".
            if (day >= 365) {
                showDay = sendTime.substring(0, 10);
            } else if (day >= 1 && day < 365) {
                showDay = sendTime.substring(5, 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return showDay;
    }

    /**
     * Looks up the received-row views by id once, when the holder is created. Its field names
     * match ToUserMsgViewHolder, so both layout methods run the same steps on whichever holder
     * they get.
     */
    class FromUserMsgViewHolder extends RecyclerView.ViewHolder {
        private TextView content, mEmotionContent;
        private LinearLayout mContainerLl, mContentLl, mGameLl, mEmotionContainerLl;
        private ImageView mAvatarIv, mGameIv, mChatPicIv, mEmotionAvatarIv, mEmotionAskIv, mAvatarBgIv;
        private FrameLayout mContainerFl, mRootContainerFl;
        private TextView chatTime;

        public FromUserMsgViewHolder(View view) {
            super(view);
            chatTime = (TextView) view.findViewById(R.id.chat_time_tv);
            content = (TextView) view.findViewById(R.id.chat_receive_msg_tv);
            mContainerLl = (LinearLayout) view.findViewById(R.id.layout_chat_receive_container_ll);
            mRootContainerFl = (FrameLayout) view.findViewById(R.id.layout_chat_receive_root_container_fl);
            mContainerFl = (FrameLayout) view.findViewById(R.id.layout_chat_receive_container_fl);
            mAvatarBgIv = (ImageView) view.findViewById(R.id.layout_chat_receive_bg_iv);
            mAvatarIv = (ImageView) view.findViewById(R.id.layout_chat_receive_avatar_iv);
            mEmotionContainerLl = (LinearLayout) view.findViewById(R.id.emotion_chat_receive_container_ll);
            mEmotionAvatarIv = (ImageView) view.findViewById(R.id.emotion_chat_receive_avatar_iv);
            mContentLl = (LinearLayout) view.findViewById(R.id.emotion_chat_receive_content_ll);
            mEmotionContent = (TextView) view.findViewById(R.id.emotion_chat_receive_content_tv);
            mEmotionAskIv = (ImageView) view.findViewById(R.id.emotion_chat_receive_ask_iv);
            mGameLl = (LinearLayout) view.findViewById(R.id.chat_receive_game_ll);
            mGameIv = (ImageView) view.findViewById(R.id.chat_receive_game_pic_iv);
            mChatPicIv = (ImageView) view.findViewById(R.id.chat_receive_pic_iv);
        }
    }

    /**
     * Resolves the sent-row view ids into the same field names as the received holder, plus a
     * send-failure image view.
     */
    class ToUserMsgViewHolder extends RecyclerView.ViewHolder {
        private TextView content, mEmotionContent;
        private LinearLayout mContainerLl, mContentLl, mGameLl, mEmotionContainerLl;
        private FrameLayout mContainerFl, mRootContainerFl;
        private ImageView mAvatarIv, mGameIv, sendFailImg, mChatPicIv, mEmotionAvatarIv, mEmotionAskIv, mAvatarBgIv;
        private TextView chatTime;

        public ToUserMsgViewHolder(View view) {
            super(view);
            chatTime = (TextView) view.findViewById(R.id.chat_time_tv);
            content = (TextView) view.findViewById(R.id.chat_send_msg_tv);
            sendFailImg = (ImageView) view.findViewById(R.id.chat_send_fail_img_iv);
            mContainerLl = (LinearLayout) view.findViewById(R.id.layout_chat_send_container_ll);
            mRootContainerFl = (FrameLayout) view.findViewById(R.id.layout_chat_send_root_container_fl);
            mContainerFl = (FrameLayout) view.findViewById(R.id.layout_chat_send_container_fl);
            mAvatarIv = (ImageView) view.findViewById(R.id.layout_chat_send_avatar_iv);
            mAvatarBgIv = (ImageView) view.findViewById(R.id.layout_chat_send_bg_iv);
            mEmotionContainerLl = (LinearLayout) view.findViewById(R.id.emotion_chat_send_container_ll);
            mEmotionAvatarIv = (ImageView) view.findViewById(R.id.emotion_chat_send_avatar_iv);
            mEmotionContent = (TextView) view.findViewById(R.id.emotion_chat_send_content_tv);
            mContentLl = (LinearLayout) view.findViewById(R.id.emotion_chat_send_content_ll);
            mEmotionAskIv = (ImageView) view.findViewById(R.id.emotion_chat_send_ask_iv);
            mGameLl = (LinearLayout) view.findViewById(R.id.chat_send_game_ll);
            mGameIv = (ImageView) view.findViewById(R.id.chat_send_game_pic_iv);

            mChatPicIv = (ImageView) view.findViewById(R.id.chat_send_pic_iv);

        }
    }
}
