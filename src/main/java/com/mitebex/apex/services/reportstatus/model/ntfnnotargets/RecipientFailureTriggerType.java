package com.mitebex.apex.services.reportstatus.model.ntfnnotargets;

import java.util.Locale;

/** What led to a notification that reached no recipient. */
public enum RecipientFailureTriggerType {
    INITIAL_EVENT, ESCALATION, REPLACEMENT, OTHER;

    /**
     * The trigger an audit message names, by constant name in any case, such as "Escalation to
     * the next tier found no recipient"; a message that names none gives OTHER.
     */
    public static RecipientFailureTriggerType toRecipientFailureTriggerType(String auditMessage) {
        // Null counts as empty and gives OTHER. Locale.ROOT keeps upper-casing independent of the
        // default locale. Spaces become underscores so "initial event" matches INITIAL_EVENT.
        String message = auditMessage == null ? "" : auditMessage.toUpperCase(Locale.ROOT).replace(' ', '_');
        // Declaration order decides and the match is by substring: a message naming both
        // escalation and replacement gives ESCALATION.
        for (RecipientFailureTriggerType type : values()) {
            if (type != OTHER && message.contains(type.name())) {
                return type;
            }
        }
        return OTHER;
    }
}
