package com.quabelor.reb.services.properties;

/**
 * Data access for the responses fetched for external property sets.
 */
public interface ExternalPropertySetDAO {

    /** Deletes the responses older than the archive period (milliseconds). */
    void purgeExternalPropertySetResponses(long archivePeriodMillis);
}
