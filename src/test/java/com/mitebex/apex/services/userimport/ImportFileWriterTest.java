/*
 * Checks ImportFileWriter on local paths, with no storage service, constants or organization given
 * and the last flag false. A plain CSV upload and an uploaded zip of one entry are both stored as
 * a zip holding exactly one entry, named with the job's file name. A zip of two entries must be
 * refused with an exception, leaving no file behind. The zip helper writes each entry's name plus
 * " content" as its data, which is what the assertions compare against.
 */
package com.mitebex.apex.services.userimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFileWriterTest {

    @TempDir
    Path dir;

    @Test
    void anUploadIsStoredAsAZipOfOneEntryUnderTheGivenName() throws Exception {
        // The uploads folder is not made beforehand, yet the test expects the write to succeed.
        Path out = dir.resolve("uploads/job1.zip");
        String csv = "User,First Name\njsmith,John\n";
        ImportFileWriter writer = new ImportFileWriter(out.toString(), "job1.csv", null, null, null, false);

        writer.write(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
        assertEquals(csv, storedEntry(out));
        // an uploaded zip is rezipped under the same entry name, whatever it was called
        writer.write(new ByteArrayInputStream(zip("users.csv").toByteArray()));
        // The second write replaces the first file, and the entry keeps the name job1.csv though
        // the uploaded entry was users.csv.
        assertEquals("users.csv content", storedEntry(out));
    }

    /**
     * Fails unless the zip holds exactly one entry named job1.csv, and returns that entry's text.
     */
    private static String storedEntry(Path out) throws Exception {
        try (ZipInputStream stored = new ZipInputStream(new FileInputStream(out.toFile()))) {
            assertEquals("job1.csv", stored.getNextEntry().getName());
            String content = new String(stored.readAllBytes(), StandardCharsets.UTF_8);
            assertNull(stored.getNextEntry());
            return content;
        }
    }

    @Test
    void aZipOfTwoFilesIsRefusedAndNothingIsStored() throws Exception {
        Path out = dir.resolve("job2.zip");
        ImportFileWriter writer = new ImportFileWriter(out.toString(), "job2.csv", null, null, null, false);
        ByteArrayOutputStream twoFiles = zip("a.csv", "b.csv");

        assertThrows(AlarmPointRuntimeException.class,
                () -> writer.write(new ByteArrayInputStream(twoFiles.toByteArray())));
        // The refused upload leaves no output file at the target path.
        assertFalse(out.toFile().exists());
    }

    /**
     * Each entry's content is its own name plus " content", e.g. "users.csv content".
     */
    private static ByteArrayOutputStream zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write((name + " content").getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes;
    }
}
