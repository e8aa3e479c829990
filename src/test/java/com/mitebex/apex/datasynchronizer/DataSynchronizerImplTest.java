package com.mitebex.apex.datasynchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.datasynchronizer.DataSynchronizerImpl.SyncReturnValue;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSynchronizerImplTest {
    private static final String CONFIG = "<alarmpoint-synchronizer>"
            + "<company name=\"Old\" one_db=\"true\"><staging_area properties_file=\"old.properties\"/></company>"
            + "</alarmpoint-synchronizer>";

    @TempDir
    Path dir;

    @AfterEach
    void reset() {
        RecordingSynchronizer.reportNothing = false;
    }

    private SyncReturnValue run(boolean standAlone, String... args) throws Exception {
        return new DataSynchronizerImpl().doWork(args, standAlone, "sync-test");
    }

    @Test
    void synchronizesTheStagedCompanyAndExitsWithZero() throws Exception {
        Path config = Files.writeString(dir.resolve("sync.xml"), CONFIG);

        SyncReturnValue result = run(true, "-c", config.toString(), "-p", "staging.properties", "-n", "Acme");

        assertEquals(0, result.getExitValue());
        String configuration = RecordingSynchronizer.last.configuration;
        assertTrue(configuration.contains("<staging_area properties_file=\"staging.properties\" />"), configuration);
        assertFalse(configuration.contains("old.properties"), configuration);
        assertTrue(configuration.contains("name=\"Acme\"") && configuration.contains("one_db=\"false\""), configuration);
        // no EPIC manifest: archive version 1.0 drops "voice_ivr" and "fax", and the password reset is forced
        assertEquals(Arrays.asList("user"), RecordingSynchronizer.last.tableNames());
        assertTrue(RecordingSynchronizer.last.webPassword.isForcePasswordReset());
        assertEquals(1, result.getReport().getSuccessCount());
    }

    @Test
    void parsesFlagsAndTheirValues() {
        DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();
        assertEquals("b.properties", synchronizer.parseParameters(new String[] {"-c", "a.xml", "-P", "b.properties"})
                .get(DataSynchronizerFlag.PROPERTIES_FILE));
        // a flag with no value keeps its own token, which is no valid value
        AlarmPointInvalidArgumentException missingValue = assertThrows(AlarmPointInvalidArgumentException.class,
                () -> synchronizer.checkValidParams(synchronizer.parseParameters(new String[] {"-c"})));
        assertEquals("Parameter :: configuration file :: is invalid.", missingValue.getMessage());
    }

    @Test
    void badArgumentsExitWithMinusOne() throws Exception {
        SyncReturnValue none = run(true);
        assertEquals(-1, none.getExitValue());
        assertTrue(none.getExitMessage().contains(PromptErrorMessages.INVALID_NUMBER_OF_PARAM.getMessage()));

        // a value before any flag is an unknown flag, not a NullPointerException
        SyncReturnValue noFlag = run(true, "sync.xml", "-c", "sync.xml");
        assertEquals(-1, noFlag.getExitValue());
        assertTrue(noFlag.getExitMessage().contains("Parameter :: unknown flag :: is invalid."), noFlag.getExitMessage());

        SyncReturnValue missingFile = run(true, "-c", dir.resolve("missing.xml").toString());
        assertEquals(-1, missingFile.getExitValue());
        assertTrue(missingFile.getExitMessage().startsWith(PromptErrorMessages.FAILED_TO_PROCESS_CONFIG.getMessage()));
    }

    @Test
    void aRunWithoutReportsExitsWithMinusTwoOrThrowsWhenEmbedded() throws Exception {
        Path config = Files.writeString(dir.resolve("sync.xml"), CONFIG);
        RecordingSynchronizer.reportNothing = true;

        assertEquals(-2, run(true, "-c", config.toString()).getExitValue());
        assertThrows(NullPointerException.class, () -> run(false, "-c", config.toString()));
    }
}
