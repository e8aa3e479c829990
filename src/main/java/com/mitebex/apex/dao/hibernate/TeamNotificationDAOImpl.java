/*
 * Reads the team notifications of a team. That read is the only working method; the other four
 * throw UnsupportedOperationException as soon as they are called.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.TeamNotificationDAO;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.team.TeamNotification;

import java.util.List;

/** Team notifications (ntfns rows of kind TEAM; the team in recipient_ntfn). */
public class TeamNotificationDAOImpl extends GenericDAOImpl implements TeamNotificationDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<TeamNotification> retrieveRelatedNotifications(Team team) {
        // Returns the notifications whose recipient is the team, in ascending id order; team must
        // not be null.
        return findBy("from TeamNotificationImpl where recipient.id = :teamId order by id", "teamId", team.getId());
    }

    // What no caller of the server reaches
    @Override
    public TeamNotification getNotification(long notificationId) {
        // Throws at once, so a call fails loudly instead of returning empty data.
        throw new UnsupportedOperationException("getNotification");
    }

    @Override
    public void saveOrUpdateNotification(TeamNotification notification) {
        throw new UnsupportedOperationException("saveOrUpdateNotification");
    }

    @Override
    public int unAttemptedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        throw new UnsupportedOperationException("unAttemptedChildCount");
    }

    @Override
    public int nonFailedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        throw new UnsupportedOperationException("nonFailedChildCount");
    }
}
