/*
 * Turns a group notification into one line of text. setNotify clears the line, resolves the target
 * group or builds a fallback group from the notification's ids, parses the JSON content into a
 * type, a list of user ids and a name, and then picks a sentence by who sent it: the logged-in
 * user, the group creator, or anyone else. Each branch maps the numeric type to a string resource
 * and fills it with sender and member names; getNotify reads back whatever text was set.
 */
package com.jalverix.guishui.im.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.util.string.StringUtils;
import com.jalverix.guishui.im.DB.entity.GroupEntity;
import com.jalverix.guishui.im.imservice.entity.NotifyMessage;
import com.jalverix.guishui.im.imservice.entity.TGroupNotify;
import com.jalverix.guishui.im.imservice.manager.IMContactManager;
import com.jalverix.guishui.im.imservice.manager.IMGroupManager;
import com.jalverix.guishui.im.imservice.manager.IMLoginManager;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.google.gson.Gson;

import java.util.List;

/**
 * 消息通知 renderView
 */
public class NotifyRenderView extends LinearLayout {

    public NotifyRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView notifyText;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        notifyText = this.findViewById(R.id.group_notify);

    }




    public void setNotify(NotifyMessage notify) {
        // Cleared first so a reused view does not keep a previous notification's text when notify
        // is null or nothing below matches.
        notifyText.setText(null);
        if (null == notify) {
            return;
        }

        Gson gson = new Gson();
        String content = notify.getContent();
        // 找不到群时用通知里的信息构造一个
        GroupEntity groupEntity = IMGroupManager.instance().findGroup(notify.getToId());
        // When the group is unknown, the sender is recorded as its creator, so the creator checks
        // below treat the sender as the creator.
        if (null == groupEntity) {
            groupEntity = new GroupEntity();
            groupEntity.setGroupId(notify.getToId());
            groupEntity.setCreatorId(notify.getFromId());
        }

        IMGroupManager.instance().getGroupMembers(notify.getToId());

        // Empty content leaves the text cleared; otherwise the trimmed content is parsed as JSON
        // into TGroupNotify.
        if (!StringUtils.isEmpty(content)) {
            TGroupNotify groupNotify = gson.fromJson(content.trim(), TGroupNotify.class);
            List<String> users = groupNotify.getUsers();
            int type = groupNotify.getType();
            String name = groupNotify.getName();
            String userString = "";
            // Branch for notifications sent by the logged-in user: the literal "你" ("you") is
            // passed as the actor in each sentence.
            if (notify.getFromId() == IMLoginManager.instance().getIMId()) {
                UserEntity fromUser = IMContactManager.instance().findContact(notify.getFromId());
                if (fromUser == null) {
                    // An unknown sender is replaced by a fallback UserEntity built from fixed
                    // values, so the id checks and getName calls below still have an object.
                    fromUser = new UserEntity(Integer.MAX_VALUE, "已离职", "", Long.MAX_VALUE, Long.MAX_VALUE, "", "", "", "", "", "", "", "");
                }
                // Type 0 fills delete_group_member_notify only when the sender is the group
                // creator; each listed user found in contacts is joined with "、", e.g. users named
                // A and B give "A、B".
                if (type == 0 && groupEntity.getCreatorId() == fromUser.getImId()) {
                    for (String imid : users) {
                        UserEntity contentUser = IMContactManager.instance().findContact(imid);
                        if (userString.isEmpty() && contentUser != null) {
                            userString = contentUser.getName();
                        } else if (contentUser != null) {
                            userString = userString.concat("、" + contentUser.getName());
                        }
                    }
                    notifyText.setText(String.format(getResources().getString(R.string.delete_group_member_notify), "你", userString));
                } else if (type == 1) {
                    for (String imid : users) {
                        UserEntity contentUser = IMContactManager.instance().findContact(imid);
                        // Unlike type 0, the sender is left out of the added list, and ids not
                        // found in contacts are dropped.
                        if (contentUser != null && contentUser.getImId() != fromUser.getImId()) {
                            if (userString.isEmpty()) {
                                userString = contentUser.getName();
                            } else {
                                userString = userString.concat("、" + contentUser.getName());
                            }
                        }
                    }
                    notifyText.setText(String.format(getResources().getString(R.string.add_group_member_notify), "你", userString));
                } else if (type == 2) {
                    notifyText.setText(String.format(getResources().getString(R.string.modify_group_name_notify), "你", name));
                } else if (type == 3 && groupEntity.getCreatorId() == fromUser.getImId()) {
                    notifyText.setText(String.format(getResources().getString(R.string.disband_group_notify), "你"));
                } else if (type == 4) {
                    notifyText.setText(String.format(getResources().getString(R.string.quit_group_notify), "你"));
                }
            } else if (notify.getFromId() == groupEntity.getCreatorId()) {
                UserEntity fromUser = IMContactManager.instance().findContact(notify.getFromId());
                if (fromUser == null) {
                    fromUser = new UserEntity(Integer.MAX_VALUE, "已离职", "", Long.MAX_VALUE, Long.MAX_VALUE, "", "", "", "", "", "", "", "");
                }
                if (type == 0) {
                    for (String imid : users) {
                        UserEntity contentUser = IMContactManager.instance().findContact(imid);
                        // The creator is left out of the list; e.g. users 7 (named A), the
                        // logged-in user and the creator give "A、你".
                        if (contentUser != null && contentUser.getImId() != fromUser.getImId()) {
                            if (userString.isEmpty()) {
                                if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                    userString = "你";
                                } else {
                                    userString = contentUser.getName();
                                }
                            } else if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                userString = userString.concat("、你");
                            } else {
                                userString = userString.concat("、" + contentUser.getName());
                            }
                        }
                    }

                    // Set with quit_group_notify first; if the logged-in user's id, as a decimal
                    // string, is in users, it is replaced by delete_group_member_notify naming the
                    // creator.
                    notifyText.setText(String.format(getResources().getString(R.string.quit_group_notify), userString));
                    if (users != null)
                        if (users.contains(String.valueOf(IMLoginManager.instance().getIMId()))) {
                            notifyText.setText(String.format(getResources().getString(R.string.delete_group_member_notify), fromUser.getName(), userString));
                        }
                } else if (type == 1) {
                    for (String imid : users) {
                        UserEntity contentUser = IMContactManager.instance().findContact(imid);
                        if (contentUser != null && contentUser.getImId() != fromUser.getImId()) {
                            if (userString.isEmpty()) {
                                if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                    userString = "你";
                                } else {
                                    userString = contentUser.getName();
                                }
                            } else if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                userString = userString.concat("、你");
                            } else {
                                userString = userString.concat("、" + contentUser.getName());
                            }
                        }
                    }
                    // Same list rules as type 0, filled into add_group_member_notify with the
                    // creator as actor.
                    notifyText.setText(String.format(getResources().getString(R.string.add_group_member_notify), fromUser.getName(), userString));
                } else if (type == 2) {
                    notifyText.setText(String.format(getResources().getString(R.string.modify_group_name_notify), fromUser.getName(), name));
                } else if (type == 3) {
                    notifyText.setText(String.format(getResources().getString(R.string.disband_group_notify), fromUser.getName()));
                } else if (type == 4) {
                    notifyText.setText(String.format(getResources().getString(R.string.quit_group_notify), fromUser.getName()));
                }
            } else {
                UserEntity fromUser = IMContactManager.instance().findContact(notify.getFromId());
                if (fromUser == null) {
                    fromUser = new UserEntity(Integer.MAX_VALUE, "已离职", "", Long.MAX_VALUE, Long.MAX_VALUE, "", "", "", "", "", "", "", "");
                }
                if (type == 1) {
                    for (String imid : users) {
                        UserEntity contentUser = IMContactManager.instance().findContact(imid);
                        // Same join rules as the creator branch: skip the sender and unknown ids,
                        // and show the logged-in user as "你".
                        if (contentUser != null && contentUser.getImId() != fromUser.getImId()) {
                            if (userString.isEmpty()) {
                                if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                    userString = "你";
                                } else {
                                    userString = contentUser.getName();
                                }
                            } else if (contentUser.getImId() == IMLoginManager.instance().getIMId()) {
                                userString = userString.concat("、你");
                            } else {
                                userString = userString.concat("、" + contentUser.getName());
                            }
                        }
                    }
                    notifyText.setText(String.format(getResources().getString(R.string.add_group_member_notify), fromUser.getName(), userString));
                } else if (type == 2) {
                    notifyText.setText(String.format(getResources().getString(R.string.modify_group_name_notify), fromUser.getName(), name));
                } else if (type == 4) {
                    // Fills quit_group_notify with the sender's name.
                    notifyText.setText(String.format(getResources().getString(R.string.quit_group_notify), fromUser.getName()));
                }
            }
        }
    }

    /**
     * Returns the rendered line, which is empty when setNotify set nothing.
     */
    public String getNotify() {
        return notifyText.getText().toString();
    }
}
