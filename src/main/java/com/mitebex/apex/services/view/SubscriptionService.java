package com.mitebex.apex.services.view;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.location.Organization;

/**
 * Event domains, subscriptions and the notifications made for them; the methods are those the
 * services and the event runner call.
 */
public interface SubscriptionService {

    EventDomain createEventDomain(String name, Organization organization, boolean integration);
}
