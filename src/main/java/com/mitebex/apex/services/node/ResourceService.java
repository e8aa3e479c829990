package com.mitebex.apex.services.node;

import com.mitebex.apex.model.resource.ResourceSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

/** The recorded phrases and other resources an organization keeps, by category. */
public interface ResourceService {

    /** The resource sets stored for a phrase, one per type (language) it is recorded in. */
    Collection<ResourceSet> getResourceSets(long orgId, String category, String phrase);

    /** Every resource set stored. */
    Collection<ResourceSet> getResourceSets();

    /**
     * Stores a recording file as the resource its path below {@code baseFolder} names, in the one
     * of {@code sets} it belongs to.
     *
     * @param onlyNew true to leave a resource that is already stored as it is
     * @return whether the file was stored
     */
    boolean uploadFile(File file, String baseFolder, Collection<ResourceSet> sets, boolean onlyNew);

    /** For each phrase, in order, whether a recording of it exists in one of the voice languages. */
    List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String category, List<String> phrases, List<String> voiceLanguages);

    /** Deletes the expired resources. */
    void deleteExpiredResources();
}
