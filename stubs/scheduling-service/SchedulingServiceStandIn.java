/*
 * Stand-in for the scheduling service, which is not part of this project and which no package
 * registry serves. It answers only the calls SchedulingServiceRestSdk makes, and keeps the jobs in
 * memory:
 *   POST   /api/scheduler/1/jobs        stores a job (201, the stored job as body); 400 when id, jobType or
 *                                       trigger is missing or the trigger's triggerType is neither ONCE nor
 *                                       RECURRING, 409 when the id is taken
 *   DELETE /api/scheduler/1/jobs        deletes every job (204)
 *   DELETE /api/scheduler/1/jobs/{ref}  deletes the job whose id or jobName is ref (204), else 404
 * Every call needs an "Authorization: Bearer ..." header, else 401.
 * Start: java stubs/scheduling-service/SchedulingServiceStandIn.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchedulingServiceStandIn {
    private static final String JOBS = "/api/scheduler/1/jobs";
    /** Stored jobs by id, as parsed from the posted body. */
    private static final Map<String, Map<String, Object>> FIELDS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(JOBS, SchedulingServiceStandIn::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                answer(exchange, 401, "missing bearer token");
                return;
            }
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String method = exchange.getRequestMethod();
            if (path.equals(JOBS) && method.equals("POST")) {
                post(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.equals(JOBS) && method.equals("DELETE")) {
                FIELDS.clear();
                answer(exchange, 204, null);
            } else if (path.startsWith(JOBS + "/") && method.equals("DELETE")) {
                String ref = path.substring(JOBS.length() + 1);
                String id = FIELDS.entrySet().stream()
                        .filter(e -> ref.equals(e.getKey()) || ref.equals(e.getValue().get("jobName")))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (id == null) {
                    answer(exchange, 404, "no job " + ref);
                } else {
                    FIELDS.remove(id);
                    answer(exchange, 204, null);
                }
            } else {
                answer(exchange, 405, method + " " + path + " is not served");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void post(HttpExchange exchange, String body) throws IOException {
        Map<String, Object> job;
        try {
            job = (Map<String, Object>) new Json(body).value();
        } catch (RuntimeException e) {
            answer(exchange, 400, "bad json: " + e.getMessage());
            return;
        }
        for (String required : new String[] {"id", "jobType", "trigger"}) {
            if (job.get(required) == null) {
                answer(exchange, 400, required + " is required");
                return;
            }
        }
        Object triggerType = job.get("trigger") instanceof Map ? ((Map<String, Object>) job.get("trigger")).get("triggerType") : null;
        if (!"ONCE".equals(triggerType) && !"RECURRING".equals(triggerType)) {
            answer(exchange, 400, "unknown triggerType " + triggerType);
            return;
        }
        String id = job.get("id").toString();
        if (FIELDS.putIfAbsent(id, job) != null) {
            answer(exchange, 409, "job " + id + " exists");
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        answer(exchange, 201, body);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                skip();
                if (text.charAt(at) == '}') { at++; return map; }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != '}') throw new IllegalArgumentException("'}' expected at " + at);
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                skip();
                if (text.charAt(at) == ']') { at++; return list; }
                do {
                    list.add(value());
                    skip();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != ']') throw new IllegalArgumentException("']' expected at " + at);
                return list;
            }
            if (c == '"') return string();
            for (String literal : new String[] {"true", "false", "null"}) {
                if (text.startsWith(literal, at)) {
                    at += literal.length();
                    return literal.equals("null") ? null : Boolean.valueOf(literal);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            return Double.valueOf(text.substring(start, at));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private void expect(char c) {
            if (text.charAt(at++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (at - 1));
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }
    }
}
