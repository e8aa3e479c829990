package com.mitebex.apex.model.resource;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.sql.Blob;

/**
 * A stored recording of a phrase, in the resource set of its language; its content is a PostgreSQL large object. An
 * organization's recordings carry its id and their category; the system recordings that the recording populator
 * uploads carry neither. A replaced recording is marked deleted until the expired resources are removed.
 */
public class ResourceItemDetailImpl extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private Long orgId;
    private String category;
    private String recordingPhrase;
    private String resourceItemType;
    private ResourceSet resourceSet;
    private Blob content;
    /**
     * -1 means not deleted.
     */
    private long deletedId = -1;

    /** For Hibernate. */
    ResourceItemDetailImpl() {
    }

    /**
     * Leaves orgId and category unset, as the system recordings carry neither.
     */
    public ResourceItemDetailImpl(ResourceSet resourceSet, String recordingPhrase, String resourceItemType,
            Blob content) {
        this.resourceSet = resourceSet;
        this.recordingPhrase = recordingPhrase;
        this.resourceItemType = resourceItemType;
        this.content = content;
    }

    public void setIsDeleted(boolean isDeleted) {
        // A deleted row holds its own id, a live one -1: row 57 marked deleted holds 57. The id
        // must be set before this call.
        this.deletedId = isDeleted ? getId() : -1;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ResourceItemDetailImpl.class;
    }
}
