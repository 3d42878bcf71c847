/*
 * Base for the builders: each constructor call opens the app database writable and wraps it in a
 * new DaoMaster.
 */
package com.lanlatra.him.net.controller;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.dao.DaoMaster;

public abstract class Builder {
    DaoMaster mDaoMaster;//Daomaster
    Builder(){
        mDaoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(
                BaseApplication.AppContext,BaseApplication.mDbName, null).getWritableDatabase());
    }
}
