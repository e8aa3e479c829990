/*
 * Holds the state common to events and derives validity and data-variable access from it. Validity
 * comes from registerRequired: the domain name and the subclass's incident id must both be
 * non-null, and ensureValid throws when either is missing. Data variables are read from the
 * protected commodity, which the subclass sets; until then each reader returns null or an empty
 * iterator rather than failing. Other members are plain properties, with priority starting at
 * MEDIUM and the UUID fixed when the object is made.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.attribute.Validatable;
import com.mitebex.foundation.type.Priority;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * What every event holds: its identity, company, domain, status, priority, sender, and its data
 * (the commodity) and metadata, which the subclass creates.
 */
public abstract class AbstractEventImpl extends AlarmPointModelObject implements Validatable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the subclass and may be null, which each variable reader below checks before using
     * it.
     */
    protected EventCommodity eventCommodity;
    protected EventMetadata eventMetadata;

    /**
     * Random and final, so each new instance gets its own value, and there is no setter to change
     * it.
     */
    private final UUID uuid = UUID.randomUUID();
    /**
     * A primitive, so it reads 0 until set rather than null.
     */
    private long companyId;
    private String companyName;
    private String lastActionUser;
    private String applicationName;
    private ScriptPackageVersion scriptPackageVersion;
    private EventStatus status;
    private EventDomain domain;
    private String domainName;
    /**
     * Starts at MEDIUM so an event whose priority is never set still has one; setPriority can
     * still replace it with null.
     */
    private Priority priority = Priority.MEDIUM;
    private Date creationDate;
    private String sender;
    private Long enhancedMessageId;
    private SystemMessageType systemMessageType;
    private Long presentationId;
    private VoiceMessage voiceMessage;

    /**
     * Supplied by the subclass; registerRequired counts it as one of the two required values.
     */
    public abstract String getIncidentId();

    /** The event needs a domain name and an incident id. */
    @Override
    public List<Object> registerRequired() {
        // isValid treats a null anywhere in this list as a missing value, so an empty domain name
        // string still counts as present.
        return createRequiredList(getDomainName(), getIncidentId());
    }

    @Override
    public boolean isValid() {
        // Example: domain name "Ops" with a null incident id leaves a null in the required list,
        // so the event is not valid.
        return !registerRequired().contains(null);
    }

    /** @throws AlarmPointInvalidStateException when the event is not valid */
    protected void ensureValid() {
        // Callers use this as a guard before work that needs a domain name and incident id.
        if (!isValid()) {
            // Logs the event's id rather than its incident id, since the incident id may be the
            // value that is missing.
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_EVENT, getId()));
        }
    }

    /** The text of the data variable, or null when the event has no such variable. */
    public String getVariable(String name) {
        // Returns null without asking the commodity when no commodity is set yet.
        return eventCommodity == null ? null : eventCommodity.getStringValue(name);
    }

    /** The values of the data variable, or null when the event has no such variable. */
    public List<String> getListVariable(String name) {
        // Two separate null checks, no commodity or no field by that name; either case gives null,
        // not an empty list.
        CommodityField field = eventCommodity == null ? null : eventCommodity.getField(name);
        return field == null ? null : field.getValues();
    }

    public Iterator<CommodityField> getVariables() {
        // Gives an empty iterator rather than null when no commodity is set, so callers can loop
        // without a check; otherwise walks the values of the commodity's data map.
        return eventCommodity == null ? Collections.<CommodityField>emptyIterator()
                : eventCommodity.getData().values().iterator();
    }

    public UUID getUUID() {
        return uuid;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public ScriptPackageVersion getScriptPackageVersion() {
        return scriptPackageVersion;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public void setLastActionUser(String lastActionUser) {
        this.lastActionUser = lastActionUser;
    }

    public EventStatus getStatus() {
        return status;
    }

    public void setStatus(EventStatus status) {
        this.status = status;
    }

    /**
     * False for a null status, so an event whose status is not yet set is not terminated;
     * otherwise true for TERMINATED and each TERMINATED_ variant.
     */
    public boolean isTerminated() {
        return status != null && status.isTerminated();
    }

    public EventDomain getDomain() {
        return domain;
    }

    public void setDomain(EventDomain domain) {
        this.domain = domain;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Long getEnhancedMessageId() {
        return enhancedMessageId;
    }

    public void setEnhancedMessageId(Long enhancedMessageId) {
        this.enhancedMessageId = enhancedMessageId;
    }

    public SystemMessageType getSystemMessageType() {
        return systemMessageType;
    }

    public void setSystemMessageType(SystemMessageType systemMessageType) {
        this.systemMessageType = systemMessageType;
    }

    public Long getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(Long presentationId) {
        this.presentationId = presentationId;
    }

    public VoiceMessage getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }
}
