/*
 * Implements a command-line client whose "file" command copies a ZIP of CSV files, rewrites its
 * manifest.xml entry to record a local network address, validates the copy and uploads it to a web
 * service; "decrypt" hands its argument to EpicFileUtil. To upload, a serializer runs on its own
 * thread and writes the file into a chain of counting and GZIP streams that feeds a pipe.
 * Meanwhile the main thread's Transporter reads the other end of that pipe and sends the data.
 * Usage errors, missing configuration and upload failures end the process with exit status -1, and
 * failed validation ends it with status 2.
 */
package com.quabelor.epic.client;

import com.mitebex.foundation.io.CrcOutputStream;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.EpicFileUtil;
import com.quabelor.epic.EpicUploadDataType;
import com.quabelor.epic.client.serialization.FromDiskSerializer;
import com.quabelor.epic.client.serialization.Serializer;
import com.quabelor.epic.client.transport.Transporter;
import com.quabelor.epic.client.zipvalidation.validators.ZipFileValidator;
import com.quabelor.epic.serialization.Manifest;
import com.quabelor.epic.util.EpicVersionUtil;
import com.quabelor.epic.util.PropertiesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class Main {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Main.class);
    private static final String TRANSPORT_CONFIG = "../conf/transport.properties";

    private static final String USAGE = "Usage:"
            + "\n"
            + "  epic file filename.zip [-f | --force | -v | --validate] (upload a ZIP file containing CSV files)"
            + "\n"
            + "    -f,  --force                  Force upload of ZIP file regardless of validation result\n"
            + "    -v,  --validate               Validate the ZIP file without uploading\n";

    private static final String REQUIRES_ZIP_FILE_NAME = " requires .zip file name";
    private static final String INVALID_OPTION = " Invalid command option ";

    /**
     * The "decrypt" branch reads args[1] directly, inside a try whose catch passes any exception
     * to EpicFileUtil.usage.
     */
    public static void main(String[] args) throws IOException {
        LOGGER.info("E.P.I.C. Control Client " + EpicVersionUtil.getEpicVersion());
        if (args.length < 1) {
            LOGGER.error("Missing command.\n  Usage:\n  epic file filename.zip [-f | --force | -v | --validate] (upload a ZIP file containing CSV files)\n    -f,  --force                  Force upload of ZIP file regardless of validation result\n    -v,  --validate               Validate the ZIP file without uploading\n");
            System.exit(-1);
        }
        String command = args[0].trim();
        if ("file".equalsIgnoreCase(command)) {

            // Command to upload a ZIP file of CSV files to the EPIC server.
            if (args.length < 2) {
                printUsageAndExit(command, REQUIRES_ZIP_FILE_NAME);
            }

            String fileName = args[1].trim();
            // The name has already been trimmed, and the test is case-sensitive, so "DATA.ZIP" is
            // rejected with the usage message.
            if (!fileName.trim().endsWith(".zip")) {
                printUsageAndExit(command, REQUIRES_ZIP_FILE_NAME);
            }

            boolean validateOnly = false;
            boolean forceSync = false;

            // check for options
            if (args.length == 3) {
                String option = args[2].trim();
                if (option.equals("-v") || option.equals("--validate")) {
                    validateOnly = true;
                } else if (option.equals("-f") || option.equals("--force")) {
                    forceSync = true;
                } else {
                    printUsageAndExit(command, INVALID_OPTION + "'" + option + "'");
                }
            }

            // copy the ZIP file, adding the client IP address to its manifest

            String uploadFile = updateZipSyncManifest(fileName);

            // validate it

            boolean validationResult = new ZipFileValidator().validate(uploadFile);

            // conditionally send to the server

            if (forceSync || (!validateOnly && validationResult)) {
                uploadFile(uploadFile);
            }

            // This check comes after any upload, so a forced upload of a ZIP that failed
            // validation still ends with exit status 2.
            if (!validationResult) {
                System.exit(2);
            }

        } else if ("decrypt".equalsIgnoreCase(command)) {
            try {
                new EpicFileUtil(args[1]).unzip();
            } catch (Exception e) {
                EpicFileUtil.usage(e);
            }
        } else {
            printUsageAndExit(command, "");
        }
    }

    /**
     * The command is placed inside single quotes and extraMessage fills the %s after them: command
     * "file" with " requires .zip file name" logs "Invalid command usage 'file' requires .zip file
     * name." followed by USAGE.
     */
    private static void printUsageAndExit(String command, String extraMessage) {
        String usage = String.format("Invalid command usage '" + command + "'%s.\n%s", extraMessage, USAGE);
        LOGGER.error(usage);
        System.exit(-1);
    }

    private static void uploadFile(String fileName) {
        Serializer serializer = new FromDiskSerializer(fileName);
        uploadStreamToServer(serializer, EpicUploadDataType.ZIP_SYNC);
    }

    /**
     * The chain, from writer to reader, is uncompressed counter, GZIP, compressed counter,
     * CrcOutputStream, then the pipe. Each counter therefore measures its own side of the
     * compression. The pipe holds 4096 bytes, so the serializer thread blocks whenever the buffer
     * is full until the transport reads. Writer and reader must run on separate threads, because a
     * single thread using both ends of a Java pipe can deadlock.
     */
    private static void uploadStreamToServer(Serializer serializer, EpicUploadDataType uploadType) {
        Transporter transport = null;
        try {
            transport = instantiateTransport(uploadType);
        } catch (IOException e) {
            LOGGER.error("Could not access the webservice.  " + e.getLocalizedMessage(), e);
            System.exit(-1);
        }

        PipedInputStream inputStream = new PipedInputStream(4096);
        PipedOutputStream outputStream = null;
        try {
            // The job is started before the pipe is connected, and the returned name is passed to
            // transport for this upload.
            String filename = transport.startJob();
            outputStream = new PipedOutputStream(inputStream);

            final CrcOutputStream checkedOutputStream = new CrcOutputStream(outputStream);
            final CountingOutputStream compressed = new CountingOutputStream(checkedOutputStream);
            GZIPOutputStream zipOutput = new GZIPOutputStream(compressed);
            final CountingOutputStream uncompressed = new CountingOutputStream(zipOutput);

            Thread serializerThread = new Thread(new Runnable() {
                public void run() {
                    // FromDiskSerializer closes the stream it receives once the file is written.
                    // Closing the GZIP layer writes the GZIP trailer.
                    serializer.serialize(uncompressed);
                }
            });
            serializerThread.setName("Epic-Serializer");
            serializerThread.start();

            // This call runs on the main thread, reading from the pipe while the serializer thread
            // writes into it.
            transport.transport(inputStream, filename);

            printCompressionRatio(compressed, uncompressed);
        } catch (ConnectException e) {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage()
                    + ". This may be due to an invalid web server URL in your conf/transport.properties"
                    + " file; check the file to ensure that the correct URL has been specified.", e);
            System.exit(-1);
        } catch (IOException e) {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage(), e);
            System.exit(-1);
        } catch (RuntimeException e) {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage(), e);
            System.exit(-1);
        } finally {
            // The writing end is closed here on every path, including after a transport failure.
            IOUtils.closeQuietly(outputStream);
        }
    }

    private static void printCompressionRatio(final CountingOutputStream compressed,
                                              final CountingOutputStream uncompressed) {

        long compressedBytes = compressed.getByteCount();
        long uncompressedBytes = uncompressed.getByteCount();
        // The ratio is a percentage of the uncompressed size: 1,000,000 uncompressed bytes and
        // 250,000 compressed bytes give 25.0, which the "0.#" pattern prints as "25". The kB
        // figures use integer division, so 1,500 bytes prints as 1kB.
        double ratio = (compressedBytes * 100.0) / (uncompressedBytes);

        DecimalFormat format = new DecimalFormat("0.#");

        LOGGER.info("Uncompressed size: " + uncompressedBytes / 1024 + "kB.  Compressed size: "
                + compressedBytes / 1024 + "kB (" + format.format(ratio) + "% of the original size).");
    }

    /**
     * The configuration path is relative to the working directory. WS_URL, WS_USERNAME,
     * WS_PASSWORD and COMPANY_NAME are read as mandatory and the five proxy settings as optional.
     * The upload type is passed as its enum constant name, for example "ZIP_SYNC".
     */
    private static Transporter instantiateTransport(EpicUploadDataType uploadType) throws IOException {
        Properties transportConfig = PropertiesLoader.loadProperties(TRANSPORT_CONFIG);

        String baseUrl = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_URL");
        String username = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_USERNAME");
        String password = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_PASSWORD");
        String companyName = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "COMPANY_NAME");

        // proxy information
        String proxyServerName = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_SERVER_NAME");
        String proxyPort = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_PORT");
        String proxyUsername = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_USERNAME");
        String proxyPassword = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_PASSWORD");
        String proxyNtlmDomain = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_NTLM_DOMAIN");

        return new Transporter(baseUrl, username, password, companyName, uploadType.name()
                , proxyServerName, proxyPort, proxyUsername, proxyPassword, proxyNtlmDomain);
    }

    private static void addIP(Manifest manifest) {

        String clientAddress = null;

        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddrs = netInterfaces.nextElement().getInetAddresses();
                while (inetAddrs.hasMoreElements()) {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (clientAddress == null || inetAddr.isSiteLocalAddress()) {
                        clientAddress = inetAddr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            clientAddress = "Error obtaining client address";
        }

        // The value is still null here only when no interface reported any address.
        if (clientAddress == null) {
            clientAddress = "No client address found";
        }

        manifest.setProperty("clientIPAddress", clientAddress);
    }

    /**
     * Each entry is recreated from its name alone, so other metadata of the source entries is not
     * carried over. The manifest is matched case-insensitively but always written as
     * "manifest.xml". If the source has no manifest entry, no address is recorded. The caller
     * receives the canonical path of the temporary copy.
     */
    private static String updateZipSyncManifest(String file) throws IOException {

        // The suffix has no dot, so the temp name ends in "zip" rather than ".zip". The temp file
        // is deleted when the JVM exits.
        File tmp = File.createTempFile("quabelor-epic", "zip");
        tmp.deleteOnExit();

        try (ZipFile zipFile = new ZipFile(file);
             ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp));) {
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry current = e.nextElement();
                if (!current.getName().equalsIgnoreCase("manifest.xml")) {
                    zos.putNextEntry(new ZipEntry(current.getName()));
                    InputStream is = zipFile.getInputStream(current);
                    IOUtils.copy(is, zos);
                } else {
                    zos.putNextEntry(new ZipEntry("manifest.xml"));
                    InputStream is = zipFile.getInputStream(current);
                    Manifest m = new Manifest(is);

                    addIP(m);

                    m.storeToXML(zos, null);
                }
                zos.closeEntry();
            }
        }

        return tmp.getCanonicalPath();

    }
}
