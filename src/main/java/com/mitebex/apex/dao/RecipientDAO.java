package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.List;

/** Access to the recipients of organizations. */
public interface RecipientDAO {

    /** The recipient of the organization with the target name, or null. */
    Recipient findRecipient(Organization organization, String targetName);

    /**
     * The recipient of the organization with the target name, or null; throws
     * AlarmPointNotFoundException when the name is no recipient's.
     */
    Recipient findRecipientInOrg(Organization organization, String targetName);

    /**
     * Finds the source notification's targeted recipients in the organization and stores them as
     * its recipients in one go; returns the target names not found.
     */
    List<String> findAndInsertRecipients(Organization organization, SourceNotification sourceNotification);

    /**
     * The recipient with the numeric id.
     */
    Recipient getRecipient(long recipientId);

    /**
     * The recipient with the UUID, given as text.
     */
    Recipient getRecipient(String uuid);

    /** The groupable recipient with the id (a number in text). */
    GroupableRecipient getGroupableRecipient(String recipientId);

    /** Merges the recipient into the session and returns the persistent instance. */
    GroupableRecipient mergeGroupableRecipient(GroupableRecipient recipient);
}
