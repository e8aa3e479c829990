package com.mitebex.apex.model;

import java.sql.Timestamp;

/**
 * A model object that the data synchronizer keeps in step with an outside system through its
 * external key.
 */
public interface SynchronizableModelObject {
    /**
     * Pairs this object with its record in the outside system.
     */
    String getExternalKey();

    void setExternalKey(String externalKey);

    /**
     * Set when the outside system, not this one, keeps the object.
     */
    boolean isExternallyOwned();

    void setExternallyOwned(boolean externallyOwned);

    Timestamp getLastSyncDate();

    void setLastSyncDate(Timestamp lastSyncDate);
}
