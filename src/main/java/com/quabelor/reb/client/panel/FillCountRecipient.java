package com.quabelor.reb.client.panel;

import com.quabelor.domain.recipient.RecipientCategory;

/**
 * A recipient counted when a panel's recipients are filled in: id, target name and category,
 * filled by a query through its setters.
 */
public class FillCountRecipient {

    /**
     * All three start null and are written only through the setters, so an unset one stays null.
     */
    private Long recipientId;
    private String targetName;
    private RecipientCategory recipientCategory;

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setRecipientCategory(RecipientCategory recipientCategory) {
        this.recipientCategory = recipientCategory;
    }
}
