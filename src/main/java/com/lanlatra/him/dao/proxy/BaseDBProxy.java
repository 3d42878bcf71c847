/*
 * Keeps one greenDAO DaoMaster and DaoSession in static fields that every proxy subclass shares,
 * and creates them on first use. Both getters return null and drop the cached pair whenever
 * BaseApplication.mLogged is false. A later login then opens the database named by
 * BaseApplication.mDbName afresh.
 */
package com.lanlatra.him.dao.proxy;

import android.text.TextUtils;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.dao.DaoMaster;
import com.lanlatra.him.dao.DaoSession;
import com.lanlatra.him.net.changer.LoginChanger;

public class BaseDBProxy {

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public BaseDBProxy() {

    }

    /**
     * Only drops the references; the next getter call after login builds both again.
     */
    public static void clearDao() {
        daoMaster = null;
        daoSession = null;
    }

    public static DaoMaster getDaoMaster() {

        if (!BaseApplication.mLogged) {
            clearDao();
            return null;
        }

        if (daoMaster == null) {
            // autoLogin is called only when no database name is known yet, and the helper below is
            // built with mDbName either way.
            if (TextUtils.isEmpty(BaseApplication.mDbName)) {
                LoginChanger.getInstance().autoLogin();
            }
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(BaseApplication.AppContext, BaseApplication.mDbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        if (!BaseApplication.mLogged) {
            clearDao();
            return null;
        }

        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            // The session is made from the cached master, so both refer to the same database until
            // clearDao runs.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
