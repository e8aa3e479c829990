package com.mitebex.apex.services;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.GatherResponseStatisticMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.communication.messages.RequeueNotificationMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.utility.MRUTable;
import com.quabelor.reb.helper.NullUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

/**
 * Implementation of NotificationService. 
 */
public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {
	
	private EventService eventService;
	private AuditService auditService;

	/**
	 * Helper to limit the number of queryable notifications so that a posted
	 * request won't overflow the queue.
	 * <p>
	 * This number is the requeueThreshold minus the current number of
	 * unposted messages for the node.
	 * 
	 * @param nodeId the ID of the node
	 * @param context can't be null
	 */
	private int getMaxNumberPostableMessages(long nodeId, NotificationEventContext context) {
		// This can be zero or negative when the node already holds more unposted messages than the
		// threshold, so callers must not treat it as a valid batch size unchecked. For example,
		// threshold 500 with 480 unposted gives 20, and with 520 unposted gives -20.
		int maxNumberPostableMessages = context.getRequeueThreshold() - getMessageDAO().getUnpostedMessageCount(nodeId);
		return maxNumberPostableMessages;
	}

	/**
	 * <p>
     * Removes from the list every {@link LiveNotification} that the MRU table does not accept,
     * and builds a TIMED_OUT response message for each remaining one.
	 * 
	 * @param notifications - the {@link LiveNotification}s to time out; modified in place.
	 * @param mruTable - table of recently handled notification IDs.
	 * @param context - supplies the node ID and name for the messages.
	 * @return A list of TIMED_OUT messages for the remaining notifications.
	 * 
	 */
	private List<ProcessNotificationResponseMessage> generateTimedOutMessages(List<LiveNotification> notifications, MRUTable mruTable, NotificationEventContext context) {
		List<ProcessNotificationResponseMessage> messages = new LinkedList<ProcessNotificationResponseMessage>(); 
        // The iterator's own remove is used so the list can shrink during the scan without a
        // ConcurrentModificationException. The caller's list is changed in place.
        final Iterator<LiveNotification> iter = notifications.iterator();
        while (iter.hasNext()) {
            // When touch returns false, the notification is dropped and gets no TIMED_OUT message.
            // Only notifications the MRU table accepts go on to the second loop.
            if (!mruTable.touch(iter.next().getId())) {
                iter.remove();
            }
        }
        for (LiveNotification notification : notifications) {
        	ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
        	msg.setStatus(NotificationEventStatus.TIMED_OUT);
        	msg.setTargetNotificationId(notification.getId());
        	// Each message takes its own timestamp, so messages in one batch can differ by a few
        	// milliseconds.
        	msg.setResponseTime((new Date()).getTime());
        	msg.setEventId(notification.getEventId());
        	msg.setProtocolProviderFailure(false);
        	msg.setCompanyName(notification.getCompanyName());
        	msg.setNodeId(context.getNodeId());
        	msg.setNodeName(context.getNodeName());
        	msg.setOrgId(notification.getEvent().getCompanyId());
        	messages.add(msg);
        }
        return messages;
	}

	@Override
	public List<Long> suspendQueuedNotifications(final Event event, NotificationEventContext context) {
		// Both arguments are checked before any DAO query or post, so a bad call posts nothing.
		if (event == null) {
			throw new IllegalArgumentException("event null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}

		List<Long> suspendedNotificationIds = new ArrayList<>();
		final List<LiveNotification> notifications = getLiveNotificationDAO()
				.getLiveNotifications(event, LiveNotificationState.QUEUED);
		for (final LiveNotification notification : notifications) {
			ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
			msg.setTargetNotificationId(notification.getId());
			msg.setStatus(NotificationEventStatus.SUSPEND);
			msg.setCompanyName(notification.getCompanyName());
			msg.setNodeId(context.getNodeId());
			msg.setNodeName(context.getNodeName());
			// One SUSPEND message is posted per QUEUED notification. The returned IDs are those
			// posted, not those confirmed as suspended.
			context.post(msg);
			suspendedNotificationIds.add(Long.valueOf(notification.getId()));
		}

		return suspendedNotificationIds;
	}

	@Override
	public List<Long> resumeQueuedNotifications(final Event event, NotificationEventContext context) {
		if (event == null) {
			throw new IllegalArgumentException("event null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}

		List<Long> resumedNotificationIds = new ArrayList<>();
		final List<LiveNotification> notifications = getLiveNotificationDAO()
				.getLiveNotifications(event, LiveNotificationState.QUEUED_SUSPENDED);
		
		for (final LiveNotification notification : notifications) {
			ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
			msg.setTargetNotificationId(notification.getId());
			msg.setStatus(NotificationEventStatus.RESUME);
			msg.setCompanyName(notification.getCompanyName());
			msg.setNodeId(context.getNodeId());
			msg.setNodeName(context.getNodeName());
			// This mirrors the suspend step: only QUEUED_SUSPENDED notifications get a RESUME
			// message.
			context.post(msg);
			resumedNotificationIds.add(Long.valueOf(notification.getId()));
		}

		return resumedNotificationIds;
	}
	
	@Override
	public TeamEscalationResult notifyNext(long responderNotificationId, long responseTeamNotificationId, long eventId, String responder) {
		
		// An invalid responder ID returns NOT_TEAM_MEMBER before any lookup, so no audit entry is
		// written on this path.
		if (!isValidNotificationId(responderNotificationId))
			return TeamEscalationResult.NOT_TEAM_MEMBER;
		
		long personNotificationId = getPersonNotificationId(responderNotificationId);
		PersonNotification personNotification = getPersonNotification(personNotificationId);
		long liveNotificationId = 0L;
		Set<Notification> notifications = personNotification.getChildrenRecursive();
		// If several LiveNotification descendants exist, the last one the set iteration reaches
		// wins. A value of 0 means none was found, and then no audit entry is written for any
		// result.
		for (Notification notif: notifications)
			if (notif instanceof LiveNotification)
				liveNotificationId = notif.getId();
		
		// The person notification's own ID is passed, not the responder ID, because escalation
		// entries are matched against the person notification.
		TeamEscalationResult result = processNextEscalation(personNotification.getId(), responseTeamNotificationId, personNotification.getRecipient().getId());
		Notification notification;
		switch (result) {
			case SUCCESS:
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
							NotificationAuditEvent.createEvent(notification,
									AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS,
									responder));
				}
				break;
			case NO_MORE_ESCALATIONS: 
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
						NotificationAuditEvent.createEvent(notification,
								AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NO_MORE_ESCALATION,
								responder + "|" + result));
				}
				break;
			case ALREADY_ESCALATED: 
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
						NotificationAuditEvent.createEvent(notification,
								AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_FAILED,
								responder + "|" + result));
				}
				break;
			case NOT_TEAM_MEMBER:
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
							NotificationAuditEvent.createEvent(notification,
									AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NOT_TEAM_MEMBER,
									responder + "|" + result));
				}
		}
		return result;
	}
	

	private TeamEscalationResult processNextEscalation(long personNotificationId, long teamNotificationId, long byRecipientId) {
		// verify this is a response to a Team notification first.
		if (!isValidNotificationId(teamNotificationId)) {
			return TeamEscalationResult.NOT_TEAM_MEMBER;
		}
		
		// get next escalation notification id
		Notification notification = getNotification(teamNotificationId);
		
		TeamNotification teamNotification = castToTeamNotification(notification);
		
		Long nextAllowedEscalationNotificationId = getNextAllowedEscalationId(teamNotification, personNotificationId);
		
		// Null is checked first, so the comparison with -1 never unboxes a null Long.
		if (nextAllowedEscalationNotificationId == null) {
			return TeamEscalationResult.NO_MORE_ESCALATIONS;
		} else if (nextAllowedEscalationNotificationId == -1) {
			return TeamEscalationResult.ALREADY_ESCALATED;
		} else {
			return processEscalatedEventNow(teamNotificationId, byRecipientId);
		}
	}
	
	@Override
	public Long getNextAllowedEscalationId(TeamNotification teamNotification, long notificationId) {
		// a null return value means there are no more escalations.
		// -1 means the recipient has already escalated once.
		List<RecipientNotification> escalationNotifications = teamNotification.getEscalationNotifications();
		Iterator<RecipientNotification> its = escalationNotifications.iterator();
		while(its.hasNext()) {
			RecipientNotification recipientNotification = its.next();
			Long currentNotificationId = recipientNotification.getId();
			int currentEscalationLevel = recipientNotification.getEscalationLevel();
			// equals boxes the long argument, so this compares the IDs by value.
			if (currentNotificationId.equals(notificationId)) {
				// The scan continues from the matched entry and skips entries at the same or a
				// lower level. Only the first entry with a higher escalation level decides the
				// result. It returns that entry's ID if no attempts were made, otherwise -1. For
				// example, with levels [1 (ID 10), 1 (ID 11), 2 (ID 12)] and ID 10, entry 11 is
				// skipped and 12 is returned if it has 0 attempts.
				while(its.hasNext()) {
					RecipientNotification next = its.next();
					if (currentEscalationLevel < next.getEscalationLevel()) {
						if (next.getNumberOfAttemptsMade() == 0) {
							return next.getId();
						} else {
							return  -1L;
						}
					}
				}
				// A match with no higher level after it counts as already escalated (-1), not as
				// no more escalations.
				return  -1L;
			}
		}
		// Null is returned only when the notification ID is absent from the escalation list.
		return null;
	}
	
	
	private boolean isValidTargetName(String targetName, SourceNotification sourceNotification) {
		boolean isValid = true;

		try {
			Recipient recipient = findRecipient(sourceNotification, targetName);
			// A null recipient and a not-found exception are both treated as an invalid target
			// name.
			if (recipient == null)
				isValid = false;
		} catch (AlarmPointNotFoundException e) {
			isValid = false;
		}
		
		return isValid;
	}	
	
	@Override
	public void delink(DelinkNotificationsMessage delinkEventMessage, NotificationEventContext notificationEventContext) {
		// When the event already has an owner, nothing is delinked or audited.
		if (eventHasOwnerAlready(delinkEventMessage)) {
			return;
		}
		for (Long ntfn : delinkEventMessage.getNotificationIds()) {
			Notification notification = getNotification(ntfn);
			if (notification == null) {
				logWarn(LogMessages.DELINK_NON_EXISTENT_NOTIFICATION, ntfn);
				continue;
			}
			// Completed notifications are skipped, so delinking the same ID twice has no effect.
			if (notification.isCompleted()) {
				logDebug(LogMessages.NOTIFICATION_ALREADY_DELINKED, ntfn);
				continue;
			}
			if (delinkEventMessage.shouldAddAudit()) {

				auditNotification(delinkEventMessage.getAuditMessage(), notification.getId());
			}
			NotificationEvent ne = new NotificationEventImpl();
			ne.setContext(notificationEventContext);
			ne.setTargetDate(delinkEventMessage.getTargetDate());
			ne.setStatus(NotificationEventStatus.DELINKED);
			ne.setCompanyName(delinkEventMessage.getCompanyName());
			ne.setPriority(delinkEventMessage.getPriority());
			ne.setOriginNotificationID(notification.getId());
			ne.setTargetNotification(notification);
			notification.process(ne);
			// The child's delink is flushed before its parents are checked, so the active-child
			// count below sees this child as no longer active.
			flush();
			doDelinkParent(notification, ne);
		}
	}

	private void doDelinkParent(Notification notification, NotificationEvent ne) {
		// if it was a source, no parents for it
		if (notification.getCategory() == NotificationCategory.SOURCE)
			return;
		
		// only delink incomplete team or group parents that have no active children left
		for (Long id : getParentNotificationList(notification)) {
			Notification parentNotification = getNotification(id);
			if (parentNotification.getCategory() != NotificationCategory.TEAM && parentNotification.getCategory() != NotificationCategory.GROUP)
				continue;
			if (parentNotification.isCompleted())
				continue;
			// A parent is delinked only once its last active child is gone. Otherwise siblings
			// still in progress would be cut off.
			if (getRecipientNotificationDAO().countActiveChildNotifications(parentNotification) != 0)
				continue;
			// The same event object is reused: its origin and target are overwritten for each
			// parent, and it keeps its date, priority and status.
			ne.setOriginNotificationID(parentNotification.getId());
			ne.setTargetNotification(parentNotification);
			// The parent is delinked without its children, because the children have already been
			// handled individually.
			ne.setBooleanValue("delinkIncludeChildren", false);
			parentNotification.process(ne);
		}
		
	}

	@Override
	public void delinkAllExcept(List<String> recipients, long notificationId, long eventId,
			SourceNotification sourceNotification,
			NotificationEventContext notificationEventContext,
			Long owningRecipientId, String owningRecipientTargetName) {
		Set<Long>notificationIdsToExclude = getExcludedNotifications(recipients, sourceNotification);
		
		// An empty set means no listed recipient was both valid and related to the source. In that
		// case the whole source notification is delinked.
		if (notificationIdsToExclude.size() == 0) {
			// no exclusions: delink the whole source notification
			delinkNotification(eventId, sourceNotification.getId()); 
		} else {
			delink(createDelinkInfo(sourceNotification.getId(), notificationIdsToExclude, owningRecipientId, owningRecipientTargetName, Long.valueOf(notificationId)), 
					notificationEventContext);
		}		
	}
	
	private Set<Long> getExcludedNotifications(List<String> recipientsToExclude, SourceNotification sourceNotification) {
		Set<Long>notificationIdsToExclude = new HashSet<Long>();
		for (String recipientTargetName: recipientsToExclude) {
			// The && stops at an invalid name, so the relation lookup runs only for known
			// recipients.
			if (isValidTargetName(recipientTargetName, sourceNotification) && (isRecipientRelated(sourceNotification.getId(), recipientTargetName))) {
				List<Long> recipientNotificationIds = getRecipientNotificationIds(sourceNotification.getId(), recipientTargetName); 
				for (Long recipientNotificationId :recipientNotificationIds) {
					Notification recipientNotification = getNotification(recipientNotificationId);
					// Each kept notification brings its children and parents with it, so its chain
					// up to the source and down to its devices is not delinked.
					notificationIdsToExclude.add(recipientNotificationId);
					notificationIdsToExclude.addAll(getChildrenNotificationList(recipientNotification));
					notificationIdsToExclude.addAll(getParentNotificationList(recipientNotification));
				}
			}
		}
		return notificationIdsToExclude;
	}
	
	@Override
	public void delinkAllExcept(List<String> recipients, long notificationId, long eventId,
			SourceNotification sourceNotification,
			NodeComponentContext nodeComponentContext,
			Long owningRecipientId, String owningRecipientTargetName) {
		Set<Long>notificationIdsToExclude = getExcludedNotifications(recipients, sourceNotification);
		if (notificationIdsToExclude.size() == 0) {
			// no exclusions: delink the whole source notification
			delinkNotification(eventId, sourceNotification.getId());
		} else {
			// This overload hands the work to processDelinkAllExcept with the node context,
			// instead of running delink directly.
			processDelinkAllExcept(createDelinkInfo(sourceNotification.getId(), notificationIdsToExclude, owningRecipientId, owningRecipientTargetName, notificationId), 
					nodeComponentContext);
		}		
	}
	
	/**
	 * This will create and post a message requesting that a target recipient be requeued on an event.
	 * 
	 * @param recipientTargetName The target name that we need to requeue.
	 * @param delay length of time in seconds to set for the requeue
	 * @param notificationId for the recipient Notification associated with the target
	 */
	@Override
	public void requeue(String recipientTargetName, long delay, long notificationId, long eventId,
			NodeComponentContext nodeComponentContext) {
		Event event = getNotification(notificationId).getEvent();
		logDebug(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.REQUEUE_NOTIFICATION, notificationId);
		// The delay is in seconds and is converted to milliseconds. For example, 30 gives a target
		// 30000 ms from now.
		Date targetDate = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS));
		RequeueNotificationMessage requeueMessage = new RequeueNotificationMessage(eventId, 
				notificationId, recipientTargetName, targetDate);
		// The company name comes from the notification's event, not from the eventId argument.
		requeueMessage.setCompanyName(event.getCompanyName());
		nodeComponentContext.post(requeueMessage);
	}

	/**
	 * Terminate an event and post the statistics gather message.
	 */
	@Override
	public void terminateEventNowWithStats(NotificationEventContext context, Event event, String origin) {
		// Statistics are gathered only after the termination is persisted and audited.
		terminateEventNow(context, event, origin);

		// Now fire the GatherResponseStatisticMessage
		final GatherResponseStatisticMessage message = new GatherResponseStatisticMessage(event.getIncidentId(),
				Collections.singletonList(event.getId()));
		context.post(message);
	}

	private EventStatus computeTerminationStatus(final Boolean isFillCountMet, @NotNull final String origin) {
		// Only the REB_SYS origin maps to the non-external statuses. Any other origin, including
		// an unknown one, counts as external. A null fill count means fill count does not apply,
		// and the status carries no pass/fail suffix.
		if ("REB_SYS".equals(origin)) { // if reb termination
			// if have fillcount and it has not failed fillcount, then we have passed fillcount.
			return isFillCountMet == null ? EventStatus.TERMINATED : isFillCountMet ? EventStatus.TERMINATED_PASSFILL : EventStatus.TERMINATED_FAILFILL; // reb terminated
		} else {
			return isFillCountMet == null ? EventStatus.TERMINATED_EXTERNAL : 
					isFillCountMet ? EventStatus.TERMINATED_EXT_PASSFILL : EventStatus.TERMINATED_EXT_FAILFILL; //external terminate
		}
	}

	@Override
	public void terminateEventNow(final NotificationEventContext context, final Event event, @NotNull final String origin) {
		final Boolean isFillCountMet = eventService.isFillCountMet(event);
		// The status is persisted before notifications are delinked, so the event is already
		// terminated when delinking runs.
		eventService.persistEventTermination(event, computeTerminationStatus(isFillCountMet, origin));
		delinkEventNotifications(event.getId()); 
		// audit the termination
		AlarmPointAuditEventType auditType = AlarmPointAuditEventType.EVENT_TERMINATED;
		// A null fill count is audited as a plain termination. Only an explicit false is audited
		// as a fill count failure.
		if (isFillCountMet != null && !isFillCountMet)
			auditType = AlarmPointAuditEventType.EVENT_TERMINATED_FAIL_FILLCOUNT;
				
		event.getStatus().name().toLowerCase();
		// The audit falls back to the sender when no user last acted on the event.
		final String user = event.getLastActionUser() != null ? event.getLastActionUser() : event.getSender();
		final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event, 
		        user, event.getCreationDate(), auditType, Long.valueOf(event.getCompanyId()), new Date());
		getAuditService().saveOrUpdateAuditEvent(auditEvent);
		// Conclusion handling runs last, after the status, delink and audit entry are in place.
		// The WithoutConclusionNotification variant omits only this step.
		eventService.handleEventConclusion(event, context);
	}

	@Override
	public void terminateEventNowWithoutConclusionNotification(final Event event, @NotNull final String origin) {
		final Boolean isFillCountMet = eventService.isFillCountMet(event);
		eventService.persistEventTermination(event, computeTerminationStatus(isFillCountMet, origin));
		delinkEventNotifications(event.getId()); 
		// audit the termination
		AlarmPointAuditEventType auditType = AlarmPointAuditEventType.EVENT_TERMINATED;
		if (isFillCountMet != null && !isFillCountMet) {
			auditType = AlarmPointAuditEventType.EVENT_TERMINATED_FAIL_FILLCOUNT;
		}
				
		event.getStatus().name().toLowerCase();
		final String user = event.getLastActionUser() != null ? event.getLastActionUser() : event.getSender();
		final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event, 
		        user, event.getCreationDate(), auditType, Long.valueOf(event.getCompanyId()), new Date());
		getAuditService().saveOrUpdateAuditEvent(auditEvent);
	}
	
	@Override
	public List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize) {
		return getLiveNotificationDAO().findQueryableNotifications(protocol, nodeId, batchSize);
	}
	
	@Override
    public boolean hasRecipientResponded(long eventId, String targetName) {
		return getRecipientNotificationDAO().hasRecipientResponded(eventId, targetName);
	}

	@Override
	public String getEventDomainName(long notificationId) {
		Notification notification = getNotification(notificationId);
		Event event = notification.getEvent();
		NullUtil.assertNotNull(event, "Event for notification");
		return event.getDomainName();
	}


	@Override
	public Map<String, CommodityField> getSerializableTransientContent(LiveNotification live) {
		return getNotificationDAO().getSerializableTransientContent(live);
	}

	@Override
	public boolean isConclusionNotification(long notificationId) {
		Notification notification = getNotification(notificationId);
		return isConclusionNotification(notification);
	}

	@Override
	public boolean isConclusionNotification(Notification notification) {
		// A null notification yields false, not an exception.
		return notification != null && notification.isConclusion();
	}
	
	@Override
	public boolean isLiveConclusionNotification(long notificationId) {
		Notification notification = getNotification(notificationId);
		return isLiveConclusionNotification(notification);
	}
	
	/*
	 * Returns true if the notification is a conclusion notification
	 * that was created <= 60 minutes ago, otherwise false.
	 */
	@Override
	public boolean isLiveConclusionNotification(Notification notification) {
		boolean isLiveConclusionNotification = false;
		if (notification != null && notification.isConclusion() && notification.getCreationDate() != null) {
			// Integer division truncates, so 60 minutes 59 seconds counts as 60 and is still live,
			// while 61 minutes is not. A creation date in the future gives a negative age and
			// counts as live.
			long mins = ((System.currentTimeMillis() - notification.getCreationDate().getTime()) / (60 * 1000));
			if (mins <= 60) {
				isLiveConclusionNotification = true;
			}
		}
		return isLiveConclusionNotification;
	}

	@Override
	public void setNotificationType(Notification n, String type) {
		// An unrecognised type string leaves the notification unchanged and unsaved, so valueOf is
		// never reached with a bad name.
		if (NotificationType.isValidNotificationType(type)) {
			n.setType((NotificationType.valueOf(type)));
			saveOrUpdateNotification(n);
		}
	}

	@Override
    public void setSubscriptionOneWay(Notification n, Long subscriptionId, Boolean oneWay) {
        // A null notification is silently ignored. Null subscription values are stored as given.
        if (n != null) {
            n.setSubscriptionId(subscriptionId);
            n.setOneWaySubscription(oneWay);
            saveOrUpdateNotification(n);
        }
    }

}
