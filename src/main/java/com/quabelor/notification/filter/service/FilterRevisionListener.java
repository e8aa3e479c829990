package com.quabelor.notification.filter.service;

import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.notification.filter.filter.ConfigurableFilter;
import com.quabelor.notification.filter.filter.NotificationFilter;

import java.util.UUID;

import lombok.NonNull;

/**
 * The NotificationFilterService invokes this to notify consumers of a filter revision.
 */
public interface FilterRevisionListener {
    /**
     * Invoked when a filter for a specific organization has been revised.
     *
     * @param revisedFilter The filter that was revised
     * @param revisionOperation The operation that was used to revise the filter
     */
    void onFilterRevision(@NonNull UUID customerUuid, @NonNull Operation revisionOperation, @NonNull NotificationFilter revisedFilter);

    /**
     * Invoked when a filter for a specific organization has been removed.
     *
     * @param filterUuid the ID of the filter to which this revision applies
     */
    void onFilterDelete(@NonNull UUID customerUuid, @NonNull UUID filterUuid);

    /**
     * Makes sure the customer has exactly one global filter of the default filter's type, adding
     * or removing the default as needed.
     */
    void ensureGlobalFilterExists(@NonNull UUID customerUuid, @NonNull ConfigurableFilter defaultFilter);
}
