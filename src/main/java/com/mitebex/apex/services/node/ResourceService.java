package com.mitebex.apex.services.node;

import com.mitebex.apex.model.resource.ResourceSet;

import java.util.Collection;
import java.util.List;

/** The recorded phrases and other resources an organization keeps, by category. */
public interface ResourceService {

    /** The resource sets stored for a phrase, one per type (language) it is recorded in. */
    Collection<ResourceSet> getResourceSets(long orgId, String category, String phrase);

    /** For each phrase, in order, whether a recording of it exists in one of the voice languages. */
    List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String category, List<String> phrases, List<String> voiceLanguages);

    /** Deletes the expired resources. */
    void deleteExpiredResources();
}
