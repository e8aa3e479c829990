/*
 * Looks up the instances of one service through the Consul health endpoint, asking only for
 * instances whose checks pass, and maps the JSON array reply to ServiceDescription objects. The
 * base url comes either from the nested builder through ConsulClientHelper.buildUrl or from a full
 * url whose path is replaced by the health path, and it is fixed once the client is constructed.
 * getServices adds the service id, tag and passing=true to that url, runs a GET through the
 * helper, raises ConsulClientException for a non-200 status and otherwise deserializes with
 * ServiceHealthDescriptionMapper. Checked IO and url syntax failures become ConsulClientException
 * with the request url in the message.
 */
package com.quabelor.common.config.consul;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.common.config.mapper.ServiceHealthDescriptionMapper;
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
 * Client to the consul health api (/v1/health/service), using the ServiceDescription model.
 *
 */
@Immutable
@ThreadSafe
public class ConsulHealthServiceClient {
    /**
     * Serves as both the baseUrl path and the prefix of every request path, since the per-request
     * setPath discards the path of baseUrl.
     */
    private static final String RESOURCE_PATH = "/v1/health/service/";

    private final String baseUrl;
    private final ConsulClientHelper consulClientHelper;

    private ConsulHealthServiceClient(@NotNull ConsulHealthClientBuilder builder) {
        this.consulClientHelper = builder.consulClientHelper;
        this.baseUrl = consulClientHelper.buildUrl(builder.hostname, builder.port, RESOURCE_PATH, builder.scheme);
    }

    public ConsulHealthServiceClient(@NotNull String url) {
        consulClientHelper = new ConsulClientHelper();
        try {
            baseUrl = new URIBuilder(url).setPath(RESOURCE_PATH).build().toString();
        } catch (URISyntaxException e) {
            throw new ConsulClientException("Unable to construct a valid url: " + e.getMessage(), e);
        }
    }

    /**
     * Get the passing services registered for the given serviceId with the given tag.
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
        // The response is closed by the helper right after this callback, which is why the status
        // is checked and the body parsed inside it.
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
        return MoreObjects.toStringHelper(ConsulHealthServiceClient.class).add("baseurl", baseUrl).toString();
    }

    /**
     * serviceId web with tag v1 gives .../v1/health/service/web?tag=v1&passing=true; passing=true
     * is what limits the reply to instances with passing checks.
     */
    private String composeGetServicesUrl(String serviceId, String tag) throws URISyntaxException {
        return new URIBuilder(baseUrl)
                .setPath(RESOURCE_PATH + serviceId)
                .setParameter("tag", tag)
                .setParameter("passing", Boolean.TRUE.toString())
                .build()
                .toString();
    }

    /**
     * Unlike the catalog client, ServiceHealthDescriptionMapper is registered for each element,
     * since the health reply has its own layout; a new mapper is built per call and the body must
     * be a JSON array.
     */
    private List<ServiceDescription> convertGetServiceResponseToModel(HttpResponse response) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(ServiceDescription.class, new ServiceHealthDescriptionMapper());
        objectMapper.registerModule(module);
        return objectMapper.readValue(EntityUtils.toString(response.getEntity()),
                TypeFactory.defaultInstance().constructCollectionType(List.class, ServiceDescription.class));
    }

    /**
     * The url is composed again just for the message; when composing it is what failed, the
     * fallback text without the url is returned instead.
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
     * Same fallback rule as above, with the status code included when the url can be built.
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
     * Holds the parts until build; port is not checked and is 0 if withPort is never called.
     */
    public static class ConsulHealthClientBuilder {
        private String hostname;
        private int port;
        private String scheme;
        private ConsulClientHelper consulClientHelper;

        public static ConsulHealthClientBuilder newBuilder(){
            return new ConsulHealthClientBuilder();
        }

        public ConsulHealthClientBuilder withHostname(@NotNull String hostname){
            this.hostname = hostname;
            return this;
        }

        public ConsulHealthClientBuilder withPort(int port){
            this.port = port;
            return this;
        }

        public ConsulHealthClientBuilder withScheme(@NotNull String scheme){
            this.scheme = scheme;
            return this;
        }

        public ConsulHealthClientBuilder withConsulClientHelper(@NotNull ConsulClientHelper consulClientHelper){
            this.consulClientHelper = consulClientHelper;
            return this;
        }

        /**
         * Empty or null hostname or scheme, or a null helper, make Preconditions throw
         * IllegalArgumentException.
         */
        public ConsulHealthServiceClient build(){
            Preconditions.checkArgument(!StringUtils.isEmpty(hostname), "hostname cannot be empty or null");
            Preconditions.checkArgument(consulClientHelper != null, "consulClientHelper cannot be null");
            Preconditions.checkArgument(!StringUtils.isEmpty(scheme), "scheme cannot be empty or null");
            return new ConsulHealthServiceClient(this);
        }
    }
}
