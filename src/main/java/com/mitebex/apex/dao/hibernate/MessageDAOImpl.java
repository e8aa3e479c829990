package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.foundation.component.communication.MessageBusMessage;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The node messages waiting to be posted (table msgs): each message serialized, with its type, company and priority.
 * A stored message is for no node in particular, so every node counts it.
 */
public class MessageDAOImpl extends GenericDAOImpl implements MessageDAO {

    @Override
    public void injectMessage(MessageBusMessage message) {
        // The id is drawn from the sequence first so it can be set on the message before
        // serialization; the stored body then carries its own id.
        long id = ((Number) getSession().createSQLQuery("select nextval('hibernate_sequence')").uniqueResult()).longValue();
        message.setId(id);
        // The type is the concrete class name, and the priority is stored by enum name or null.
        // The message and every field it holds must be Serializable, or serialize throws.
        getSession().createSQLQuery("insert into msgs (msg_id, msg_type, company_name, priority, body)"
                + " values (:id, :type, :companyName, :priority, :body)")
                .setParameter("id", id)
                .setParameter("type", message.getClass().getName())
                .setParameter("companyName", message.getCompanyName())
                .setParameter("priority", message.getPriority() == null ? null : message.getPriority().name())
                .setParameter("body", SerializationUtils.serialize(message))
                .executeUpdate();
    }

    @Override
    public void deleteAllMessages() {
        getSession().createSQLQuery("delete from msgs").executeUpdate();
    }

    @Override
    public int getUnpostedMessageCount(long nodeId) {
        // is_posted = false keeps only the messages still waiting.
        return ((Number) getSession().createSQLQuery("select count(*) from msgs where is_posted = false"
                + " and (node_id is null or node_id = :nodeId)")
                .setParameter("nodeId", nodeId)
                .uniqueResult()).intValue();
    }
}
