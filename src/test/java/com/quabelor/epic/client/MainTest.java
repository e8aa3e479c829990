/*
 * Runs the epic client as a separate JVM against a local upload server started from stubs/epic,
 * and checks exit codes, console output, logs/error.csv and the files the server writes. One
 * server and one temporary tree serve every test. Each test builds a run folder beside a conf
 * folder holding transport.properties, calls epic with the client's arguments, and counts the .gz
 * uploads. Uploads pile up in one storage folder across tests, so counts are compared with the
 * count taken at the start of the same test.
 */
package com.quabelor.epic.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.foundation.security.AES;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the epic command-line client as its own process, as a user would, against the EPIC upload
 * stand-in of stubs/epic.
 */
class MainTest {

    private static final Path SAMPLE = Paths.get("src/test/resources/epic/sample");

    /**
     * Static so one folder holds the keystore, settings, zips and uploads for the whole class.
     */
    @TempDir
    static Path tmp;
    private static Process standIn;
    private static Path storage;
    private static Path workDir;
    private static Path validZip;
    private static Path badZip;

    @BeforeAll
    static void startStandIn() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed at once so the server process can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before any AES use and handed to each client process in epic(), so encryption here
        // and decryption there use the same keystore file.
        System.setProperty("foundation.keystore", tmp.resolve("keystore.p12").toString());
        storage = tmp.resolve("uploads");
        // The server gets its port, storage folder, user name and password as arguments; inheritIO
        // shows its output in the test log.
        standIn = new ProcessBuilder(javaBin(), "stubs/epic/EpicUploadStandIn.java", String.valueOf(port),
                storage.toString(), "epic", "secret").inheritIO().start();
        // Polls up to 300 times, 100 ms apart (about 30 s), until a connection succeeds.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        workDir = writeSettings(tmp.resolve("plain"), transportSettings(port, "secret"), false);

        validZip = zip(tmp.resolve("sample.zip"), Map.of());
        // Changes Bob Jones's ACTION value from A to Sometimes, which the client rejects in
        // refusesAZipWithABadRow.
        String users = Files.readString(SAMPLE.resolve("ds_users.csv")).replace("Bob Jones,bjones,1002,bjones,A,Y", "Bob Jones,bjones,1002,bjones,Sometimes,Y");
        badZip = zip(tmp.resolve("bad.zip"), Map.of("ds_users.csv", users));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    @Test
    void uploadsAValidZipAndTheServerHoldsIt() throws Exception {
        List<Path> before = uploads();
        Result result = epic(workDir, "file", validZip.toString());

        assertEquals(0, result.exitCode, result.output);
        List<Path> after = uploads();
        assertEquals(before.size() + 1, after.size());
        // What remains is the one file this upload added.
        after.removeAll(before);
        // The upload is a gzip of a zip holding the sample CSVs plus a manifest.xml the client
        // adds.
        Map<String, byte[]> received = unzip(new GZIPInputStream(Files.newInputStream(after.get(0))));
        assertArrayEquals(Files.readAllBytes(SAMPLE.resolve("ds_users.csv")), received.get("ds_users.csv"));
        assertTrue(new String(received.get("manifest.xml"), StandardCharsets.UTF_8).contains("clientipaddress"));
        Properties job = new Properties();
        // The server writes the job settings into a .properties file with the same base name as
        // the .gz.
        job.load(Files.newBufferedReader(Paths.get(after.get(0).toString().replace(".gz", ".properties"))));
        assertEquals("ZIP_SYNC", job.getProperty("dataType"));
        assertEquals("Default Company", job.getProperty("companyName"));
    }

    @Test
    void refusesAZipWithABadRow() throws Exception {
        int before = uploads().size();
        Result result = epic(workDir, "file", badZip.toString());

        // Exit code 2 marks validation errors; the unchanged upload count below shows nothing was
        // sent.
        assertEquals(2, result.exitCode, result.output);
        assertTrue(result.output.contains("value for ACTION (Sometimes) that is not allowed"), result.output);
        // The error log starts with its header, then reports the bad row under the upper-cased
        // file name with category INVALID_OPTION.
        assertTrue(Files.readString(workDir.resolve("logs/error.csv")).startsWith("Source File, Line Number, Error Category, Description\nDS_USERS.CSV,3,INVALID_OPTION,"));
        assertEquals(before, uploads().size());
    }

    @Test
    void reportsDuplicatesBadValuesUnknownReferencesAndMissingFiles() throws Exception {
        // A HashMap, since Map.of rejects the null value that drops ds_teams.csv from the zip.
        Map<String, String> changed = new HashMap<>();
        // The appended row is expected to give three errors on the same row: a duplicate, a bad
        // format and an unknown reference.
        changed.put("ds_email_devices.csv", Files.readString(SAMPLE.resolve("ds_email_devices.csv")) + "E1,bob@@example,U9,Home,Active,Y,1,0,N,A,Y\n");
        changed.put("ds_teams.csv", null);
        Path zip = zip(tmp.resolve("faults.zip"), changed);

        Result result = epic(workDir, "file", zip.toString(), "-v");

        assertEquals(2, result.exitCode, result.output);
        List<String> errors = Files.readAllLines(workDir.resolve("logs/error.csv"));
        // Header plus four errors: three for the appended row and one for the missing entry.
        assertEquals(5, errors.size(), errors.toString());
        assertTrue(errors.get(1).startsWith("DS_EMAIL_DEVICES.CSV,3,DUPLICATE_VALUE,"), errors.get(1));
        assertTrue(errors.get(2).startsWith("DS_EMAIL_DEVICES.CSV,3,INVALID_FORMAT,"), errors.get(2));
        assertTrue(errors.get(3).startsWith("DS_EMAIL_DEVICES.CSV,3,INVALID_REFERENCE,"), errors.get(3));
        assertTrue(errors.get(4).contains(",MISSING_FILE,") && errors.get(4).contains("entry DS_TEAMS.CSV"), errors.get(4));
    }

    @Test
    void validateOnlyDoesNotUpload() throws Exception {
        int before = uploads().size();
        // --validate checks the zip and reports success but sends nothing.
        Result result = epic(workDir, "file", validZip.toString(), "--validate");

        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("Validation SUCCEEDED"), result.output);
        assertEquals(before, uploads().size());
    }

    @Test
    void forceUploadsDespiteErrorsAndStillExitsWithTwo() throws Exception {
        int before = uploads().size();
        // -f uploads the bad zip anyway, yet the exit code still reports the validation errors.
        Result result = epic(workDir, "file", badZip.toString(), "-f");

        assertEquals(2, result.exitCode, result.output);
        assertEquals(before + 1, uploads().size());
    }

    @Test
    void readsAnEncryptedTransportProperties() throws Exception {
        int before = uploads().size();
        // port() still reads the plain settings of workDir, so the encrypted copy points at the
        // same server.
        Path encrypted = writeSettings(tmp.resolve("encrypted"), transportSettings(port(), "secret"), true);
        // Read as ISO-8859-1 so any bytes decode; the key name not showing proves the file is not
        // plain properties text.
        assertTrue(Files.readString(encrypted.resolve("../conf/transport.properties"), StandardCharsets.ISO_8859_1).indexOf("WS_URL") < 0);

        Result result = epic(encrypted, "file", validZip.toString());

        assertEquals(0, result.exitCode, result.output);
        assertEquals(before + 1, uploads().size());
    }

    @Test
    void uploadsThroughTheConfiguredProxy() throws Exception {
        int before = uploads().size();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Nothing listens at WS_URL, so the upload only arrives if it goes through the proxy, here
        // the stand-in itself, which takes the absolute URL of a proxied request.
        Properties settings = transportSettings(closedPort, "secret");
        settings.setProperty("WS_URL", "http://localhost:" + closedPort);
        settings.setProperty("PROXY_SERVER_NAME", "127.0.0.1");
        settings.setProperty("PROXY_PORT", String.valueOf(port()));
        Result result = epic(writeSettings(tmp.resolve("proxied"), settings, false), "file", validZip.toString());

        assertEquals(0, result.exitCode, result.output);
        // The output names the proxy host and the server's own port.
        assertTrue(result.output.contains("Proxying through 127.0.0.1:" + port()), result.output);
        assertEquals(before + 1, uploads().size());
    }

    @Test
    void wrongCredentialsAreReportedWithTheServerStatus() throws Exception {
        Path wrong = writeSettings(tmp.resolve("wrong"), transportSettings(port(), "guess"), false);
        Result result = epic(wrong, "file", validZip.toString());

        // A wrong password gets 403 from the server, which the client reports with exit code 255.
        assertEquals(255, result.exitCode, result.output);
        assertTrue(result.output.contains("Server returned HTTP code 403"), result.output);
    }

    @Test
    void decryptExtractsAnEncryptedZip() throws Exception {
        Path encrypted = tmp.resolve("export.enc");
        try (InputStream in = Files.newInputStream(validZip)) {
            // Encrypts the valid zip with the shared keystore, giving a file the client can
            // decrypt.
            new AES().store(in, encrypted.toString());
        }
        Result result = epic(workDir, "decrypt", encrypted.toString());

        assertEquals(0, result.exitCode, result.output);
        // Decrypting export.enc extracts the zip into a folder named export beside it.
        assertArrayEquals(Files.readAllBytes(SAMPLE.resolve("ds_users.csv")), Files.readAllBytes(tmp.resolve("export/ds_users.csv")));
    }

    private static Properties transportSettings(int port, String password) {
        Properties settings = new Properties();
        settings.setProperty("WS_URL", "http://127.0.0.1:" + port);
        settings.setProperty("WS_USERNAME", "epic");
        settings.setProperty("WS_PASSWORD", password);
        settings.setProperty("COMPANY_NAME", "Default Company");
        return settings;
    }

    /** The client reads ../conf/transport.properties, so it runs in a folder beside conf. */
    private static Path writeSettings(Path base, Properties settings, boolean encrypt) throws Exception {
        // Both folders are created if absent; the settings go into conf, and the client runs from
        // run.
        Path conf = Files.createDirectories(base.resolve("conf"));
        Path run = Files.createDirectories(base.resolve("run"));
        String file = conf.resolve("transport.properties").toString();
        if (encrypt) {
            // With encrypt set the properties are stored through AES, so the client must decrypt
            // them to read them.
            new AES().storeProperties(settings, file);
        } else {
            try (OutputStream out = Files.newOutputStream(Paths.get(file))) {
                settings.store(out, null);
            }
        }
        return run;
    }

    private static int port() throws IOException {
        Properties settings = new Properties();
        settings.load(Files.newBufferedReader(workDir.resolve("../conf/transport.properties")));
        return Integer.parseInt(settings.getProperty("WS_URL").replaceAll(".*:", ""));
    }

    private static Path zip(Path target, Map<String, String> replaced) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(target));
             Stream<Path> files = Files.list(SAMPLE)) {
            // Sorted so the zip lists entries in name order. A key in replaced with a null value
            // drops that file, a key with text replaces its content, and other files are copied as
            // they are.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (replaced.containsKey(name) && replaced.get(name) == null) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(replaced.containsKey(name) ? replaced.get(name).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        return target;
    }

    private static Map<String, byte[]> unzip(InputStream in) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // readAllBytes on the zip stream reads only the current entry's data, up to its
                // end.
                entries.put(e.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }

    private static List<Path> uploads() throws IOException {
        try (Stream<Path> files = Files.list(storage)) {
            // Only .gz files count as uploads, so the .properties files beside them are skipped;
            // the list is mutable so callers can removeAll.
            return new ArrayList<>(Arrays.asList(files.filter(p -> p.toString().endsWith(".gz")).toArray(Path[]::new)));
        }
    }

    private static Result epic(Path dir, String... args) throws Exception {
        // The log4j path is made an absolute URI because the child runs in another folder; the
        // keystore property is passed on so encrypted settings and exports decrypt.
        List<String> command = new ArrayList<>(Arrays.asList(javaBin(),
                "-Dlog4j.configuration=" + Paths.get("conf/log4j.properties").toUri(),
                "-Dfoundation.keystore=" + System.getProperty("foundation.keystore"), "-cp", System.getProperty("java.class.path"),
                Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Runs in dir so the client's ../conf path finds the settings written for it; stderr is
        // merged into the captured output.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The output is drained before waiting, so a chatty client cannot stall on a full pipe.
        process.getInputStream().transferTo(output);
        // Fails the test if the client runs longer than two minutes.
        assertTrue(process.waitFor(2, TimeUnit.MINUTES));
        return new Result(process.exitValue(), output.toString(StandardCharsets.UTF_8));
    }

    private static String javaBin() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    }

    private static final class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
