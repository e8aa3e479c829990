package com.mitebex.apex.model;

/**
 * A model object that is marked deleted rather than removed.
 */
public interface DurableModelObject {
    /**
     * True once deleted; the record remains, so deleted objects can still be loaded.
     */
    boolean getIsDeleted();

    void setIsDeleted(boolean isDeleted);
}
