package com.mitebex.apex.model;

import java.util.List;
import java.util.Set;

/**
 * One team member and the recipients actually notified for it (its vacation replacements, or
 * the member itself), with the member's direct replacements.
 */
public class NotifiableMemberInfo {
    /**
     * Stores the given list and set as they are, so later changes to them show here.
     */
    private final GroupableRecipient member;
    private final List<GroupableRecipient> recipients;
    private final Set<GroupableRecipient> directReplacements;

    public NotifiableMemberInfo(GroupableRecipient member, List<GroupableRecipient> recipients,
            Set<GroupableRecipient> directReplacements) {
        this.member = member;
        this.recipients = recipients;
        this.directReplacements = directReplacements;
    }

    public GroupableRecipient getMember() {
        return member;
    }

    public List<GroupableRecipient> getRecipients() {
        return recipients;
    }

    public Set<GroupableRecipient> getDirectReplacements() {
        return directReplacements;
    }
}
