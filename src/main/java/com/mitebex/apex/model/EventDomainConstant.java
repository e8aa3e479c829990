package com.mitebex.apex.model;

/** A named value (property) of an event domain, with its description. */
public interface EventDomainConstant {
    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getValue();

    void setValue(String value);

    EventDomain getEventDomain();

    /**
     * Stores only this side of the link; EventDomainImpl holds no list of constants.
     */
    void setEventDomain(EventDomain eventDomain);
}
