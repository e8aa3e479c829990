package com.mitebex.apex.dao;

import java.util.List;

/** Access to source notifications, the roots of the notifications of an event. */
public interface SourceNotificationDAO {

    /** How many recipients the source notification resolved. */
    int retrieveRecipientCount(long sourceNotificationId);

    /** Up to limit resolved recipients, each as {UUID, target name, category name}. */
    List<Object[]> getRecipients(long sourceNotificationId, int limit);
}
