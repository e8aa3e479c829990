package com.mitebex.apex.services.view;

/**
 * The service that keeps the EPIC data-upload jobs; the data synchronizer hands it to its job monitor.
 */
public interface EpicJobService {
}
