/*
 * Reads, lists, writes and deletes entries in the Consul key/value store over HTTP. Every request
 * url is the base url, with path /v1/kv/, followed by the key path and a query string that
 * createFullUrl builds by hand from the recurse and keys flags and the optional token. Reads turn
 * the JSON array reply into a key-to-value map with base64-decoded values, while listing returns
 * the raw key strings. A 404 on either yields an empty result and any other non-200 status becomes
 * an IOException. set deletes the key when the value is null and otherwise PUTs the UTF-8 bytes.
 */
package com.quabelor.common.config.consul;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class ConsulKeyValueClient {
    /**
     * Unlike the other clients, request paths are appended to baseUrl by string concatenation, so
     * baseUrl must keep this trailing slash.
     */
    private static final String RESOURCE_PATH = "/v1/kv/";

    /**
     * Optional; when null or empty no token parameter is sent.
     */
    private final String token;
    private final String baseUrl;
    private final ConsulClientHelper consulClientHelper;

    private ConsulKeyValueClient(ConsulKeyValueClientBuilder builder) {
        this.consulClientHelper = builder.consulClientHelper;
        this.token = builder.token;
        this.baseUrl = consulClientHelper.buildUrl(builder.hostname, builder.port, RESOURCE_PATH, builder.scheme);
    }

    public ConsulKeyValueClient(@NotNull String url, String token){
        consulClientHelper = new ConsulClientHelper();
        try {
            baseUrl = new URIBuilder(url).setPath(RESOURCE_PATH).build().toString();
            this.token = token;
        } catch (URISyntaxException e) {
            throw new ConsulClientException("Unable to construct a valid url: " + e.getMessage(), e);
        }
    }

    /**
     * The map from a non-recursive get is keyed by the key Consul reports, so the Optional is
     * empty after a 404, for an entry with a null value, or when that key differs from the string
     * passed in.
     */
    public Optional<String> getForKey(String key) throws IOException {
        Map<String, String> result = get(key);
        return Optional.ofNullable(result.get(key));
    }

    public List<String> keys(String path) throws IOException {
        // keys=true and recursive=false yield ?keys&separator=/&, which asks Consul to list keys
        // only down to the next slash below path.
        String url = createFullUrl(path, false, true);

        return consulClientHelper.executeHttpMethod(response -> {
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode) {
                    case 200:
                        return extractStrings(EntityUtils.toString(response.getEntity()));
                    // A missing prefix counts as having no keys rather than as an error.
                    case 404:
                        return new ArrayList<>();
                    default:
                        throw new IOException("Error (status " + statusCode + ") found when accessing URL " + url);
                }
            },
            new HttpGet(url));
    }

    /**
     * Non-recursive lookup: the reply holds at most the entry at exactly path.
     */
    public Map<String, String> get(String path) throws IOException {
        return get(path, false);
    }

    /**
     * Adds recurse, so the map holds every entry under path as a prefix.
     */
    public Map<String, String> getRecursive(String path) throws IOException {
        return get(path, true);
    }

    public void set(String path, String value) throws IOException {
        final String url = createFullUrl(path, false, false);
        final HttpRequestBase request;
        // A null value means delete; an empty string is still written as an entry with no bytes.
        if(value == null) {
            request = new HttpDelete(url);
        } else {
            HttpPut put = new HttpPut(url);
            ByteArrayEntity entity = new ByteArrayEntity(value.getBytes("UTF-8"));
            put.setEntity(entity);
            request = put;
        }
        consulClientHelper.executeHttpMethod(response -> {
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including 404 on delete, fails the call.
            if(statusCode != 200) {
                throw new IOException("Error (status " + response + ") found when accessing URL " + url);
            }
        }, request);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConsulKeyValueClient.class).add("baseurl", baseUrl).toString();
    }

    private Map<String, String> get(String path, boolean recursive) throws IOException {
        String url = createFullUrl(path, recursive, false);
        // 200 is decoded into the map, 404 gives an empty mutable map, and every other status is
        // an IOException.
        return consulClientHelper.executeHttpMethod(response -> {
            int statusCode = response.getStatusLine().getStatusCode();
            if(statusCode == 200) {
                HttpEntity entity = response.getEntity();
                return extractValue(EntityUtils.toString(entity));
            } else if (statusCode == 404) {
                return new HashMap<>();
            } else {
                throw new IOException("Error (status " + response + ") found when accessing URL " + url);
            }
        }, new HttpGet(url));

    }

    /**
     * path is appended without encoding. Example: path app/db, keys true, recursive false, token
     * abc gives baseUrl + app/db?keys&separator=/&token=abc; without a token a trailing & stays,
     * and with no flag and no token no ? is added at all.
     */
    private String createFullUrl(String path, boolean recursive, boolean keys) {
        StringBuilder s = new StringBuilder(baseUrl).append(path);

        if (recursive || keys || !StringUtils.isEmpty(token)) {
            s.append('?');

            if (keys) {
                // keys together with recursive gives a plain keys listing with no separator; the
                // public methods in this file never ask for that combination.
                if(recursive) {
                    s.append("keys&");
                } else {
                    s.append("keys&separator=/&");
                }
            } else if (recursive) {
                s.append("recurse&");
            }

            if (!StringUtils.isEmpty(token)) {
                s.append("token=").append(token);
            }
        }

        return s.toString();
    }

    private Map<String, String> extractValue(String body) {
        Map<String, String> map = new HashMap<>();
        // The body must be a JSON array of objects with Key and Value fields; anything else fails
        // the cast or the field access.
        JsonArray parse = (JsonArray) new JsonParser().parse(body);
        for(JsonElement element : parse) {
            JsonObject jsonObject = element.getAsJsonObject();
            String key = jsonObject.get("Key").getAsString();

            JsonElement jsonValue = jsonObject.get("Value");
            // Entries whose Value is JSON null are left out of the map entirely.
            if(jsonValue.isJsonNull()) {
                continue;
            }
            String base64Value = jsonValue.getAsString();
            try {
                // Value is base64 text, decoded to bytes and read as UTF-8; if keys repeat, the
                // later entry overwrites the earlier one.
                String value = new String(Base64.decodeBase64(base64Value.getBytes()), "UTF-8");
                map.put(key, value);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }

    private List<String> extractStrings(String body) {
        List<String> list = new ArrayList<>();
        // Each array element must be a JSON string, which a keys listing returns.
        JsonArray parse = (JsonArray) new JsonParser().parse(body);
        for(JsonElement element : parse) {
            String value = element.getAsString();
            list.add(value);
        }
        return list;
    }

    /**
     * Collects connection parts and the optional token; nothing is checked until build.
     */
    public static class ConsulKeyValueClientBuilder {
        private String hostname;
        private int port;
        private String scheme;
        private ConsulClientHelper consulClientHelper;
        private String token;

        public static ConsulKeyValueClientBuilder newBuilder(){
            return new ConsulKeyValueClientBuilder();
        }

        public ConsulKeyValueClientBuilder withHostname(@NotNull String hostname){
            this.hostname = hostname;
            return this;
        }

        public ConsulKeyValueClientBuilder withPort(int port){
            this.port = port;
            return this;
        }

        public ConsulKeyValueClientBuilder withScheme(@NotNull String scheme){
            this.scheme = scheme;
            return this;
        }

        public ConsulKeyValueClientBuilder withConsulClientHelper(@NotNull ConsulClientHelper consulClientHelper){
            this.consulClientHelper = consulClientHelper;
            return this;
        }

        public ConsulKeyValueClientBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Throws IllegalArgumentException for an empty hostname or scheme or a null helper; port
         * and token are not checked.
         */
        public ConsulKeyValueClient build(){
            Preconditions.checkArgument(!StringUtils.isEmpty(hostname), "hostname cannot be empty or null");
            Preconditions.checkArgument(consulClientHelper != null, "consulClientHelper cannot be null");
            Preconditions.checkArgument(!StringUtils.isEmpty(scheme), "scheme cannot be empty or null");
            return new ConsulKeyValueClient(this);
        }
    }
}
