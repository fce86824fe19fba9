/*
 * Binds one row per recent conversation, showing avatar, name, a content preview, a formatted send
 * time and an unread badge. The context used for image loading is captured when a holder is
 * created. changeData keeps the list ordered by latest activity: each incoming LastMessage is
 * moved or inserted at index 0. Its unread count is raised unless its user is the one currently
 * being chatted with.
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
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.WeChatTimeUtils;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.List;

public class LastMessageAdapter extends RecyclerView.Adapter<LastMessageAdapter.ViewHolder> {

	private List<LastMessage> lastMessages;
	private Context context;
	private OnItemClickListener<LastMessage> onItemClickListener;

	public LastMessageAdapter(List<LastMessage> lastMessages) {
		this.lastMessages = lastMessages;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		this.context = parent.getContext();
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_last_message, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final LastMessage lastMessage = lastMessages.get(position);
		
		if(lastMessage.getUserId() == 1001) {/**是否为官方通知消息类型*/
			 holder.avatarIv.setImageResource(R.drawable.ic_office_avatar);
			 holder.nameTv.setText("皮皮虾");
		}else {
			PhotoGlideManager.glideLoader(context, lastMessage.getAvatar(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, holder.avatarIv, 0);
			// Falls back to a placeholder name when the nickname is empty.
			if(lastMessage.getNickname().isEmpty() ){
				holder.nameTv.setText(R.string.friend_have_no_name);
			}else {
				holder.nameTv.setText(lastMessage.getNickname());
			}
		}

		// Content containing these markers is shown as a fixed label instead of raw text; the
		// mini_game check wins when both markers appear.
		if (lastMessage.getContent().contains("mini_game")) {
			holder.contentTv.setText("小游戏");
		} else if (lastMessage.getContent().contains("file_api")) {
			holder.contentTv.setText("图片");
		} else {
			holder.contentTv.setText(lastMessage.getContent());
		}
		// sendDt must parse as a long, or Long.parseLong throws NumberFormatException while the
		// row binds.
		holder.timeTv.setText(WeChatTimeUtils.getNewChatTime(Long.parseLong(lastMessage.getSendDt())));

		if (lastMessage.getUnreadNum() > 0) {
			holder.numTv.setText("" + lastMessage.getUnreadNum());
			holder.numTv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout when there is
			// nothing unread.
			holder.numTv.setVisibility(View.INVISIBLE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// getAdapterPosition gives the row's current position, since changeData moves
					// rows after they are bound.
					onItemClickListener.onItemClick(lastMessage, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return lastMessages == null ? 0 : lastMessages.size();
	}

	public void setOnItemClickListener(OnItemClickListener<LastMessage> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 更新消息列表单条消息
	 * @param lastMessage
	 * @param chatingUserId
	 */
	public void changeData(LastMessage lastMessage, int chatingUserId) {
		if (lastMessages != null) {
			// Matching uses List.indexOf, so finding the existing conversation depends on
			// LastMessage.equals.
			if (lastMessages.indexOf(lastMessage) >= 0) {
				int removePosition = lastMessages.indexOf(lastMessage);
				if (chatingUserId != lastMessage.getUserId()) {
					// The new count comes from the stored entry: an entry at index 3 with 2 unread
					// is replaced by a message with 3 unread at index 0. When the user is the open
					// chat, the incoming object keeps its own count.
					lastMessage.setUnreadNum(lastMessages.get(removePosition).getUnreadNum() + 1);
				}
				// Separate remove and insert notifications let RecyclerView animate the move to
				// the top.
				lastMessages.remove(removePosition);
				notifyItemRemoved(removePosition);

				lastMessages.add(0, lastMessage);
				notifyItemInserted(0);
			} else {
				if (chatingUserId != lastMessage.getUserId()) {
					lastMessage.setUnreadNum(1);
				}
				lastMessages.add(0, lastMessage);
				notifyItemInserted(0);
			}

		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		@FindViewById(R.id.item_last_message_avatar_iv) ImageView avatarIv;
		@FindViewById(R.id.item_last_message_name_tv) TextView nameTv;
		@FindViewById(R.id.item_last_message_time_tv) TextView timeTv;
		@FindViewById(R.id.item_last_message_num_tv) TextView numTv;
		@FindViewById(R.id.item_last_message_content_tv) TextView contentTv;

		public ViewHolder(View itemView) {
			super(itemView);
			ViewInjecter.inject(this, itemView);
		}
	}
}
