/*
 * Sends requests to the RabbitMQ Management HTTP API through one RestTemplate and reports the
 * results. Each method builds a URL from the base url, an API path and the vhost. It sends the
 * request with a Basic auth header that is built on first use and then reused. If the request
 * takes more than three seconds, the method logs the time. Jackson parses the JSON replies. Each
 * method decides how to treat HTTP 404: as null, false or no action, or as an error. Other
 * failures are wrapped in RabbitMQAdminException, so callers deal with a single checked exception
 * type.
 */
package com.quabelor.rabbitmq.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.apachecommons.CommonsLog;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * An interface to the RabbitMQ Management REST API.
 *
 * To enable the API, run:
 *     rabbitmq-plugins enable rabbitmq_management
 *
 * Not all API calls are implemented. Add new ones as required.
 *
 * http://127.0.0.1:15672/api/queues/<vhost>
 *
 */
@CommonsLog
public class RabbitMQAdmin {

    private static final String QUEUE_API = "/api/queues/";
    private static final String VHOST_API = "/api/vhosts/";
    private static final String GLOBAL_PARAMS_API = "/api/global-parameters/";
    private static final String COLUMN_MESSAGES_READY = "messages_ready";
    private static final String COLUMN_MESSAGES = "messages";
    private static final String COLUMN_NAME = "name";
    /**
     * The value is 3000 ms. Only requests slower than this are logged at info level, so normal
     * calls produce no log output.
     */
    private static final long REQUEST_THRESHOLD = TimeUnit.SECONDS.toMillis(3); // 3 seconds
    private static final String GLOBAL_PARAM_VALUE_FIELD = "value";

    /**
     * The base address of the management service. Paths such as /api/queues/ are appended to it
     * directly, so it should not end with a slash.
     */
    private String url;
    /**
     * This value is placed into URLs exactly as given. When it is null, the queue-listing methods
     * call /api/queues/ with no vhost segment, and the vhost methods throw NullPointerException.
     */
    private String vhost;
    private final String username;
    private final String password;
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Stays null until createAuthHeader runs, which fills it once and then returns the same object
     * on every later call.
     */
    private HttpHeaders headers;


    public RabbitMQAdmin(String url, String vhost, String username, String password) {
        this.url = url;
        this.vhost = vhost;
        this.username = username;
        this.password = password;
    }

    /**
     * Gets the queue size. This is the number of messages that are in memory which
     * have not yet been delivered to consumers (messages_ready).
     *
     * @see #getQueue(String, String...)
     *
     * @param queueName the name of the queue
     * @return the number of ready messages, or 0 if the queue was not found
     * @throws RabbitMQAdminException
     */
    @SuppressWarnings("unchecked")
    public int getQueueSize(String queueName) throws RabbitMQAdminException {
        // The rule is that the result is 0 when getQueue returns null, which happens on a 404 or
        // an empty body. Otherwise the messages_ready value is cast to an Integer and unboxed.
        try {
            Map<String, Object> queueDetails = getQueue(queueName, COLUMN_MESSAGES_READY);
            if (queueDetails == null) {
                return 0;
            } else {
                // For example, a reply of {"messages_ready":7} returns 7. If the field is missing,
                // unboxing null throws, and the last catch block wraps that error.
                return (int) queueDetails.get(COLUMN_MESSAGES_READY);
            }
        } catch (RabbitMQAdminException e) {
            // A RabbitMQAdminException from getQueue is rethrown unchanged, so it is not wrapped
            // inside a second exception of the same type.
            throw e;
        } catch (Exception e) {
            throw new RabbitMQAdminException(String.format("Error trying to get queue size [%s] for vhost=" + this.vhost, queueName), e);
        }
    }

    /**
     * Return unfiltered names of all queues on the vhost.
     *
     * @return List of queue names
     */
    public List<String> getQueueNames() throws RabbitMQAdminException {
        // The cast picks the Pattern overload. A bare null would be ambiguous between the String
        // and Pattern overloads.
        return getQueueNames((Pattern) null);
    }

    /**
     * Return filtered names of all queues on the vhost.
     *
     * @param regex the regex for filtering the returned queue names.
     * @return List of queue names
     */
    public List<String> getQueueNames(Pattern regex) throws RabbitMQAdminException {

        String mgtUrl = this.url + QUEUE_API + (this.vhost != null ? this.vhost : "");
        try {
            long startTime = System.currentTimeMillis();
            // With RestTemplate's default error handler, a 4xx reply arrives here as
            // HttpClientErrorException instead of a response.
            ResponseEntity<String> response = restTemplate.exchange(mgtUrl, HttpMethod.GET, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Retrieved list of queues for vhost= " + this.vhost + ", Elapsed time " + elapsedTime + "ms.");
            }

            List<String> results = new ArrayList<>();
            ObjectMapper mapper = new ObjectMapper();
            // The body must be a JSON array of objects with one object per queue. Any other shape
            // makes Jackson throw, and the generic catch block wraps the error.
            List<Map<String, Object>> allQueues =
                    mapper.readValue(response.getBody(), new TypeReference<List<Map<String, Object>>>() {
                    });
            for (Map<String, Object> props : allQueues) {
                String name = (String) props.get("name");
                // Entries without a name are skipped. matches() must match the whole name, not
                // just part of it.
                if (name != null && (regex == null || regex.matcher(name).matches())) {
                    results.add(name);
                }
            }
            return results;
        } catch (HttpClientErrorException e) {
            // A 401 reply gets its own message to point to the credentials. Every other client
            // error gets the generic message.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                throw new RabbitMQAdminException("Invalid or missing Rabbit Admin credentials trying to list queue names for vhost=" + this.vhost, e);
            } else {
                throw new RabbitMQAdminException("Failed to list queue names for vhost=" + this.vhost, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Failed to list queue names for vhost=" + this.vhost, e);
        }

    }

    /**
     * Return filtered names of all queues on the vhost.
     *
     * @param prefix is the prefix for queue names to filter, if null or empty no filter is applied.
     * @return List of queue names
     */
    public List<String> getQueueNames(String prefix) throws RabbitMQAdminException {
        // A null or empty prefix disables filtering, so every queue name is returned.
        if (prefix == null || prefix.isEmpty()) {
            return getQueueNames((Pattern) null);
        }
        // Pattern.quote makes the prefix literal text, and ".*" lets matches() accept the rest of
        // the name. For example, the prefix "a.b" matches "a.b1" but not "axb1".
        return getQueueNames(Pattern.compile("^" + Pattern.quote(prefix) + ".*"));
    }

    public boolean queueExists(String  queueName) throws RabbitMQAdminException {
        // Existence means getQueue returned non-null. A 404 or an empty or "[]" body counts as
        // absent.
        return getQueue(queueName) != null;
    }

    /**
     * Gets the queue details for the given queue name. Optional columns to return can be
     * specified if only a subset of the data is required.
     *
     * @param queueName the name of the queue
     * @param columns optional columns to return
     * @return A Map with the properties of the queue, or null if the queue was not found
     * @throws RabbitMQAdminException
     */
    @SuppressWarnings("unchecked")
    public Map getQueue(String queueName, String ...columns) throws RabbitMQAdminException {

        // The queue name is appended as given. For example, with vhost "v", this gives url +
        // "/api/queues/v/q1". With a null vhost it gives url + "/api/queues/q1".
        String mgtUrl = this.url + QUEUE_API + ((this.vhost != null) ? this.vhost+"/"+queueName : queueName);

        if (columns != null && columns.length > 0) {
            // For example, getQueue("q1", "messages_ready", "name") appends
            // "?columns=messages_ready,name", which limits the reply to those fields.
            mgtUrl += "?columns=" + Arrays.stream(columns).collect(Collectors.joining(","));
        }

        try {
            long startTime = System.currentTimeMillis();
            ResponseEntity<String> response = restTemplate.exchange(mgtUrl, HttpMethod.GET, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Retrieved queue details for vhost= " + this.vhost + ", Elapsed time " + elapsedTime + "ms.");
            }

            // A body of "[]" is treated the same as a missing queue and returns null instead of
            // failing to parse as an object.
            if (response.getBody() == null || response.getBody().equals("[]")) {
                log.info(String.format("Rabbit Management API returned empty body to RabbitMQAdmin for request [%s]", mgtUrl));
                return null;
            } else {
                ObjectMapper mapper = new ObjectMapper();
                return mapper.readValue(response.getBody(), new TypeReference<Map<String,Object>>(){});
            }
        } catch (HttpClientErrorException e) {
            // A 404 means the queue or vhost does not exist. It returns null, so getQueueSize and
            // queueExists can read it as "no queue".
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            } else {
                throw new RabbitMQAdminException("Exception trying to read queue details from RabbitMQ Admin REST API for vhost=" + this.vhost, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception trying to read queue details from RabbitMQ Admin REST API for vhost=" + this.vhost, e);
        }
    }

    /**
     * Get a map of queue names with the number of messages in the queue.
     *
     * @return A map of queue names mapped to the number of messages in the queue
     * @throws RabbitMQAdminException
     */
    public Map<String, Number> getQueueNamesAndTotalMessages() throws RabbitMQAdminException {

        // For example, vhost "v" gives url + "/api/queues/v?columns=name,messages", so each entry
        // has only those two fields.
        String mgtUrl = this.url + QUEUE_API + (this.vhost != null ? this.vhost : "") + "?columns=" + COLUMN_NAME + "," + COLUMN_MESSAGES;
        try {
            long startTime = System.currentTimeMillis();
            ResponseEntity<String> response = restTemplate.exchange(mgtUrl, HttpMethod.GET, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Got queue names and total messages for vhost= " + this.vhost + ", Elapsed time " + elapsedTime + "ms.");
            }

            ObjectMapper mapper = new ObjectMapper();
            List<Map<String, Object>> allQueues =
                    mapper.readValue(response.getBody(), new TypeReference<List<Map<String, Object>>>() {
                    });

            // In the HashMap, a repeated name keeps its last count. A queue with no messages field
            // maps to null.
            Map<String, Number> results = new HashMap<>();
            for (Map<String, Object> props : allQueues) {
                // The message count is kept as a Number because Jackson may give an Integer or a
                // Long, depending on its size.
                results.put((String) props.get(COLUMN_NAME), (Number) props.get(COLUMN_MESSAGES));
            }
            return results;
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                throw new RabbitMQAdminException("Invalid or missing Rabbit Admin credentials trying to get queue names and total messages for vhost=" + this.vhost, e);
            } else {
                throw new RabbitMQAdminException("Failed to get queue names and total messages for vhost=" + this.vhost, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Failed to get queue names and total messages for vhost=" + this.vhost, e);
        }
    }

    /**
     * Returns only the "value" field of the parameter's JSON. The result is null when the server
     * replies 404 or when the reply has no "value" field.
     */
    public JsonNode getGlobalParameter(String name) throws RabbitMQAdminException {
        try {
            long startTime = System.currentTimeMillis();
            ResponseEntity<String> response = restTemplate.exchange(globalParamUrl(name), HttpMethod.GET,
                new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Get global param= " + name + ", Elapsed time " + elapsedTime + "ms.");
            }

            ObjectMapper mapper = new ObjectMapper();
            return mapper.readTree(response.getBody()).get(GLOBAL_PARAM_VALUE_FIELD);
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            } else {
                throw new RabbitMQAdminException("Exception getting global param=" + name, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception getting global param=" + name, e);
        }
    }

    public void putGlobalParameter(String name, JsonNode value) throws RabbitMQAdminException {
        try {
            long startTime = System.currentTimeMillis();
            // The request body is {"value": <value>}. Unlike the get and delete methods, this one
            // has no 404 case, so every failure is wrapped.
            ObjectNode body = JsonNodeFactory.instance.objectNode();
            body.set(GLOBAL_PARAM_VALUE_FIELD, value);
            restTemplate.exchange(globalParamUrl(name), HttpMethod.PUT, new HttpEntity<>(body.toString(), createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Put global param= " + name + ", Elapsed time " + elapsedTime + "ms.");
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception putting global param=" + name, e);
        }
    }

    /**
     * A 404 is silently ignored, so deleting a parameter that does not exist does nothing.
     */
    public void deleteGlobalParameter(String name) throws RabbitMQAdminException {
        try {
            long startTime = System.currentTimeMillis();
            restTemplate.exchange(globalParamUrl(name), HttpMethod.DELETE, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Deleted global param= " + name + ", Elapsed time " + elapsedTime + "ms.");
            }
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() != HttpStatus.NOT_FOUND) {
                throw new RabbitMQAdminException("Exception deleting global param=" + name, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception deleting global param=" + name, e);
        }
    }

    private String globalParamUrl(String name) {
        // The name is appended to the path as given.
        return this.url + GLOBAL_PARAMS_API + name;
    }

    public boolean vhostExists() throws RabbitMQAdminException {
        // This check fails with NullPointerException before any request is sent.
        Objects.requireNonNull(this.vhost, "vhost cannot be null for vhostExists operation");
        try {
            long startTime = System.currentTimeMillis();
            // Any non-error reply means the vhost exists, and the reply body is ignored. A 404
            // returns false.
            restTemplate.exchange(vhostNameUrl(), HttpMethod.GET, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Get vhost= " + this.vhost + ", Elapsed time " + elapsedTime + "ms.");
            }
            return true;
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return false;
            } else {
                throw new RabbitMQAdminException("Exception getting vhost=" + this.vhost, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception getting vhost=" + this.vhost, e);
        }
    }

    public void deleteVhost() throws RabbitMQAdminException {
        Objects.requireNonNull(this.vhost, "vhost cannot be null for deleteVhost operation");
        try {
            long startTime = System.currentTimeMillis();
            restTemplate.exchange(vhostNameUrl(), HttpMethod.DELETE, new HttpEntity<>(createAuthHeader()), String.class);
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > REQUEST_THRESHOLD) {
                log.info("Deleted vhost= " + this.vhost + ", Elapsed time " + elapsedTime + "ms.");
            }
        } catch (HttpClientErrorException e) {
            // As with deleteGlobalParameter, a 404 is ignored, so deleting a vhost that does not
            // exist does nothing.
            if (e.getStatusCode() != HttpStatus.NOT_FOUND) {
                throw new RabbitMQAdminException("Exception deleting vhost=" + this.vhost, e);
            }
        } catch (Exception e) {
            throw new RabbitMQAdminException("Exception deleting vhost=" + this.vhost, e);
        }
    }

    @VisibleForTesting
    String vhostNameUrl() {
        // For example, vhost "v" gives url + "/api/vhosts/v".
        return this.url + VHOST_API + this.vhost;
    }

    @VisibleForTesting
    HttpHeaders createAuthHeader() {
        // username and password are final, so the header built on the first call stays valid for
        // the life of the object.
        if (this.headers == null) {
            this.headers = new HttpHeaders() {{
                String auth = username + ":" + password;
                // The credentials are encoded as UTF-8 and then in Base64. For example, user "u"
                // and password "p" give "u:p", which becomes "Basic dTpw". Base64 output is plain
                // ASCII, so new String on the result gives the same text in any default charset.
                byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("UTF-8")));
                String authHeader = "Basic " + new String(encodedAuth);
                set("Authorization", authHeader);
            }};
        }
        return this.headers;
    }

}
