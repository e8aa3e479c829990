/*
 * Stand-in for the EPIC upload server, which is not part of this project and which no package
 * registry serves. It answers the two calls the epic client makes, on 127.0.0.1 only:
 *
 *   POST /rest/transport/start-job   headers username, password, companyName;
 *                                    query timeZone, dataType, version
 *                                    -> 200 with the new job's file name
 *   POST /rest/transport/upload-file same headers; query fileName (a started job) and the above;
 *                                    body: the gzipped ZIP
 *                                    -> 200 "Your upload will be processed."
 *
 * Errors: 400 missing parameter or a body that is not gzip data, 403 wrong credentials,
 * 404 unknown path or job, 405 not a POST, 409 job already uploaded.
 * Each job is kept in the storage folder as FILE.properties (who, what, state) and, once
 * uploaded, FILE.gz (the bytes received, unchanged).
 *
 * Start: java stubs/epic/EpicUploadStandIn.java PORT STORAGE_DIR USERNAME PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class EpicUploadStandIn {

    private static Path storage;
    private static String username;
    private static String password;
    private static AtomicInteger jobCounter;

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("Usage: java stubs/epic/EpicUploadStandIn.java PORT STORAGE_DIR USERNAME PASSWORD");
            System.exit(1);
        }
        storage = Files.createDirectories(Paths.get(args[1]));
        username = args[2];
        password = args[3];
        try (var existing = Files.list(storage)) {
            jobCounter = new AtomicInteger((int) existing.filter(p -> p.toString().endsWith(".properties")).count());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", EpicUploadStandIn::handle);
        server.start();
        System.out.println("EPIC upload stand-in listening on 127.0.0.1:" + args[0] + ", storing in " + storage);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            boolean startJob = path.equals("/rest/transport/start-job");
            if (!startJob && !path.equals("/rest/transport/upload-file")) {
                reply(exchange, 404, "No such resource " + path);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "Use POST");
                return;
            }
            String user = exchange.getRequestHeaders().getFirst("username");
            String pass = exchange.getRequestHeaders().getFirst("password");
            String company = exchange.getRequestHeaders().getFirst("companyName");
            if (!username.equals(user) || !password.equals(pass)) {
                reply(exchange, 403, "Invalid username or password");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (isBlank(company) || isBlank(query.get("dataType"))) {
                reply(exchange, 400, "companyName and dataType are required");
                return;
            }
            if (startJob) {
                startJob(exchange, company, query);
            } else {
                uploadFile(exchange, company, query);
            }
        }
    }

    private static void startJob(HttpExchange exchange, String company, Map<String, String> query) throws IOException {
        String fileName = "job-" + jobCounter.incrementAndGet();
        Properties job = new Properties();
        job.setProperty("companyName", company);
        job.setProperty("dataType", query.get("dataType"));
        job.setProperty("timeZone", query.getOrDefault("timeZone", ""));
        job.setProperty("version", query.getOrDefault("version", ""));
        job.setProperty("state", "STARTED");
        store(fileName, job);
        reply(exchange, 200, fileName);
    }

    private static void uploadFile(HttpExchange exchange, String company, Map<String, String> query) throws IOException {
        String fileName = query.get("fileName");
        if (isBlank(fileName)) {
            reply(exchange, 400, "fileName is required");
            return;
        }
        Path jobFile = storage.resolve(fileName + ".properties");
        if (fileName.contains("/") || fileName.contains("\\") || !Files.isRegularFile(jobFile)) {
            reply(exchange, 404, "No started job " + fileName);
            return;
        }
        Properties job = new Properties();
        try (Reader in = Files.newBufferedReader(jobFile)) {
            job.load(in);
        }
        if (!company.equals(job.getProperty("companyName"))) {
            reply(exchange, 404, "No started job " + fileName + " for " + company);
            return;
        }
        if (!"STARTED".equals(job.getProperty("state"))) {
            reply(exchange, 409, "Job " + fileName + " has already been uploaded");
            return;
        }
        Path data = storage.resolve(fileName + ".gz");
        long size = Files.copy(exchange.getRequestBody(), data, StandardCopyOption.REPLACE_EXISTING);
        long unzippedSize;
        try (InputStream in = new GZIPInputStream(Files.newInputStream(data))) {
            unzippedSize = in.transferTo(OutputStream.nullOutputStream());
        } catch (IOException e) {
            Files.delete(data);
            reply(exchange, 400, "The upload is not gzip data: " + e.getMessage());
            return;
        }
        job.setProperty("state", "UPLOADED");
        job.setProperty("bytesReceived", Long.toString(size));
        job.setProperty("bytesUncompressed", Long.toString(unzippedSize));
        store(fileName, job);
        reply(exchange, 200, "Your upload will be processed.");
    }

    private static void store(String fileName, Properties job) throws IOException {
        try (Writer out = Files.newBufferedWriter(storage.resolve(fileName + ".properties"))) {
            job.store(out, "EPIC upload job " + fileName);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
