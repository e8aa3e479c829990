/*
 * Wraps the scheduling service's HTTP jobs API for one customer at a time: submit posts a job,
 * delete sends DELETE to the jobs collection, and deleteJob sends DELETE to one job beneath it.
 * Each call first looks up the customer's base URL under the WEBSERVERURL key through the customer
 * config client. It then replaces that URL's path with the fixed jobs path and adds a bearer token
 * and a trace header. All calls share one RestTemplate built in the constructor over a pooled
 * Apache HTTP client, and every failure reaches the caller as a SchedulerException.
 */
package com.quabelor.scheduler.sdk;

import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.exception.SchedulerException;
import com.quabelor.scheduler.shared.rest.JacksonMapperBuilderFactory;
import com.quabelor.scheduler.shared.rest.mapper.SimpleJobDOMapper;
import com.quabelor.scheduler.shared.rest.model.JobPost;

import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.ThreadSafe;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@ThreadSafe // as long as the injected dependency is thread safe.
public class SchedulingServiceRestSdk {
    /**
     * Key looked up in the customer config for each call; a missing value makes that call fail
     * with a SchedulerException.
     */
    public static final String WEBSERVERURL_CONST = "WEBSERVERURL";
    public static final String JOBS_PATH = "/api/scheduler/1/jobs";
    public static final int DEFAULT_MAX_CONNECTION = 10;
    /**
     * Used as both the connect timeout and the socket read timeout, so 30000 gives each phase up
     * to 30 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;  // in ms

    private final RestTemplate restTemplate;
    private final CustomerConfigClient customerConfigClient;

    /**
     * Builds the client with a pool of 10 connections and 30-second timeouts.
     */
    public SchedulingServiceRestSdk(@NotNull CustomerConfigClient customerConfigClient) {
        this(customerConfigClient, DEFAULT_MAX_CONNECTION, DEFAULT_TIMEOUT);
    }

    /**
     * Sets up the shared HTTP stack once; timeout is in milliseconds, and maxConnection caps both
     * the whole pool and each route.
     */
    public SchedulingServiceRestSdk(@NotNull CustomerConfigClient customerConfigClient, int maxConnection, int timeout) {
        this.customerConfigClient = customerConfigClient;

        final PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        cm.setMaxTotal(maxConnection);
        // The per-route limit equals the total, so when every customer resolves to the same host,
        // that host can use the whole pool rather than Apache's small per-route default.
        cm.setDefaultMaxPerRoute(maxConnection);

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();

        // Proxy routing and proxy credentials come from the JVM's default ProxySelector and system
        // settings, not from constructor arguments.
        CloseableHttpClient httpClient = HttpClients.custom()
                .setConnectionManager(cm)
                .setDefaultCredentialsProvider(new SystemDefaultCredentialsProvider())
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setDefaultRequestConfig(requestConfig)
                .build();

        restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));

        final MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        jsonConverter.setObjectMapper(JacksonMapperBuilderFactory.getObjectMapperBuilder().build());

        // Replaces the default converters with this single JSON converter, so request and response
        // bodies go through the shared Jackson mapper configuration.
        restTemplate.setMessageConverters(Collections.singletonList(jsonConverter));
    }

    /**
     * Converts the domain job to its REST form, posts it, and maps the JobPost body of the
     * response back to a domain job; ltaToken becomes the bearer token and traceId the x-Trace
     * header.
     */
    public SimpleJobDO submit(@NotNull SimpleJobDO simpleJob,
                              @NotNull UUID customerId,
                              @NotNull String ltaToken,
                              @NotNull String traceId
    )
            throws SchedulerException {
        JobPost postData;
        String url;
        try {
            postData = SimpleJobDOMapper.toRest(simpleJob);
            url = resolveJobsUrl(customerId);
            HttpHeaders headers = constructHeader(ltaToken, traceId);
            ResponseEntity<JobPost> result = restTemplate.postForEntity(url, new HttpEntity<>(postData, headers), JobPost.class);
            return SimpleJobDOMapper.fromRest(result.getBody());
        } catch (HttpClientErrorException ex) {
            throw new SchedulerException("There was a problem in submitting the job to scheduling service for job: "
                    + simpleJob + " response: code=" + ex.getRawStatusCode() + " body=" + ex.getResponseBodyAsString(), ex);
        } catch (Exception ex) {
            throw new SchedulerException("There was a problem in submitting the job to scheduling service for job: "
                    + simpleJob, ex);
        }
    }

    /**
     * Sends DELETE to the customer's jobs collection path itself, with no job reference; failures
     * are wrapped the same way as in submit.
     */
    public void delete(@NotNull UUID customerId,
                       @NotNull String ltaToken,
                       @NotNull String traceId
    ) {
        String url;
        try {
            url = resolveJobsUrl(customerId);
            HttpHeaders headers = constructHeader(ltaToken, traceId);
            restTemplate.exchange(url, HttpMethod.DELETE, new HttpEntity<>(headers), String.class);
        } catch (HttpClientErrorException ex) {
            throw new SchedulerException("There was a problem in submitting the delete all jobs to scheduling service" +
                    " for customer ID: " + customerId + " response: code=" + ex.getRawStatusCode() +
                    " body=" + ex.getResponseBodyAsString(), ex);
        } catch (Exception ex) {
            throw new SchedulerException("There was a problem in submitting the delete all jobs to scheduling service" +
                    " for customer ID: " + customerId, ex);
        }
    }

    private String resolveJobsUrl(@NotNull UUID customerId) throws URISyntaxException {
        String baseUrl = resolveCustomerBaseUrl(customerId);
        return new URIBuilder(baseUrl).setPath(JOBS_PATH).build().toASCIIString();
    }

    public void deleteJob(@NotNull UUID customerId,
                       @NotNull String jobRef,
                       @NotNull String ltaToken,
                       @NotNull String traceId
    ) {
        String url;
        try {
            url = resolveJobsUrl(customerId);
            HttpHeaders headers = constructHeader(ltaToken, traceId);
            // jobRef is appended verbatim after a slash, so ref abc gives
            // .../api/scheduler/1/jobs/abc.
            restTemplate.exchange(String.format("%s/%s", url, jobRef), HttpMethod.DELETE, new HttpEntity<>(headers), String.class);
        } catch (HttpClientErrorException ex) {
            throw new SchedulerException(String.format("There was a problem in submitting the delete job to scheduling service" +
                    " for customer ID: %s response: code= %s body= %s", customerId, ex.getRawStatusCode(), ex.getResponseBodyAsString()), ex);
        } catch (Exception ex) {
            throw new SchedulerException(String.format("There was a problem in submitting the delete all jobs to scheduling service" +
                    " for customer ID: %s", customerId), ex);
        }
    }

    private HttpHeaders constructHeader(String ltaToken, String traceId) {
        HttpHeaders headers = new HttpHeaders();
        // A single space separates the scheme word from the token, and the trace id travels
        // separately in x-Trace.
        headers.add("Authorization", "Bearer "+ltaToken);
        headers.add("x-Trace", traceId);
        return headers;
    }

    private String resolveCustomerBaseUrl(@NotNull UUID customerId) {
        Optional<String> baseUrlOptional = customerConfigClient.getValueForCustomer(
                customerId.toString(),
                WEBSERVERURL_CONST);
        // This exception is thrown inside the callers' try blocks, so their generic catch wraps it
        // again in another SchedulerException.
        return baseUrlOptional.orElseThrow(() -> new SchedulerException("Couldn't resolve " + WEBSERVERURL_CONST));
    }
}
