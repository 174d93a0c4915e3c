/*
 * Maps UserEntity objects to rows of the UserInfo table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into a statement, and readKey and the readEntity
 * methods rebuild keys and entities from cursor columns. All of them share one column order:
 * Property ordinals, CREATE TABLE order, bind indexes (ordinal plus one) and cursor offsets must
 * stay in step. IM_ID is the key, held as an int on the entity and given to greenDAO as a Long.
 */
package com.jalverix.guishui.mine.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalverix.guishui.mine.db.UserDaoSession;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UserInfo".
 */
public class UserDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "UserInfo";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row, so IM_ID is read at offset + 0 and
         * DEPARTMENT at offset + 12.
         */
        public final static Property imId = new Property(0, Long.class, "imId", true, "IM_ID");
        public final static Property mainName = new Property(1, String.class, "mainName", false, "MAIN_NAME");
        public final static Property avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property created = new Property(3, int.class, "created", false, "CREATED");
        public final static Property updated = new Property(4, int.class, "updated", false, "UPDATED");
        public final static Property userId = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property companyId = new Property(6, String.class, "companyId", false, "COMPANY_ID");
        public final static Property email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property post = new Property(8, String.class, "post", false, "POST");
        public final static Property pinyinName = new Property(9, String.class, "pinyinName", false, "PINYIN_NAME");
        public final static Property sex = new Property(10, String.class, "sex", false, "SEX");
        public final static Property userTel = new Property(11, String.class, "userTel", false, "USER_TEL");
        public final static Property department = new Property(12, String.class, "department", false, "DEPARTMENT");
    };


    public UserDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix also guards the index statement, so passing true leaves an existing
        // table and index untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except IM_ID and DEPARTMENT is NOT NULL, so each insert must supply those
        // eleven values; IM_ID as INTEGER PRIMARY KEY is the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "'UserInfo' (" + //
                "'IM_ID' INTEGER  PRIMARY KEY ," + // 0: imId
                "'MAIN_NAME' TEXT NOT NULL ," + // 1: mainName
                "'AVATAR' TEXT NOT NULL ," + // 2: avatar
                "'CREATED' INTEGER NOT NULL ," + // 3: created
                "'UPDATED' INTEGER NOT NULL ," + // 4: updated
                "'USER_ID' TEXT NOT NULL ," + // 5: userId
                "'COMPANY_ID' TEXT NOT NULL ," + // 6: companyId
                "'EMAIL' TEXT NOT NULL ," + // 7: email
                "'POST' TEXT NOT NULL ," + // 8: post
                "'PINYIN_NAME' TEXT NOT NULL ," + // 9: pinyinName
                "'SEX' TEXT NOT NULL ," + // 10: sex
                "'USER_TEL' TEXT NOT NULL ," + // 11: userTel
                "'DEPARTMENT' TEXT );"); // 12: department
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_UserInfo_IM_ID" +
                " ON UserInfo" +
                " (IM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserInfo'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // Clearing first stops a DEPARTMENT value from an earlier bind on this statement from
        // being kept when this entity's department is null.
        stmt.clearBindings();
 
        // Bind index is the ordinal plus one, so companyId (ordinal 6) goes to index 7. bindString
        // throws IllegalArgumentException on null, so the string getters bound below without a
        // check must return non-null.
        stmt.bindLong(1, entity.getImId());
        stmt.bindString(2, entity.getMainName());
        stmt.bindString(3, entity.getAvatar());
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getUpdated());
        stmt.bindString(6, entity.getUserId());
        stmt.bindString(7, entity.getCompanyId());
        stmt.bindString(8, entity.getEmail());
        stmt.bindString(9, entity.getPost());
        stmt.bindString(10, entity.getPyName());
        stmt.bindString(11, entity.getSex());
        stmt.bindString(12, entity.getUserTel());
        String department = entity.getDepartment();
        // Leaving index 13 unbound after clearBindings stores NULL in DEPARTMENT, the only
        // nullable column.
        if (department != null) {
            stmt.bindString(13, department);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first, so a NULL IM_ID becomes a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. imId is read with getInt, and a NULL
        // DEPARTMENT comes back from getString as null.
        UserEntity entity = new UserEntity( //
            cursor.getInt(offset + 0), // imId
            cursor.getString(offset + 1), // mainName
            cursor.getString(offset + 2), // avatar
            cursor.getLong(offset + 3), // created
            cursor.getLong(offset + 4), // updated
            cursor.getString(offset + 5), // userId
            cursor.getString(offset + 6), // companyId
            cursor.getString(offset + 7), // email
            cursor.getString(offset + 8), // post
            cursor.getString(offset + 9), // pyName
            cursor.getString(offset + 10), // sex
            cursor.getString(offset + 11), // userTel
            cursor.getString(offset + 12) // department
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Overwrites the fields of an existing entity in place, using the same offsets and getters
        // as the constructing readEntity.
        entity.setImId(cursor.getInt(offset + 0)); // imId
        entity.setMainName(cursor.getString(offset + 1)); // mainName
        entity.setAvatar(cursor.getString(offset + 2)); // avatar
        entity.setCreated(cursor.getLong(offset + 3)); // created
        entity.setUpdated(cursor.getLong(offset + 4)); // updated
        entity.setUserId(cursor.getString(offset + 5)); // userId
        entity.setCompanyId(cursor.getString(offset + 6)); // companyId
        entity.setEmail(cursor.getString(offset + 7)); // email
        entity.setPost(cursor.getString(offset + 8)); // post
        entity.setPyName(cursor.getString(offset + 9)); // pyName
        entity.setSex(cursor.getString(offset + 10)); // sex
        entity.setUserTel(cursor.getString(offset + 11)); // userTel
        entity.setDepartment(cursor.getString(offset + 12)); // department
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // Stores the new row id as the entity's int key (rowId 42 sets imId 42) and returns the
        // long row id as greenDAO's key.
        entity.setImId((int) rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(UserEntity entity) {
        // A null entity gives a null key; otherwise the int imId is boxed, so 7 becomes 7L.
        if(entity != null) {
            return Long.valueOf(entity.getImId());
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true makes greenDAO write the key back through updateKeyAfterInsert after each
        // insert.
        return true;
    }
    
}
