/*
 * Shows the user's recent chat peers so one can be picked as the new target of a message passed in
 * through the "message_entity" intent extra. onCreate registers with EventBus, loads the peers
 * into recentSessions and filteredSessions, builds the views and an adapter over filteredSessions,
 * and only then attaches the search watcher, because searchEditText is looked up in initViews.
 * Typing rebuilds filteredSessions from recentSessions, and the search and cancel clicks switch
 * the list between search mode and the full list. Confirming a peer in a dialog retargets the same
 * MessageEntity object and sends it through IMMessageManager. When the send ack for that object
 * arrives, the screen returns RESULT_OK with ForwardState 1.
 */
package com.jalverix.guishui.im.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.util.string.StringUtils;
import com.jalverix.guishui.util.CommonAdapter;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.ViewHolder;
import com.jalverix.guishui.im.DB.entity.SessionEntity;
import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.imservice.entity.ImageMessage;
import com.jalverix.guishui.im.imservice.entity.TextMessage;
import com.jalverix.guishui.im.imservice.event.MessageEvent;
import com.jalverix.guishui.im.imservice.manager.IMGroupManager;
import com.jalverix.guishui.im.imservice.manager.IMMessageManager;
import com.jalverix.guishui.im.imservice.manager.IMSessionManager;
import com.jalverix.guishui.mine.db.entity.PeerEntity;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.view.CustomDialog.DialogBuilder;
import com.jalverix.guishui.view.CircleImageView;
import com.jalverix.guishui.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 转发最近联系人
 */
public class ChooseForwardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout searchLayout;
    private LinearLayout searchBar;
    private ClearEditText searchEditText;
    private TextView searchCancelView;
    private RelativeLayout createNewChatView;
    private ListView recentListView;
    private CommonAdapter<PeerEntity> adapter;
    /**
     * Loaded once from the recent session list and not changed afterwards; it is the source for
     * filtering and for restoring the full list on cancel.
     */
    private List<PeerEntity> recentSessions = new ArrayList<>();
    /**
     * The adapter's backing list, so it is cleared and refilled in place and never reassigned;
     * every change must be followed by notifyDataSetChanged.
     */
    private List<PeerEntity> filteredSessions = new ArrayList<>();
    private String keyword = "";
    private LinearLayout noResultLayout;
    private TextView noResultText;
    private TextView recentlyLabel;

    /**
     * The dialog mutates and sends this same object, and onForwardEvent matches acks to it by
     * reference, so it must not be replaced after loading.
     */
    private MessageEntity forwardMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forward_recent);

        // Registered before any message can be sent so the ack is not missed; onDestroy undoes it.
        EventBus.getDefault().register(this);
        getTitleBar();
        loadRecentSessions();
        initViews();
        initSearchWatcher();
    }

    // 元素监听事件
    private void initSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter runs after every edit, including deleting back to an empty field.
                String keyWord = String.valueOf(s);
                filterSessions(keyWord);
            }
        });
    }

    // 会话过滤器
    private void filterSessions(String keyWord) {
        // A peer matches when its main name contains the keyword as a case-sensitive substring, so
        // "ig" matches "Tiger" but "IG" does not; an empty keyword matches no peer and leaves the
        // list empty.
        keyword = keyWord;
        filteredSessions.clear();
        // With no recent sessions it returns right after clearing, before the no-result view or
        // the adapter are touched.
        if (recentSessions.size() == 0) {
            return;
        }
        for (PeerEntity peer : recentSessions) {
            if (peer.getMainName().contains(keyWord) && keyWord.length() > 0) {
                filteredSessions.add(peer);
            }
        }

        // The "no result" hint appears only for a non-empty keyword with zero matches; an empty
        // keyword hides it.
        if (filteredSessions.size() == 0) {
            if (keyWord.length() > 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                noResultText.setText(String.format("未搜到“%s”相关结果", keyWord));
            } else {
                noResultLayout.setVisibility(View.GONE);
            }

        } else {
            noResultLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    // 加载最近联系人列表
    private void loadRecentSessions() {
        // Only TextMessage and ImageMessage instances are sent later, so other subclasses passed
        // here are never forwarded.
        forwardMessage = (MessageEntity) getIntent().getSerializableExtra("message_entity");
        List<SessionEntity> sessionList = IMSessionManager.instance().getRecentSessionList();
        for (SessionEntity sessionEntity : sessionList) {
            String sessionKey = sessionEntity.getSessionKey();
            // Sessions with no matching peer are skipped, and the recent-session order is kept.
            if (IMSessionManager.instance().findPeerEntity(sessionKey) != null) {
                recentSessions.add(IMSessionManager.instance().findPeerEntity(sessionKey));
            }
        }
        // Before any search, the list shows every recent peer.
        filteredSessions.addAll(recentSessions);
    }

    //初始化
    private void initViews() {
        titleBar.setTitle(R.string.tiltle_change_chat);
        titleBar.setLeftText(getResources().getString(R.string.cancel));
        searchLayout = findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        searchBar = findViewById(R.id.search);
        searchEditText = findViewById(R.id.search_colleague);

        searchCancelView = findViewById(R.id.tv_search_cancel);
        searchCancelView.setOnClickListener(this);

        // 发起聊天选项
        createNewChatView = findViewById(R.id.create_new_chat);
        recentListView = findViewById(R.id.recent_list);
        createNewChatView.setOnClickListener(this);
        noResultLayout = findViewById(R.id.layout_no_search_result);
        noResultText = findViewById(R.id.tv_no_search_result);
        recentlyLabel = findViewById(R.id.recently);

        // Peers of type 2 are drawn with a group title, a member count and the fixed group avatar;
        // all others get their main name and an avatar loaded with default_head as placeholder.
        adapter = new CommonAdapter<PeerEntity>(this, filteredSessions, R.layout.view_forward_item) {
            @Override
            protected void convert(ViewHolder holder, final PeerEntity bean, int position) {
                CircleImageView avatar = (CircleImageView) holder.findView(R.id.head);
                TextView count = (TextView) holder.findView(R.id.des);
                String groupTitle = bean.getMainName();
                if (bean.getPeerType() == 2) {
                    // A blank title becomes "群聊", and the "default_group_name" marker is replaced
                    // by a name built from the group's members.
                    if (StringUtils.isEmpty(groupTitle.trim())) {
                        groupTitle = "群聊";
                    } else {
                        if ("default_group_name".equals(groupTitle)) {
                            groupTitle = IMGroupManager.instance().getGroupMembersName(bean.getPeerId());
                        }
                    }
                    holder.setText(R.id.name, groupTitle);
                    count.setVisibility(View.VISIBLE);
                    count.setText(String.format(getResources().getString(R.string.member), IMGroupManager.instance().getGroupMembers(bean.getPeerId()).size()));
                    avatar.setImageResource(R.mipmap.group_default_avatar);
                } else {
                    holder.setText(R.id.name, bean.getMainName());
                    count.setVisibility(View.GONE);
                    holder.setImage(R.id.head, bean.getAvatar(), AppUtils.buildDisplayOptions(false, true, R.mipmap.default_head));
                }
            }
        };
        recentListView.setAdapter(adapter);
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes filteredSessions, which is the list the adapter shows.
                final PeerEntity user = (PeerEntity) adapter.getItem(position);
                DialogBuilder builder = new DialogBuilder(ChooseForwardActivity.this);
                String groupTitle = user.getMainName();
                // The dialog title follows the row rules, except that a default-named group is
                // shown as its first member plus the member count through
                // R.string.user_with_count, for example that member's name and 3 for a
                // three-member group, or "群聊" when the member list is empty.
                if (user.getPeerType() == 2) {
                    if (StringUtils.isEmpty(groupTitle.trim())) {
                        groupTitle = "群聊";
                    } else {
                        if ("default_group_name".equals(groupTitle)) {
                            List<UserEntity> list = IMGroupManager.instance().getGroupMembers(user.getPeerId());
                            if (list.size() > 0) {
                                groupTitle = String.format(getResources().getString(R.string.user_with_count), list.get(0).getMainName(), list.size());
                            } else {
                                groupTitle = "群聊";
                            }

                        }
                    }
                }
                builder.setMessage(String.format(getResources().getString(R.string.confirm_forward_to), groupTitle));
                builder.setPositiveButton(R.string.tip_true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The new target id is set before the session key is rebuilt, and peer
                        // type 1 selects a different message type from every other peer type.
                        forwardMessage.setToId(user.getPeerId());
                        forwardMessage.buildSessionKey(true);
                        // 单聊与群聊使用不同的消息类型
                        if (user.getPeerType() == 1) {
                            forwardMessage.setMsgType(1);
                        } else {
                            forwardMessage.setMsgType(17);
                        }
                        // Messages of any other subtype are not sent by this branch.
                        if(forwardMessage instanceof TextMessage){
                            IMMessageManager.instance().sendText((TextMessage)forwardMessage);
                        }else if(forwardMessage instanceof ImageMessage){
                            IMMessageManager.instance().sendSingleImage((ImageMessage)forwardMessage);
                        }

                    }
                });
                builder.setNegativeButton(R.string.tips_cancel, null);
                // Back presses and outside touches cannot close the dialog, so only its two
                // buttons end it.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search row shows the search bar and keyboard and empties the list until text is
        // typed; cancel clears the field first, which runs filterSessions and empties the list,
        // and only then restores every recent peer, so swapping these steps would leave it empty.
        switch (v.getId()) {
            case R.id.ll_search:
                AppUtils.toggleSoftInput(this);
                recentlyLabel.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                createNewChatView.setVisibility(View.GONE);
                filteredSessions.clear();
                break;

            case R.id.tv_search_cancel:
                searchEditText.setText("");
                AppUtils.hideSoftInput(this);
                recentlyLabel.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                createNewChatView.setVisibility(View.VISIBLE);
                filteredSessions.clear();
                filteredSessions.addAll(recentSessions);
                break;
        }
        // Runs for every click, including create_new_chat, which has no case in this switch.
        adapter.notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread, so it may call setResult and finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForwardEvent(MessageEvent event) {
        MessageEvent.Event type = event.getEvent();

        switch (type) {
            case ACK_SEND_MESSAGE_OK:
                MessageEntity message = event.getMessageEntity();
                // Status 3 is set on every acked message before the identity check, not only on
                // the forwarded one.
                message.setStatus(3);
                Log.d("1000",message.getContent()+"\n"+forwardMessage.getContent());

                // Only the ack of this forward, the very message sent, finishes the screen with
                // ForwardState 1.
                if(message==forwardMessage){
                    Log.d("1000","1");
                    Intent intent = new Intent();
                    intent.putExtra("ForwardState",1);
                    setResult(RESULT_OK,intent);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
