package com.mitebex.apex.services.node;

/**
 * Simple responses: SMS replies that carry only the number of a response choice, matched to the
 * notification sent to the replier's address.
 */
public interface SimpleResponseService {

    boolean isSimpleResponseEnabled();

    /** The text of the numbered response choice of the notification. */
    String getResponseForSimpleResponseChoice(int choice, long notificationId);

    /** The id of the notification the address was sent, whose choices the response selects. */
    long getNotificationIdForResponse(String address, Integer response);
}
