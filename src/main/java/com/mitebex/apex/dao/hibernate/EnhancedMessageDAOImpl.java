package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.model.Recipient;

/**
 * The enhanced messages' links to their recipients (table enh_msg_recipients; the messages themselves have no
 * mapping yet).
 */
public class EnhancedMessageDAOImpl extends GenericDAOImpl implements EnhancedMessageDAO {

    /**
     * A native delete, because the link table has no mapping. It goes straight to the database, so
     * entities already in the session do not see the removed links.
     */
    private static final String SQL_DELETE_RECIPIENT_LINKS =
            "delete from enh_msg_recipients where recipient_id = :recipientId";

    /** The messages stay; their links to the recipient go, so that nothing refers to it when it is purged. */
    @Override
    public void orphanRecipientEnhancedMessages(Recipient recipient) {
        // A recipient without links updates no row and is not an error.
        getSession().createSQLQuery(SQL_DELETE_RECIPIENT_LINKS)
                .setParameter("recipientId", recipient.getId())
                .executeUpdate();
    }
}
