/*
 * Gives each session its own copy of the notice DAO's configuration, sets that copy's identity
 * scope to the requested type, and builds the DAO on it. The DAO is registered with the base
 * session, so generic session calls reach it.
 */
package com.evdanix.notice.dao;

import com.evdanix.notice.model.JpushMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the notice DAO of one DaoMaster.newSession(), in the form greenDAO's generator writes.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig jpushMessageEntityDaoConfig;

    private final JpushMessageEntityDao jpushMessageEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope below from changing the config in DaoMaster's map, which
        // DaoMaster hands to every session it creates.
        jpushMessageEntityDaoConfig = daoConfigMap.get(JpushMessageEntityDao.class).clone();
        jpushMessageEntityDaoConfig.initIdentityScope(type);

        jpushMessageEntityDao = new JpushMessageEntityDao(jpushMessageEntityDaoConfig, this);

        // Registering under the entity class is what lets the base session's generic insert, load
        // and query calls find this DAO.
        registerDao(JpushMessageEntity.class, jpushMessageEntityDao);
    }

    public JpushMessageEntityDao getJpushMessageEntityDao() {
        return jpushMessageEntityDao;
    }

}
