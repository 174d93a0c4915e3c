/*
 * Writes and searches rows of the message table through whichever DBHelper was last passed to
 * init, shared process-wide through one eagerly created instance. The login flow points it at the
 * account's database and logout passes null. After that, searchMessages returns an empty list,
 * while save makes no such check and needs a helper.
 */
package com.jalverix.guishui.im.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.DB.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前消息账号的消息记录（表 message）
 */
public class MessageDao {
    private static MessageDao inst = new MessageDao();
    private DBHelper helper;

    public static MessageDao instance() {
        return inst;
    }

    /** 登录后指向该账号的库，退出时为 null */
    public void init(DBHelper helper) {
        // Later save and search calls use this helper until the next init.
        this.helper = helper;
    }

    public void save(MessageEntity msg) {
        ContentValues v = new ContentValues();
        v.put("msg_id", msg.getMsgId());
        v.put("from_id", msg.getFromId());
        v.put("to_id", msg.getToId());
        v.put("session_key", msg.getSessionKey());
        v.put("content", msg.getContent());
        v.put("msg_type", msg.getMsgType());
        v.put("display_type", msg.getDisplayType());
        v.put("status", msg.getStatus());
        v.put("created", msg.getCreated());
        v.put("updated", msg.getUpdated());
        // msg_id is the primary key, so saving a message whose id is already stored replaces the
        // whole row; a re-synced message overwrites the older copy.
        helper.getWritableDatabase().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 内容包含 key 的消息，按时间先后 */
    public List<MessageEntity> searchMessages(String key) {
        List<MessageEntity> list = new ArrayList<>();
        if (helper == null) {
            return list;
        }
        // The key is wrapped in wildcards, so "tax" becomes "%tax%" and matches anywhere in
        // content, and an empty key matches every non-null content. The column order here fixes
        // the indexes 0 to 9 read below.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT msg_id, from_id, to_id, session_key, content, msg_type, "
                + "display_type, status, created, updated FROM message WHERE content LIKE ? ORDER BY created", new String[]{"%" + key + "%"});
        try {
            while (c.moveToNext()) {
                MessageEntity msg = new MessageEntity();
                msg.setMsgId(c.getInt(0));
                msg.setFromId(c.getInt(1));
                msg.setToId(c.getInt(2));
                msg.setSessionKey(c.getString(3));
                msg.setContent(c.getString(4));
                msg.setMsgType(c.getInt(5));
                msg.setDisplayType(c.getInt(6));
                msg.setStatus(c.getInt(7));
                msg.setCreated(c.getInt(8));
                msg.setUpdated(c.getInt(9));
                list.add(msg);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            c.close();
        }
        return list;
    }
}
