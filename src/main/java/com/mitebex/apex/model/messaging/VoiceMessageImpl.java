package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A voice message of an organization: its recorded phrase, the domain it belongs to and what it depends
 * on (the type, such as SCENARIO or EVENT, and the id of that scenario or event).
 */
public class VoiceMessageImpl extends AlarmPointModelObject implements VoiceMessage {
    private static final long serialVersionUID = 1L;

    /**
     * The organization is held by id, not by reference.
     */
    private long orgId;
    private String phrase;
    private String domain;
    private String dependencyType;
    /**
     * The id of the scenario or event that dependencyType names.
     */
    private long dependencyId;

    /** For Hibernate. */
    VoiceMessageImpl() {
    }

    /**
     * Every field is fixed here; this class has no setters.
     */
    public VoiceMessageImpl(long orgId, String phrase, String domain, String dependencyType, long dependencyId) {
        this.orgId = orgId;
        this.phrase = phrase;
        this.domain = domain;
        this.dependencyType = dependencyType;
        this.dependencyId = dependencyId;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return VoiceMessageImpl.class;
    }
}
