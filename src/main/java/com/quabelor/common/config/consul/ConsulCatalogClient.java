/*
 * Looks up the registered instances of one service through the Consul catalog HTTP endpoint and
 * turns the JSON array reply into a list of ServiceDescription objects. A client is created either
 * through the nested builder, whose parts go to ConsulClientHelper.buildUrl, or from a full url
 * whose path is replaced by the catalog path, and in both cases baseUrl is fixed from then on.
 * getServices composes a per-service url from baseUrl, runs a GET through the helper, raises
 * ConsulClientException for any non-200 status and otherwise deserializes the body with
 * ServiceDescriptionMapper. Checked IO and url syntax failures are rethrown as
 * ConsulClientException with a message that names the request url.
 */
package com.quabelor.common.config.consul;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.common.config.mapper.ServiceDescriptionMapper;
import com.quabelor.common.config.model.ServiceDescription;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Client to the consul catalog api, using the ServiceDescription model.
 *
 */
@Immutable
@ThreadSafe
public class ConsulCatalogClient {
    /**
     * Used twice: as the path of baseUrl and as the prefix of every request path, because setPath
     * in composeGetServicesUrl replaces whatever path baseUrl carries.
     */
    private static final String RESOURCE_PATH = "/v1/catalog/service/";

    private final String baseUrl;
    private final ConsulClientHelper consulClientHelper;

    private ConsulCatalogClient(@NotNull ConsulCatalogClientBuilder builder) {
        this.consulClientHelper = builder.consulClientHelper;
        this.baseUrl = consulClientHelper.buildUrl(builder.hostname, builder.port, RESOURCE_PATH, builder.scheme);
    }

    public ConsulCatalogClient(@NotNull String url) {
        consulClientHelper = new ConsulClientHelper();
        try {
            baseUrl = new URIBuilder(url).setPath(RESOURCE_PATH).build().toString();
        } catch (URISyntaxException e) {
            throw new ConsulClientException("Unable to construct a valid url: " + e.getMessage(), e);
        }
    }

    /**
     * Get the services registered for the given serviceId with the given tag.
     *
     * @param serviceId a valid serviceId
     * @param tag a valid tag associated with the service
     * @return a {@link List} of {@link ServiceDescription} which contains the address and portNumber
     * this service is available on.
     * @throws ConsulClientException if the request fails or the response status is not 200
     */
    public List<ServiceDescription> getServices(String serviceId, String tag) throws ConsulClientException {
        try {
            return getServicesBodyAndConvertToModel(serviceId, tag);
        } catch (IOException | URISyntaxException e) {
            throw new ConsulClientException(createErrorMessageWhenExceptionOccurs(serviceId, tag), e);

        }
    }

    private List<ServiceDescription> getServicesBodyAndConvertToModel(String serviceId, String tag) throws IOException, URISyntaxException {
        String getServiceUrl = composeGetServicesUrl(serviceId, tag);
        // The helper closes the response once the callback returns, so the status check and the
        // body parsing both have to happen inside it.
        return consulClientHelper.executeHttpMethod(response -> {
                    final int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        throw new ConsulClientException(createErrorMessageWhenStatusCodeNot200(serviceId, tag, statusCode));
                    }
                    return convertGetServiceResponseToModel(response);
                },
                new HttpGet(getServiceUrl));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConsulCatalogClient.class).add("baseurl", baseUrl).toString();
    }

    /**
     * serviceId web with tag v1 gives .../v1/catalog/service/web?tag=v1, and URIBuilder applies
     * URL encoding to path and query when building.
     */
    private String composeGetServicesUrl(String serviceId, String tag) throws URISyntaxException {
        return new URIBuilder(baseUrl)
                .setPath(RESOURCE_PATH + serviceId)
                .setParameter("tag", tag)
                .build()
                .toString();
    }

    /**
     * A new ObjectMapper is set up on every call, with ServiceDescriptionMapper handling each
     * element; the whole body is read into a string and must be a JSON array.
     */
    private List<ServiceDescription> convertGetServiceResponseToModel(HttpResponse response) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(ServiceDescription.class, new ServiceDescriptionMapper());
        objectMapper.registerModule(module);
        return objectMapper.readValue(EntityUtils.toString(response.getEntity()),
                TypeFactory.defaultInstance().constructCollectionType(List.class, ServiceDescription.class));
    }

    /**
     * Rebuilds the request url for the message; if that also fails, as it does when a
     * URISyntaxException caused the error, the message leaves the url out.
     */
    private String createErrorMessageWhenExceptionOccurs(String serviceId, String tag){
        try {
            String url = composeGetServicesUrl(serviceId, tag);
            return String.format("Unable to get the list of service for url: %s with serviceId: %s", url, serviceId);
        } catch (URISyntaxException e){
            return String.format("Unable to get the list of service with serviceId: %s due to a malformed url", serviceId);
        }
    }

    /**
     * Same fallback as above, with the HTTP status code added when the url can be rebuilt.
     */
    private String createErrorMessageWhenStatusCodeNot200(String serviceId, String tag, int statusCode){
        try {
            String url = composeGetServicesUrl(serviceId, tag);
            return String.format("Unable to get the list of service for url: %s with serviceId: %s with status code: %d", url, serviceId, statusCode);
        } catch (URISyntaxException e){
            return String.format("Unable to get the list of service with serviceId: %s due to a malformed url", serviceId);
        }
    }

    /**
     * Mutable and unchecked until build; port is never validated and stays 0 when withPort is not
     * called.
     */
    public static class ConsulCatalogClientBuilder {
        private String hostname;
        private int port;
        private String scheme;
        private ConsulClientHelper consulClientHelper;

        public static ConsulCatalogClientBuilder newBuilder(){
            return new ConsulCatalogClientBuilder();
        }

        public ConsulCatalogClientBuilder withHostname(@NotNull String hostname){
            this.hostname = hostname;
            return this;
        }

        public ConsulCatalogClientBuilder withPort(int port){
            this.port = port;
            return this;
        }

        public ConsulCatalogClientBuilder withScheme(@NotNull String scheme){
            this.scheme = scheme;
            return this;
        }

        public ConsulCatalogClientBuilder withConsulClientHelper(@NotNull ConsulClientHelper consulClientHelper){
            this.consulClientHelper = consulClientHelper;
            return this;
        }

        /**
         * Preconditions throws IllegalArgumentException for an empty or null hostname or scheme,
         * or a missing helper.
         */
        public ConsulCatalogClient build(){
            Preconditions.checkArgument(!StringUtils.isEmpty(hostname), "hostname cannot be empty or null");
            Preconditions.checkArgument(consulClientHelper != null, "consulClientHelper cannot be null");
            Preconditions.checkArgument(!StringUtils.isEmpty(scheme), "scheme cannot be empty or null");
            return new ConsulCatalogClient(this);
        }
    }
}
