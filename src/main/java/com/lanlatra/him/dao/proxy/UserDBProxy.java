/*
 * Inserts, updates and looks up User rows through the shared session's UserDao, by numeric id or
 * by chat guid.
 */
package com.lanlatra.him.dao.proxy;

import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.UserDao;

public class UserDBProxy extends BaseDBProxy {

    public UserDBProxy() {

    }

    public void insert(User user) {
        // Skips the insert when the id is already present, so a known user is never replaced here;
        // use update for changes.
        if (!hasUser(user.getId())) {
            openDao().insert(user);
        }
    }

    public void update(User user) {
        openDao().update(user);
    }

    public User getUser(String chatGuid) {
        // unique gives null when no user has this guid.
        return openDao().queryBuilder().where(UserDao.Properties.ChatGuid.eq(chatGuid)).unique();
    }

    public User getUser(long id) {
        return openDao().queryBuilder().where(UserDao.Properties.Id.eq(id)).unique();
    }

    public boolean hasUser(long userId) {
        return openDao().queryBuilder().where(UserDao.Properties.Id.eq(userId)).buildCount().count() > 0;
    }

    private UserDao openDao() {
        return getDaoSession().getUserDao();
    }
}
