/*
 * Drives RecordingPopulator end to end in a child JVM and checks the database rows it leaves. Each
 * test writes files under a temporary folder, one subfolder per language, and runs the populator
 * on that folder. It then reads back the live rows whose phrase ends with this run's suffix, keyed
 * by set type and phrase, to compare ids across runs.
 */
package com.quabelor.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.server.ServerContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The recording populator started as the README says (its main, which exits, in a JVM of its own on the tests'
 * database): the recordings of the language folders uploaded, then only the new one, then all again with sync.
 */
class RecordingPopulatorTest {

    /**
     * Appended to every phrase so that stored() matches only rows this run wrote, even when the
     * database keeps rows from earlier runs.
     */
    private static final String RUN = UUID.randomUUID().toString();

    @TempDir
    Path folder;

    @Test
    void theLanguageFoldersAreUploadedThenOnlyTheNewFileThenAllAgainWithSync() throws Exception {
        record("English", "Welcome", "hello");
        record("French", "Welcome", "bonjour");
        populate(0, folder.toString());
        Map<String, Long> uploaded = stored();
        // Each key is the language folder in upper case, a slash and the file name without its
        // extension, so English/Welcome<RUN>.vox becomes ENGLISH/Welcome<RUN>.
        assertEquals(Set.of("ENGLISH/Welcome" + RUN, "FRENCH/Welcome" + RUN), uploaded.keySet());

        record("English", "Goodbye", "bye");
        populate(0, folder.toString());
        Map<String, Long> withTheNewFile = stored();
        assertEquals(3, withTheNewFile.size());
        // The first two rows keep their ids, so a run without sync only adds the new file.
        assertTrue(withTheNewFile.entrySet().containsAll(uploaded.entrySet()), withTheNewFile.toString());

        populate(0, folder.toString(), "sync");
        Map<String, Long> uploadedAgain = stored();
        assertEquals(withTheNewFile.keySet(), uploadedAgain.keySet());
        // With sync every key is still present but has a new id, so no id of the earlier rows is
        // still live.
        assertTrue(Collections.disjoint(withTheNewFile.values(), uploadedAgain.values()), uploadedAgain.toString());
    }

    @Test
    void aMissingFolderFails() throws Exception {
        // Exit code 1 is expected, and the exception shows in the output because stderr is merged
        // into it.
        String output = populate(1, folder.resolve("missing").toString());
        assertTrue(output.contains("java.nio.file.NoSuchFileException: " + folder.resolve("missing")), output);
    }

    private void record(String language, String phrase, String content) throws Exception {
        Path file = folder.resolve(language).resolve(phrase + RUN + ".vox");
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The stored recordings of this run that are not marked deleted: their id by set type and phrase. */
    private static Map<String, Long> stored() {
        Map<String, Long> stored = new HashMap<>();
        ServerContext.jdbc().query("select s.type, d.recording_phrase, d.resource_item_detail_id"
                + " from resource_item_details d join resource_sets s on s.resource_set_id = d.resource_set_id"
                + " where d.deleted_id = -1 and d.recording_phrase like ?",
                row -> {
                    // The key joins the set's type and the phrase; a second row with the same pair
                    // would overwrite the first.
                    stored.put(row.getString(1) + "/" + row.getString(2), row.getLong(3));
                }, "%" + RUN);
        return stored;
    }

    /** Runs RecordingPopulator.main on the class path and database settings of the tests; returns its output. */
    private static String populate(int exitCode, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path")));
        // Passed on only when set, so the child reads the same bootstrap settings, and so the same
        // database, as this JVM.
        if (System.getProperty("apex.bootstrap") != null) {
            command.add("-Dapex.bootstrap=" + System.getProperty("apex.bootstrap"));
        }
        command.add(RecordingPopulator.class.getName());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so a child that writes much cannot block on a
        // full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(exitCode, process.waitFor(), output);
        return output;
    }
}
