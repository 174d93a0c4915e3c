/*
 * Adapter that feeds a list view of recent conversations. setRecentList swaps in a new list and
 * refreshes the view. getView binds each row: a pinned background, a display name with fallbacks,
 * the draft or latest message with smileys, the time, the unread badge or do-not-disturb icon, and
 * an avatar. Group data, the logged-in IM id and per-user database reads come from singletons on
 * every bind. updateForbidden refreshes the do-not-disturb flag of a single session from the
 * database.
 */
package com.jalverix.guishui.im.ui.recent;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.util.string.StringUtils;
import com.jalverix.guishui.im.DB.entity.GroupEntity;
import com.jalverix.guishui.im.DB.helper.DBHelper;
import com.jalverix.guishui.im.util.TimeFormatter;
import com.jalverix.guishui.im.util.UiHelper;
import com.jalverix.guishui.im.imservice.entity.RecentInfo;
import com.jalverix.guishui.im.imservice.manager.IMGroupManager;
import com.jalverix.guishui.im.imservice.manager.IMLoginManager;
import com.jalverix.guishui.im.ui.common.SmileyParser;
import com.jalverix.guishui.mine.db.entity.PeerEntity;
import com.jalverix.guishui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RecentInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * setRecentList replaces this reference instead of copying, so the adapter shows the caller's
	 * list object.
	 */
	private List<RecentInfo> recentList = new ArrayList<>();
	private Context context;

	public RecentInfoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return recentList.size();
	}

	@Override
	public Object getItem(int i) {
		return getRecentInfo(i);
	}

	public RecentInfo getRecentInfo(int position) {
        // An out-of-range position returns null instead of throwing. getView does not use this
        // check and indexes the list directly.
        return position < recentList.size() && position >= 0 ? this.recentList.get(position) : null;
	}

	public void updateForbidden(PeerEntity entity) {
		String sessionKey = entity.getSessionKey();

		// Only the first entry with a matching session key is updated. If none matches, nothing
		// changes and no refresh is triggered.
		for (RecentInfo recentInfo : recentList) {
			if (recentInfo.getSessionKey().equals(sessionKey)) {
				IMLoginManager login = IMLoginManager.instance();
				DBHelper dbHelper = DBHelper.getInstance(context, login.getIMId());

				// The flag is read from the database of the currently logged-in IM id, not from
				// the passed entity.
				boolean isFor = dbHelper.checkFlag(sessionKey, DBHelper.DBFlagType.NOTIFICATION);
				recentInfo.setForbidden(isFor);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when the list is reordered or replaced.
		return position;
	}

	public static class ViewHolder {
		//头像
		public CircleImageView avatar;
		//消息体
		public TextView content;
		//时间
		public TextView time;
		//用户或者群名称
		public TextView name;
		//消息未读数
        public TextView unreadText;
		public ImageView disturbImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentInfo recentInfo = this.recentList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_list,parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar = convertView.findViewById(R.id.message_list_avatar_id);
			viewHolder.name = convertView.findViewById(R.id.message_list_name_id);
			viewHolder.content = convertView.findViewById(R.id.message_list_content_id);
			viewHolder.time = convertView.findViewById(R.id.message_list_time_id);
			viewHolder.unreadText = convertView.findViewById(R.id.message_list_unread_text);
			viewHolder.disturbImg = convertView.findViewById(R.id.message_list_disturb_img);

			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/**名称显示 (群名称需要处理)*/
		if(recentInfo.isTop()) {
            // Both branches set a color because a recycled row would otherwise keep the previous
            // row's background.
            convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		} else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

		// The placeholder name "default_group_name" is replaced with the group members' names.
		if("default_group_name".equals(recentInfo.getName())){
			viewHolder.name.setText(IMGroupManager.instance().getGroupMembersName(recentInfo.getImId()));
		}else{
			viewHolder.name.setText(recentInfo.getName());
		}
		// This runs after both branches, so an empty member-name string also falls back to the
		// fixed group label.
		if(StringUtils.isEmpty(viewHolder.name.getText().toString().trim())){
			viewHolder.name.setText("群聊");
		}
		/**群组有可能已经不是这个群组的成员了*/
		GroupEntity groupInfo = IMGroupManager.instance().findGroup(recentInfo.getImId());
		// A group that no longer lists the current user gets its already resolved name wrapped by
		// the group_which_chat_out format string.
		if (groupInfo != null && !groupInfo.getMembers().contains(IMLoginManager.instance().getIMId())) {
            viewHolder.name.setText(String.format(this.context.getResources().getString(R.string.group_which_chat_out), viewHolder.name.getText().toString()));
		}

		//添加草稿的区别
        DBHelper dbHelper = DBHelper.getInstance(this.context, IMLoginManager.instance().getIMId());
        // A non-empty draft takes precedence over the latest message. setText puts down the orange
        // label first, and append adds the draft text after it.
        String draftText = dbHelper.getDraft(recentInfo.getSessionKey());
        if(StringUtils.isEmpty(draftText)) {
            viewHolder.content.setText(SmileyParser.getInstance(this.context).addSmileySpans(recentInfo.getLatestMsgData()));
        } else {
            viewHolder.content.setText(Html.fromHtml("<font color='#FE8604'>[草稿] </font>"));
            viewHolder.content.append(SmileyParser.getInstance(this.context).addSmileySpans(draftText));
        }

		viewHolder.time.setText(TimeFormatter.formatMessageTime(recentInfo.getUpdateTime()));
		updateUnreadView(viewHolder, recentInfo);
		// Type 1 always starts from the default head image. It loads the first avatar URL only
		// when the list is non-empty and that entry is non-empty. Type 2 uses the group default
		// image.
		if(recentInfo.getSessionType() == 1){
			viewHolder.avatar.setImageResource(R.mipmap.default_head);
			if(recentInfo.getAvatar() != null && recentInfo.getAvatar().size() > 0){
				if(StringUtils.isEmpty(recentInfo.getAvatar().get(0))){
					viewHolder.avatar.setImageResource(R.mipmap.default_head);
				} else {
                    UiHelper.displayImage(recentInfo.getAvatar().get(0), viewHolder.avatar, R.mipmap.default_head);
				}
			}
		} else if(recentInfo.getSessionType() == 2){
			viewHolder.avatar.setImageResource(R.mipmap.group_default_avatar);
		}

		// This runs last, so for session key "1_15" it overrides the name and avatar set above.
		switch (recentInfo.getSessionKey()){
			case "1_15":
				viewHolder.avatar.setImageResource(R.mipmap.message_oa);
				viewHolder.name.setText("代开通知");
				break;
		}
		return convertView;
	}

	//显示未读消息
    private void updateUnreadView(ViewHolder viewHolder, RecentInfo recentInfo) {
		// Each branch sets both views' visibility because the row may be recycled. Four outcomes:
		// 120 unread, not muted shows "99+"; 5 unread, muted shows the disturb_unread icon with no
		// count; 0 unread, muted shows the disturb icon; 0 unread, not muted hides both.
		int unReadCount = recentInfo.getUnReadCnt();
		if (unReadCount > 0) {
			if (recentInfo.isForbidden()) { //免打扰的情况
				viewHolder.unreadText.setVisibility(View.GONE);
				viewHolder.disturbImg.setVisibility(View.VISIBLE);
				viewHolder.disturbImg.setImageResource(R.mipmap.disturb_unread);
			} else {
				viewHolder.disturbImg.setVisibility(View.GONE);
				viewHolder.unreadText.setVisibility(View.VISIBLE);
				String unreadLabel = String.valueOf(unReadCount);
				if(unReadCount > 99) {
					unreadLabel = "99+";
				}
				viewHolder.unreadText.setText(unreadLabel);
			}
		} else { //没有未读消息
			if(recentInfo.isForbidden()) {
				viewHolder.unreadText.setVisibility(View.GONE);
				viewHolder.disturbImg.setVisibility(View.VISIBLE);
				viewHolder.disturbImg.setImageResource(R.mipmap.disturb);
			} else {
				viewHolder.disturbImg.setVisibility(View.GONE);
				viewHolder.unreadText.setVisibility(View.GONE);
			}
		}
	}

    public void setRecentList(List<RecentInfo> recentSessionList) {
        // notifyDataSetChanged makes the list view call getCount and getView again against the new
        // list.
        this.recentList = recentSessionList;
        notifyDataSetChanged();
    }
}
