/*
 * Gives access to the local user database "im-db" through a lazily created shared instance.
 * getInstance builds the open helper once. Each getSession call then wraps the helper's readable
 * database in a new master and session, and listUsersByCompany runs its query through such a fresh
 * session.
 */
package com.jalverix.guishui.mine.db;

import android.content.Context;

import com.jalverix.guishui.mine.db.dao.UserDao;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import java.util.List;

public class DbManager {

  /**
   * 获取数据库Manager
   */
  private static DbManager instance = null;

  /**
   * opener helper
   */
  private UserDbMaster.UpgradeHelper helper = null;

  private int version = 0;

  /**
   * Constructor
   *
   * @param c context
   */
  public DbManager(Context c) {
    initHelper(c);
  }

  /**
   * create opener helper
   */
  private void initHelper(Context c) {
    helper = new UserDbMaster.UpgradeHelper(c, "im-db", null);
  }

  /**
   * get self instance
   *
   * @param c context
   * @return db manager
   */
  public static DbManager getInstance(Context c) {
    // Only the first caller's context builds the helper; contexts passed on later calls are
    // ignored.
    if (null == instance) {
      instance = new DbManager(c);
    }
    return instance;
  }

  /**
   * get session
   *
   * @return db session
   */
  public UserDaoSession getSession() {
    UserDbMaster daomaster = new UserDbMaster(helper.getReadableDatabase());
    return daomaster.newSession();
  }

  public List<UserEntity> listUsersByCompany(String companyId) {

    // Returns every UserInfo row whose COMPANY_ID equals companyId, or an empty list when none
    // match.
    return getSession().getUserDao()
        .queryBuilder()
        .where(UserDao.Properties.companyId.eq(companyId))
        .build().list();
  }
}
