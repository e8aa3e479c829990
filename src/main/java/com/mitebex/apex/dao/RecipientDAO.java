package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;

/** Access to the recipients of organizations. */
public interface RecipientDAO {

    /** The recipient of the organization with the target name, or null. */
    Recipient findRecipient(Organization organization, String targetName);

    Recipient getRecipient(long recipientId);

    /** The groupable recipient with the id (a number in text). */
    GroupableRecipient getGroupableRecipient(String recipientId);

    /** Merges the recipient into the session and returns the persistent instance. */
    GroupableRecipient mergeGroupableRecipient(GroupableRecipient recipient);
}
