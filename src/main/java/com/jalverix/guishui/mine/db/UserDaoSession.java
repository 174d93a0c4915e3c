/*
 * Holds the single UserDao for one session. It is built from a clone of the master's UserDao
 * configuration, so the identity scope set here belongs to this session alone. registerDao links
 * UserEntity to that DAO so the base session's generic entity methods can find it.
 */
package com.jalverix.guishui.mine.db;

import android.database.sqlite.SQLiteDatabase;

import com.jalverix.guishui.mine.db.dao.UserDao;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class UserDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
 
    private final UserDao userDao;

    public UserDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);

        registerDao(UserEntity.class, userDao);
    }
    
    public UserDao getUserDao() {
        return userDao;
    }

}
