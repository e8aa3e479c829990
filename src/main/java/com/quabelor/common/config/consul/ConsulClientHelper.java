/*
 * Builds Consul endpoint urls from parts and runs a single HTTP request, handing the response to a
 * callback supplied by the caller. Each executeHttpMethod call creates its own default HttpClient
 * and closes both the response and the client as soon as the callback finishes. Because of this,
 * callbacks must read everything they need from the response before returning, and no connection
 * is shared between calls.
 */
package com.quabelor.common.config.consul;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

@Immutable
@ThreadSafe
public class ConsulClientHelper {

    /**
     * Only hostName and resourcePath are checked for emptiness; scheme is not, and when URIBuilder
     * rejects the parts the method returns null instead of throwing.
     */
    public String buildUrl(@NotNull String hostName, int port, @NotNull String resourcePath, @NotNull String scheme){
        Preconditions.checkArgument(!StringUtils.isEmpty(hostName), "baseUrl cannot be empty");
        Preconditions.checkArgument(!StringUtils.isEmpty(resourcePath), "resourcePath cannot be empty");
        try {
            return new URIBuilder()
                    .setScheme(scheme)
                    .setPort(port)
                    .setHost(hostName)
                    .setPath(resourcePath)
                    .build()
                    .toString();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Returns what the callback returns; exceptions thrown by the callback propagate after both
     * resources have been closed.
     */
    public <T> T executeHttpMethod(@NotNull HttpSubmitterFunction<HttpResponse, T> responseProcessor, @NotNull HttpRequestBase request) throws IOException {
        try(CloseableHttpClient httpClient = HttpClients.createDefault();
            CloseableHttpResponse response = httpClient.execute(request)){
            return responseProcessor.execute(response);
        }
    }

    /**
     * Variant for requests whose reply only has to be checked, such as PUT or DELETE.
     */
    public void executeHttpMethod(@NotNull HttpSubmitterConsumer<HttpResponse> responseProcessor, @NotNull HttpRequestBase request) throws IOException {
        try(CloseableHttpClient httpClient = HttpClients.createDefault();
            CloseableHttpResponse response = httpClient.execute(request)){
            responseProcessor.execute(response);
        }
    }
}
