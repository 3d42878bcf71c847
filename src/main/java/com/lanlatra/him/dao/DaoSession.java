/*
 * Holds one DAO for each of the seven entity types and shares a single database handle among them.
 * The constructor clones each DAO config and gives it its own identity scope, then builds the DAO
 * and registers it under its entity class so the session's generic methods can reach it. clear
 * drops the cached entities from every scope.
 */
package com.lanlatra.him.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig markContainerDaoConfig;
    private final DaoConfig markDaoConfig;

    private final MessageDao messageDao;
    private final EventDao eventDao;
    private final ConversationDao conversationDao;
    private final UserDao userDao;
    private final ActivityDao activityDao;
    private final MarkContainerDao markContainerDao;
    private final MarkDao markDao;

    /**
     * The map must hold a config for all seven DAO classes; a missing one makes get return null
     * and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own copy of the config, so identity caches are not shared
        // with other sessions built from the same map.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        // The type chooses how loaded entities are cached, so repeated loads of one key within
        // this session can return the same object.
        messageDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        markContainerDaoConfig = daoConfigMap.get(MarkContainerDao.class).clone();
        markContainerDaoConfig.initIdentityScope(type);

        markDaoConfig = daoConfigMap.get(MarkDao.class).clone();
        markDaoConfig.initIdentityScope(type);

        // Each DAO takes this session, so it can resolve related entities through the other
        // registered DAOs.
        messageDao = new MessageDao(messageDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        markContainerDao = new MarkContainerDao(markContainerDaoConfig, this);
        markDao = new MarkDao(markDaoConfig, this);

        // Links each entity class to its DAO, which is how the inherited insert, load and delete
        // methods find the right table.
        registerDao(Message.class, messageDao);
        registerDao(Event.class, eventDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(User.class, userDao);
        registerDao(Activity.class, activityDao);
        registerDao(MarkContainer.class, markContainerDao);
        registerDao(Mark.class, markDao);
    }
    
    /**
     * Empties every identity cache without touching the database, so later loads read fresh rows
     * instead of returning previously cached objects.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        activityDaoConfig.getIdentityScope().clear();
        markContainerDaoConfig.getIdentityScope().clear();
        markDaoConfig.getIdentityScope().clear();
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public MarkContainerDao getMarkContainerDao() {
        return markContainerDao;
    }

    public MarkDao getMarkDao() {
        return markDao;
    }

}
