package io.rong.app.database;

import android.content.Context;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Opens the IM database of one tenant: each tenant has its own file. Sessions keep no identity
 * cache, because RongClientContext also changes rows with plain SQL.
 */
public class DBManager {
    private final DaoSession mDaoSession;

    public DBManager(Context context, String tenantId) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "zxl_im_" + tenantId + ".db", null);
        mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
