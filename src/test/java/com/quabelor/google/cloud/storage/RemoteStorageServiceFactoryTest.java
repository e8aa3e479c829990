/*
 * Runs RemoteStorageServiceFactory against the in-memory storage of LocalStorageHelper, taking one
 * bucket through upload, listing, move, download, delete and recursive directory delete. It also
 * checks that the static create refuses a resolver without a service account key.
 */
package com.quabelor.google.cloud.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.cloud.storage.contrib.nio.testing.LocalStorageHelper;
import com.quabelor.services.FileDetail;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class RemoteStorageServiceFactoryTest {

    /**
     * Names the uploads bucket and returns no key, which in-memory storage ignores but which makes
     * create fail.
     */
    private static final StorageConfigResolver UPLOADS = new StorageConfigResolver() {
        @Override
        public String getGcpProjectID() {
            return "fake-project-for-testing";
        }

        @Override
        public String getBucketName() {
            return "uploads";
        }

        @Override
        public String getObjectAdminServiceAccount() {
            return "uploads-admin";
        }

        @Override
        public String getObjectAdminServiceAccountKey() {
            return null;
        }
    };

    @Test
    void uploadsListsMovesDownloadsAndDeletesADirectoryTree() throws Exception {
        RemoteStorageServiceFactory storage = new RemoteStorageServiceFactory(LocalStorageHelper.getOptions(), UPLOADS);
        storage.createDirectory(Paths.get("/org1/imports"));
        // upload returns the number of bytes written: a,b then a newline then 1,2 is 7 bytes.
        assertEquals(7, storage.upload(Paths.get("/org1/imports/users.csv"), bytes("a,b\n1,2")));
        // The nested old folder needs no createDirectory before a file is uploaded into it.
        assertEquals(3, storage.upload(Paths.get("/org1/imports/old/teams.txt"), bytes("x y")));

        // The listing of imports holds only its direct file, not teams.txt inside old.
        assertEquals(List.of(new FileDetail("users.csv", 7L)), storage.listDirectory(Paths.get("/org1/imports"), true));

        assertTrue(storage.move(Paths.get("/org1/imports/users.csv"), Paths.get("/org1/imports/old/users.csv")));
        // Moving a source that no longer exists returns false rather than throwing.
        assertFalse(storage.move(Paths.get("/org1/imports/users.csv"), Paths.get("/org1/other.csv")), "already moved");
        // Entries come back in name order, each with its size.
        assertEquals(List.of(new FileDetail("teams.txt", 3L), new FileDetail("users.csv", 7L)),
                storage.listDirectory(Paths.get("/org1/imports/old"), true));
        try (InputStream in = storage.streamDownload(Paths.get("/org1/imports/old/users.csv"))) {
            assertEquals("a,b\n1,2", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("x y", new String(storage.downloadAll(Paths.get("/org1/imports/old/teams.txt")).readAllBytes(), StandardCharsets.UTF_8));

        assertTrue(storage.delete(Paths.get("/org1/imports/old/teams.txt")));
        // After delete, a download of the same path throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> storage.downloadAll(Paths.get("/org1/imports/old/teams.txt")));
        // /org10 starts with the text /org1, so it shows that deleteDirectory matches whole path
        // segments.
        storage.upload(Paths.get("/org10/users.csv"), bytes("b"));
        storage.deleteDirectory(Paths.get("/org1"));
        assertEquals(List.of(), storage.listDirectory(Paths.get("/org1/imports/old"), true));
        assertEquals("b", new String(storage.downloadAll(Paths.get("/org10/users.csv")).readAllBytes(), StandardCharsets.UTF_8),
                "a sibling whose name starts with the directory's name stays");
        // streamDownload also throws FileNotFoundException for a path removed with its directory.
        assertThrows(FileNotFoundException.class, () -> storage.streamDownload(Paths.get("/org1/imports/old/users.csv")));
    }

    @Test
    void createRefusesAResolverWithoutAServiceAccountKey() {
        assertThrows(RemoteStorageServiceFactory.StorageServiceException.class, () -> RemoteStorageServiceFactory.create(UPLOADS));
    }

    private static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
