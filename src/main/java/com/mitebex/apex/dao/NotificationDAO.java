package com.mitebex.apex.dao;

/** Access to stored notifications of every level. */
public interface NotificationDAO {

    /** The notification with the id, as the given type, or null. */
    <T> T get(long notificationId, Class<T> type);
}
