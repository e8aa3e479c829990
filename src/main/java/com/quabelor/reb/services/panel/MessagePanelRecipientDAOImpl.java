/*
 * Removes one recipient from the recipients preset on message panels by native SQL.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;

/**
 * The recipients preset on message panels (table message_panel_recipients).
 */
public class MessagePanelRecipientDAOImpl extends GenericDAOImpl implements MessagePanelRecipientDAO {

    @Override
    public void deleteMessagePanelRecipient(long recipientId) {
        // Deletes every row of the recipient; none matching is no error.
        getSession().createSQLQuery("delete from message_panel_recipients where recipient_id = :recipientId")
                .setParameter("recipientId", recipientId)
                .executeUpdate();
    }
}
