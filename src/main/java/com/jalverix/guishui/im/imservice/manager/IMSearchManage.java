/*
 * Searches the user's contacts, groups and stored message history for a keyword, and delivers the
 * results through an EventBus MegSearchEvent. search schedules getSearch as a background job and
 * then posts the event with four result lists. Those lists are instance fields that every run
 * clears and refills, and the event holds references to them. ColleagueNetWorkSearch first asks
 * the server for matching users and merges them into userMap, then calls search whether or not
 * that request succeeds.
 */
package com.jalverix.guishui.im.imservice.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jalverix.guishui.im.DB.MessageDao;
import com.jalverix.guishui.im.DB.entity.GroupEntity;
import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.DB.entity.SessionEntity;
import com.jalverix.guishui.im.imservice.event.MegSearchEvent;
import com.jalverix.guishui.im.model.TSearchInfo;
import com.jalverix.guishui.im.model.resultObj;
import com.jalverix.guishui.im.ui.common.SmileyParser;
import com.jalverix.guishui.im.util.DensityUtils;
import com.jalverix.guishui.mine.UrlConstants;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.net.request.task.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSearchManage {

    /**
     * Created when the class loads, so the constructor's initData reads the contact and group maps
     * at that moment. Calling initData again fetches them anew.
     */
    private static IMSearchManage inst = new IMSearchManage();

    private Map<String, UserEntity> userMap;
    private Map<Integer, GroupEntity> groupEntityMap;
    private List<TSearchInfo> searchColleague = new ArrayList<>();
    private List<TSearchInfo> searchGroup = new ArrayList<>();
    private ArrayList<TSearchInfo> searchChatGroup = new ArrayList<>();
    private ArrayList<TSearchInfo> searchChatAll = new ArrayList<>();
    private ArrayList<TSearchInfo> searchChatContents = new ArrayList<>();
    /**
     * Holds the message list returned by the last MessageDao.searchMessages call. getSearch
     * replaces it on each run.
     */
    private List<MessageEntity> allHisMessage;
    /**
     * Conversation ids (user or group id as a string) that had at least one keyword hit in
     * history. A set, so each conversation is summarised once.
     */
    private HashSet<String> matchedPeerIds = new HashSet<>();


    public static IMSearchManage instance() {
        return inst;
    }

    public IMSearchManage() {
        initData();
    }

    public void initData() {
        userMap = IMContactManager.instance().getUserMap();
        groupEntityMap = IMGroupManager.instance().getGroupMap();
    }

    /**
     * Returns true at once, before any result exists. Callers get the results only through the
     * MegSearchEvent posted after getSearch finishes on the scheduler.
     */
    public Boolean search(final String input, final Context context) {
        CancellableTask runnable = new CancellableTask() {
            @Override
            protected void doWork() throws Exception {
                getSearch(input, context);
                EventBus.getDefault().post(
                        new MegSearchEvent(new resultObj(searchColleague, searchGroup, searchChatGroup, searchChatAll)));
            }
        };
        JobScheduler.getInstance().submit(runnable);
        return true;
    }

    /**
     * Fills the shared result lists in this order: colleagues, groups, raw message hits, then one
     * summary per conversation built from the raw hits. The lists are cleared first so nothing
     * from an earlier keyword remains.
     */
    private void getSearch(String keyword, Context context) {
        searchColleague.clear();
        searchGroup.clear();
        searchChatGroup.clear();
        matchedPeerIds.clear();
        if (allHisMessage != null) {
            allHisMessage.clear();
        }
        searchChatAll.clear();
        searchChatContents.clear();

        for (String key : userMap.keySet()) {
            // Joins department and position with "-" only when both are non-empty. For example
            // "Sales","Lead" gives "Sales-Lead", and "Sales","" gives "Sales".
            String post = String.format(
                    ((!userMap.get(key).getDepartment().isEmpty() && !userMap.get(key).getPosition().isEmpty()) ? "%s-%s" : "%s%s"),
                    userMap.get(key).getDepartment(), userMap.get(key).getPosition());

            // Matching ignores case by upper-casing both sides, and a keyword in either the name
            // or the department counts.
            if (userMap.get(key).getMainName().toUpperCase().contains(keyword.toUpperCase())
                    || userMap.get(key).getDepartment().toUpperCase().contains(keyword.toUpperCase())) {
                // An empty department blanks the whole line even if a position exists: "", "Lead"
                // gives "".
                if (TextUtils.isEmpty(userMap.get(key).getDepartment())) {
                    post = "";
                }
                searchColleague.add(
                        new TSearchInfo(post, userMap.get(key).getAvatar(), userMap.get(key).getMainName(), "1", key, userMap.get(key).getSessionKey(),
                                "", null, 1L, 1, userMap.get(key).getEmployeeNo(),""));
            }
        }

        for (Integer key : groupEntityMap.keySet()) {
            String groupName = getGroupName(key);
            // A group matches by its display name or by any member whose name contains the
            // keyword.
            if (groupName.toUpperCase().contains(keyword.toUpperCase())
                    || !TextUtils.isEmpty(compareUserName(key, keyword))) {
                SessionEntity session = IMSessionManager.instance().findSession(groupEntityMap.get(key).getSessionKey());
                String chat = "";
                // If no member matched, the row shows the session's latest message. JSON messages
                // are reduced by cutContent to "name：text", and other text is used as it is. If
                // there is no session, the text stays "".
                if (TextUtils.isEmpty(compareUserName(key, keyword))) {
                    if (session != null) {
                        chat = !DensityUtils.isJsonContent(session.getLatestMsgData())  ?  session.getLatestMsgData() : cutContent(session.getLatestMsgData(), context);
                    }
                } else {
                    chat = compareUserName(key, keyword);
                }

                searchGroup.add(
                        new TSearchInfo(chat, groupEntityMap.get(key).getAvatar(), groupName, "2", key + "",
                                groupEntityMap.get(key).getSessionKey(), "", null, 1L, 1, "", groupEntityMap.get(key).getMainName()));
            }
        }
        allHisMessage = MessageDao.instance().searchMessages(keyword);

        for (MessageEntity me : allHisMessage) {
            int peerId;
            // The peer is the other party. If the current user sent the message, it is the
            // recipient, otherwise the sender.
            if (me.getFromId() == IMLoginManager.instance().getIMId()) {
                peerId = me.getToId();
            } else {
                peerId = me.getFromId();
            }
            String content = String.valueOf(
                    SmileyParser.getInstance(context).addSmileySpans(cutContent(me.getContent(), context)));
            // A session key whose first underscore field is "1" is looked up as a user in userMap.
            // Any other key is treated as a group whose id is the message's toId.
            if ("1".equals(me.getSessionKey().split("_")[0])) {
                matchedPeerIds.add(String.valueOf(peerId));
                UserEntity userEntity = userMap.get(String.valueOf(peerId));
                // cutContent returns either "" or "name：text", so a non-empty result split at its
                // first colon has the whole text, even an empty one, at index 1, where the match is tested.
                if (userEntity != null && !TextUtils.isEmpty(content) && content.split("：", 2)[1].toUpperCase().contains(keyword.toUpperCase())) {
                    // One-to-one rows keep only the text after "name：", while group rows below
                    // keep the full "name：text" so the speaker stays visible.
                    searchChatAll.add(new TSearchInfo(content.split("：", 2)[1], userEntity.getAvatar(), userEntity.getMainName(), "3", peerId + "",
                            userEntity.getSessionKey(), "单", null, Long.valueOf(me.getUpdated()), 1, "",""));
                }
            } else {
                matchedPeerIds.add(String.valueOf(me.getToId()));
                // groupEntityMap is keyed by Integer, so the int toId is boxed for the lookup.
                // Unknown groups yield no row.
                GroupEntity groupEntity = groupEntityMap.get(me.getToId());
                if (groupEntity != null && !TextUtils.isEmpty(content) && content.split("：", 2)[1].toUpperCase().contains(keyword.toUpperCase())) {
                    String groupName = getGroupName(me.getToId());
                    searchChatAll.add(
                            new TSearchInfo(content, groupEntity.getAvatar(), groupName, "3", me.getToId() + "",
                                    groupEntity.getSessionKey(), "群", null, Long.valueOf(me.getUpdated()), 1, "",""));
                }
            }
        }

        // Declared outside the loop, so these keep the values from the previous conversation until
        // the next one with matches overwrites them.
        String name = null, icon = null, sessionKey = null;
        Long updateTime = null;
        // Each conversation id in matchedPeerIds becomes at most one summary row holding all its matches.
        for (String s : matchedPeerIds) {
            // Each conversation collects its own matches.
            searchChatContents = new ArrayList<>();
            for (TSearchInfo tSearchInfo : searchChatAll) {
                if (tSearchInfo.imId.equals(s)) {
                    searchChatContents.add(new TSearchInfo(tSearchInfo.des, tSearchInfo.icon, tSearchInfo.name, "3", tSearchInfo.imId, tSearchInfo.sessionKey, "", null, tSearchInfo.updateTime, 1,"",""
                    ));
                }
            }

            if (searchChatContents.size() > 0) {
                // Every entry matches s, so after the loop the fields hold the values of the last
                // match in searchChatAll order.
                for (TSearchInfo ts : searchChatContents) {
                    if (ts.imId.equals(s)) {
                        name = ts.name;
                        icon = ts.icon;
                        sessionKey = ts.sessionKey;
                        updateTime = ts.updateTime;
                    }
                }

                if(searchChatContents != null && searchChatContents.size() > 0){
                    // A summary row is added only when s equals the second underscore field of the
                    // session key. For example "2_305" with s "305" passes.
                    if(s.equals(sessionKey.split("_")[1])){
                        // The description reads "N条相关记录" with N the match count, and the
                        // per-message list is attached for drill-down.
                        searchChatGroup.add(
                                new TSearchInfo(String.format("%s条相关记录", searchChatContents.size()), icon, name, "3", s,
                                        sessionKey, "", searchChatContents,
                                        updateTime, 2,"",""));
                    }
                }
            }
        }
    }

    private String getGroupName(Integer key) {
        // A group still named with the literal placeholder is shown by its members' names from
        // IMGroupManager instead.
        return "default_group_name".equals(groupEntityMap.get(key).getMainName()) ? IMGroupManager.instance().getGroupMembersName(key) :groupEntityMap.get(key).getMainName();
    }

    /**
     * Sends the keyword with the stored employee id, company id and queryBy "0" to the query
     * endpoint. The search runs afterwards in every outcome, so the UI always gets a
     * MegSearchEvent.
     */
    public void ColleagueNetWorkSearch(final String keyword, final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("searchKeyword", keyword);
        params.put("employeeId", UserInfoStore.loadUserInfo(context).getEmployeeId());
        params.put("companyId", UserInfoStore.loadUserInfo(context).getDefCompanyId());
        params.put("queryBy", "0");

        try {
            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.queryImUrl, params) {
                @Override
                protected void onResponse(String result) {
                    Map<String, UserEntity> userMapNetWork = new HashMap<>();
                    try {
                        // Expects body.userList to be an array of user objects. Each is keyed by
                        // its peer id, so a server user with an id already in userMap replaces the
                        // local entry.
                        JSONArray userList = new JSONObject(result).getJSONObject("body").getJSONArray("userList");
                        for (int i = 0; i < userList.length(); i++) {
                            UserEntity userEntity = new UserEntity(((JSONObject) userList.get(i)), "");
                            userMapNetWork.put(String.valueOf(userEntity.getPeerId()), userEntity);
                        }
                        userMap.putAll(userMapNetWork);
                        search(keyword, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        search(keyword, context);
                    }

                }
                @Override
                protected void onError(Exception error) {
                    search(keyword, context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "成员：" followed by each member name containing the keyword and a "、", or "" when none
     * match. For example, members "7,9" named "Ann" and "Annie" with keyword "an" give
     * "成员：Ann、Annie、". Ids missing from userMap are skipped.
     */
    private String compareUserName(Integer key, String keyword) {
        StringBuilder names = new StringBuilder();
        GroupEntity groupEntity = groupEntityMap.get(key);
        String[] users = groupEntity.getUserList().split(",");
        names.append("成员：");
        for (String user : users) {
            if (userMap.get(user) != null) {
                if (userMap.get(user).getMainName().toUpperCase().contains(keyword.toUpperCase())) {
                    names.append(userMap.get(user).getMainName()).append("、");
                }
            }
        }

        return "成员：".equals(names.toString()) ? "" : names.toString();
    }

    private String cutContent(String content, Context context) {
        // Only text holding both quoted keys "content" and "name" is parsed. The full-width "：" in
        // the result is the separator getSearch splits on.
        if (content.contains("\"content\"") && content.contains("\"name\"")) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String text = jsonObject.getString("content");
                return String.format("%s：%s", jsonObject.getString("name"), SmileyParser.getInstance(context).addSmileySpans(text));
            } catch (JSONException e) {
                // A parse failure or a missing key (getString throws) falls through to "", which
                // getSearch treats as no match.
                e.printStackTrace();
            }
        }
        return "";
    }
}
