/*
 * Stores Event rows and looks them up by id through the shared session's EventDao, and purges
 * events whose due time has passed.
 */
package com.lanlatra.him.dao.proxy;

import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.EventDao;
import com.lanlatra.him.utils.TimeUtils;

public class EventDBProxy extends BaseDBProxy {

    public Event getEvent(long eventId) {
        return openDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId)).unique();
    }

    public void insert(Event event) {
        // An event whose id is already stored is left as it is; changes go through update.
        if (!hasEvent(event.getId())) {
            openDao().insert(event);
        }
    }

    public void update(Event event) {
        openDao().update(event);
    }

    public boolean hasEvent(long eventId) {
        return openDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId)).buildCount().count() > 0;
    }

    public void deleteDueEvent() {
        // Removes rows whose DueTime is below currentSecond minus 600. For example, at 10000 every
        // event due before 9400 is deleted.
        openDao().queryBuilder().where(EventDao.Properties.DueTime.lt( TimeUtils.currentSecond() - 10 * 60)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private EventDao openDao() {
        return getDaoSession().getEventDao();
    }
}
