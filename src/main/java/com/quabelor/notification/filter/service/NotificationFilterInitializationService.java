package com.quabelor.notification.filter.service;

import com.quabelor.notification.filter.filter.NotificationFilter;
import com.quabelor.notification.filter.filter.Prefilter;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Retrieves any filters that need to be in existence prior to beginning to process notifications.
 */
public interface NotificationFilterInitializationService {

    /**
     * A null result means the customer gets no filter chain at startup.
     */
    List<NotificationFilter> getOrganizationFilters(@NonNull UUID targetId);

    List<Prefilter> getOrganizationPrefilters(@NonNull UUID targetId);

    /**
     * Registers a listener who will be notified of revisions made to the filters
     * @param revisionListener Will be notified
     */
    void registerFilterRevisionListener(FilterRevisionListener revisionListener);
}
