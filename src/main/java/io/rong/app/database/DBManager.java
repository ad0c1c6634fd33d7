package io.rong.app.database;

import android.content.Context;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the IM database of one tenant: each tenant has its own file. Every manager of the same file
 * shares one open database, so threads that reach it at once don't lock each other out. Sessions
 * keep no identity cache, because RongClientContext also changes rows with plain SQL.
 */
public class DBManager {
    private static final Map<String, DaoSession> sSessions = new HashMap<String, DaoSession>();
    private final DaoSession mDaoSession;

    public DBManager(Context context, String tenantId) {
        String path = context.getDatabasePath("zxl_im_" + tenantId + ".db").getPath();
        synchronized (sSessions) {
            DaoSession session = sSessions.get(path);
            if (session == null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, path, null);
                session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
                sSessions.put(path, session);
            }
            mDaoSession = session;
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
