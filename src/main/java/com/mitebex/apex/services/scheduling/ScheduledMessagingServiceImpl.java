package com.mitebex.apex.services.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.model.Person;

/**
 * The scheduled messages the server keeps, read through the generic DAO (table sched_msgs: the id of each message's
 * job in the scheduling service and its sender; sched_msg_recipients: its recipients). The jobs themselves live in the
 * scheduling service, an outside service: deleting a person's messages here does not cancel their jobs there.
 */
public class ScheduledMessagingServiceImpl extends AlarmPointObject implements ScheduledMessagingService {

	/**
	 * Set through setGenericDAO and null until then.
	 */
	private GenericDAOImpl genericDAO;

	/** The person leaves the recipients of every scheduled message, and the messages the person sends go. */
	@Override
	public void deleteScheduledMessage(Person person) {
		// Runs before the messages are deleted, because its subquery finds the sender's messages
		// in sched_msgs. Deleting the messages first would leave their recipient rows behind.
		genericDAO.getSession().createSQLQuery("delete from sched_msg_recipients where recipient_id = :personId"
				+ " or sched_msg_id in (select sched_msg_id from sched_msgs where sender_id = :personId)")
				.setParameter("personId", person.getId())
				.executeUpdate();
		genericDAO.getSession().createSQLQuery("delete from sched_msgs where sender_id = :personId")
				.setParameter("personId", person.getId())
				.executeUpdate();
	}

	public void setGenericDAO(GenericDAOImpl genericDAO) {
		this.genericDAO = genericDAO;
	}
}
