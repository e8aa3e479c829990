package com.quabelor.services;

import com.mitebex.apex.model.location.Organization;

import java.nio.file.Path;

/** The file storage that keeps the attachments of an organization's messages. */
public interface AttachmentStorageService {

    /** Deletes a directory, given relative to the organization's storage, with all it holds. */
    void deleteAttachmentDirectory(Organization organization, Path directory);
}
