/*
 * Defines schema version 13 of the user database, with the UserInfo table as its only table, and
 * hands out sessions over an open SQLiteDatabase. The open helpers pass the version to
 * SQLiteOpenHelper, which calls onCreate on a new database and onUpgrade when the stored version
 * is lower. The constructor registers UserDao so its configuration is in daoConfigMap before
 * newSession reads it.
 */
package com.jalverix.guishui.mine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalverix.guishui.mine.db.dao.UserDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 13): knows all DAOs.
*/
public class UserDbMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes an existing install run UpgradeHelper.onUpgrade, which discards
     * every stored user.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs on a new database or right after onUpgrade drops all tables, so the
            // table cannot already exist and no IF NOT EXISTS guard is used.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class UpgradeHelper extends BaseOpenHelper {
        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public UserDbMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
    }

    public UserDaoSession newSession() {
        // The default Session identity scope means repeated loads of one key within a session
        // return the same cached entity object.
        return new UserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public UserDaoSession newSession(IdentityScopeType type) {
        return new UserDaoSession(db, type, daoConfigMap);
    }

}
