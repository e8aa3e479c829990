package com.mitebex.apex.services.view;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;

import java.util.List;

/** The named values (properties) of event domains. */
public interface EventDomainConstantService {

    /** A modifiable list of the domain's constants. */
    List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain eventDomain);

    /** A new, unsaved constant. */
    EventDomainConstant createEventDomainConstant();

    /**
     * Takes new constants from createEventDomainConstant as well as ones already stored.
     */
    void saveOrUpdateEventDomainConstant(EventDomainConstant eventDomainConstant);
}
