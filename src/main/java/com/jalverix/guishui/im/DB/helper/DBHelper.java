/*
 * Opens one SQLite database per im account and offers read helpers for drafts and per-session
 * flags. Only one helper is open at a time: asking for another account closes the previous one, so
 * holders must switch to the new instance, as the login flow does for MessageDao.
 */
package com.jalverix.guishui.im.DB.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个消息账号一个库（im_<imId>.db）：消息、草稿、会话标记（免打扰、置顶）
 */
public class DBHelper extends SQLiteOpenHelper {

    public enum DBFlagType {
        /**
         * Stored in flag.type by ordinal, so NOTIFICATION is 0 and TOP is 1; reordering these
         * constants changes the meaning of rows already saved.
         */
        NOTIFICATION, TOP
    }

    private static DBHelper instance;
    private final int imId;

    public static synchronized DBHelper getInstance(Context context, int imId) {
        // After getInstance(ctx, 5), a call with imId 8 closes the im_5 helper and creates one for
        // im_8.db; another call with 8 returns that same instance.
        if (instance == null || instance.imId != imId) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBHelper(context.getApplicationContext(), imId);
        }
        return instance;
    }

    private DBHelper(Context context, int imId) {
        super(context, "im_" + imId + ".db", null, 1);
        this.imId = imId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (msg_id INTEGER PRIMARY KEY, from_id INTEGER, to_id INTEGER, session_key TEXT, "
                + "content TEXT, msg_type INTEGER, display_type INTEGER, status INTEGER, created INTEGER, updated INTEGER)");
        db.execSQL("CREATE TABLE draft (session_key TEXT PRIMARY KEY, text TEXT)");
        // The composite key allows at most one row per session and flag type, and the presence of
        // a row is the flag itself.
        db.execSQL("CREATE TABLE flag (session_key TEXT, type INTEGER, PRIMARY KEY (session_key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 会话草稿，没有时为 null */
    public String getDraft(String sessionKey) {
        Cursor c = getReadableDatabase().rawQuery("SELECT text FROM draft WHERE session_key = ?", new String[]{sessionKey});
        try {
            // Returns null when the session has no draft row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean checkFlag(String sessionKey, DBFlagType type) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM flag WHERE session_key = ? AND type = ?",
                new String[]{sessionKey, String.valueOf(type.ordinal())});
        try {
            // True exactly when a matching row exists.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
