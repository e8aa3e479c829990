package com.mitebex.apex.services;

import com.mitebex.apex.model.resource.ResourceItemDetailImpl;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.apex.services.node.ResourceService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Resources (logos, recordings) kept in the datastore. A recording is stored in the resource set of its language, its
 * content a PostgreSQL large object; an uploaded recording file is a system recording (no organization, no category).
 */
public class ResourceServiceImpl implements ResourceService {

    /** The item type of an uploaded recording. */
    private static final String PHRASE_ITEM_TYPE = "PHRASE";

    private static final String QUERY_RESOURCE_SETS = "from ResourceSet";

    /**
     * Distinct because several details of one set can match. deletedId -1 marks a row not deleted;
     * the expiry statements treat any other value as deleted.
     */
    private static final String QUERY_RESOURCE_SETS_OF_PHRASE = "select distinct detail.resourceSet"
            + " from ResourceItemDetailImpl as detail"
            + " where detail.orgId = :orgId and detail.category = :category and detail.recordingPhrase = :phrase"
            + " and detail.deletedId = -1";

    /**
     * uniqueResult in uploadFile throws if two undeleted system recordings of a phrase share a
     * set, so a replacement marks the old one deleted.
     */
    private static final String QUERY_SYSTEM_RECORDING = "from ResourceItemDetailImpl as detail"
            + " where detail.resourceSet = :resourceSet and detail.recordingPhrase = :phrase"
            + " and detail.orgId is null and detail.category is null and detail.deletedId = -1";

    /** The checksum of a recording's content; the recording populator creates lo_md5. */
    private static final String QUERY_RECORDING_CHECKSUM = "select lo_md5(content) from resource_item_details"
            + " where resource_item_detail_id = :id";

    /**
     * Must run before DELETE_EXPIRED_RECORDINGS. Deleting the rows does not remove their large
     * objects, and after that their OIDs are lost.
     */
    private static final String UNLINK_EXPIRED_RECORDINGS = "select lo_unlink(content) from resource_item_details"
            + " where deleted_id <> -1 and content is not null";

    private static final String DELETE_EXPIRED_RECORDINGS = "delete from ResourceItemDetailImpl where deletedId <> -1";

    private SessionFactory sessionFactory;

    /** The datastore file name of an identifier: characters a file name cannot hold become '_'. */
    public static String makeDatastoreFileName(String identifier) {
        // For example, "Main Menu/1" becomes "Main_Menu_1". Different identifiers can map to the
        // same name.
        return identifier.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ResourceSet> getResourceSets(long orgId, String category, String phrase) {
        return getSession().createQuery(QUERY_RESOURCE_SETS_OF_PHRASE)
                .setParameter("orgId", orgId)
                .setParameter("category", category)
                .setParameter("phrase", phrase)
                .list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ResourceSet> getResourceSets() {
        return getSession().createQuery(QUERY_RESOURCE_SETS).list();
    }

    /**
     * The file's path below {@code baseFolder} is {@code <language folder>/<phrase>.vox}: the language folder names the
     * type of its resource set (case ignored, e.g. English for ENGLISH), and a file outside such a folder is not
     * stored. A stored recording of the phrase is replaced, unless {@code onlyNew} and its content has the file's
     * checksum.
     */
    @Override
    public boolean uploadFile(File file, String baseFolder, Collection<ResourceSet> sets, boolean onlyNew) {
        try {
            // baseFolder must be canonical, with '/' separators and a trailing '/'. With base
            // "/rec/", the file /rec/English/hello.vox gives "English/hello.vox". Without the
            // trailing '/', the language is empty and no set matches.
            String path = file.getCanonicalPath().replace(File.separatorChar, '/').substring(baseFolder.length());
            String language = StringUtils.substringBefore(path, "/");
            // The type match ignores case, and the first matching set wins.
            ResourceSet resourceSet = sets.stream().filter(set -> set.getType().equalsIgnoreCase(language))
                    .findFirst().orElse(null);
            if (resourceSet == null) {
                return false;
            }
            // This is everything after the language folder, without the extension: "hello". A
            // deeper path gives "sub/hello".
            String phrase = FilenameUtils.removeExtension(StringUtils.substringAfter(path, "/"));
            // The whole file is held in memory.
            byte[] content = FileUtils.readFileToByteArray(file);

            Session session = getSession();
            ResourceItemDetailImpl stored = (ResourceItemDetailImpl) session.createQuery(QUERY_SYSTEM_RECORDING)
                    .setParameter("resourceSet", resourceSet)
                    .setParameter("phrase", phrase)
                    .uniqueResult();
            if (stored != null) {
                // A match needs lo_md5 to return the same lowercase hex string as md5Hex. Any
                // other result counts as changed content, and the recording is replaced.
                if (onlyNew && DigestUtils.md5Hex(content).equals(session.createNativeQuery(QUERY_RECORDING_CHECKSUM)
                        .setParameter("id", stored.getId()).uniqueResult())) {
                    return false;
                }
                // The old row stays, marked deleted, until deleteExpiredResources removes it with
                // its large object.
                stored.setIsDeleted(true);
            }
            session.save(new ResourceItemDetailImpl(resourceSet, phrase, PHRASE_ITEM_TYPE,
                    session.getLobHelper().createBlob(content)));
            return true;
        } catch (IOException e) {
            // Only the path and file reads throw here, and both come before any change to the
            // session.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String category, List<String> phrases,
            List<String> voiceLanguages) {
        List<Boolean> recorded = new ArrayList<>();
        for (String phrase : phrases) {
            // Gives one entry per phrase, in order. Enum.valueOf needs the set type to be exactly
            // a ResourceSetType name, case included, or it throws IllegalArgumentException.
            recorded.add(getResourceSets(orgId, category, phrase).stream().anyMatch(
                    set -> voiceLanguages.contains(ResourceSetType.valueOf(set.getType()).getVoiceLanguage())));
        }
        return recorded;
    }

    /** Removes the recordings marked deleted (replaced ones), with their large objects. */
    @Override
    public void deleteExpiredResources() {
        Session session = getSession();
        // list() runs the select only for the lo_unlink side effect; the results are dropped.
        session.createNativeQuery(UNLINK_EXPIRED_RECORDINGS).list();
        session.createQuery(DELETE_EXPIRED_RECORDINGS).executeUpdate();
    }

    private Session getSession() {
        // Needs a session bound to the current context, such as by a running transaction.
        return sessionFactory.getCurrentSession();
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
}
