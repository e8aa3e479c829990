package com.quabelor.customerconfig.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.quabelor.customerconfig.client.command.RequestHelper;
import com.quabelor.customerconfig.client.command.UrlUtils;
import com.quabelor.customerconfig.client.http.FallbackCachingHttpClients;
import com.quabelor.customerconfig.client.http.FallbackHttpCacheStorage;
import com.quabelor.customerconfig.client.http.FileHttpCacheStorage;
import com.quabelor.customerconfig.client.http.QuietHttpCacheStorage;
import com.quabelor.customerconfig.client.http.metric.FallbackCircuitBreaker;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.cache.BasicHttpCacheStorage;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplateHandler;

/**
 * Class to hide the details and customise of the underlying Http layer that can be used with spring's {@link RestTemplate}
 * <p>
 * The final (mostly) immutable {@link RestTemplate}s are exposed via {@link #getRestTemplate()} and {@link #getSlowRestTemplate()}.
 * <p>
 * Building requires some non trivial work computing, hence why they are cached.
 */
public class CustomerConfigClientRestTemplateFactory {

    private final RestTemplate restTemplate;
    private final RestTemplate slowRestTemplate;

    /**
     * Primary constructor
     *
     * @param properties Configuration used.
     */
    public CustomerConfigClientRestTemplateFactory(final CustomerConfigClientProperties properties) {
        this(properties, null);
    }

    /**
     * Package-private constructor used to inject mock request interceptor.
     *
     * @param properties         Configuration used.
     * @param requestInterceptor Optional request interceptor. Used by tests. Can be {@code null}.
     */
    @VisibleForTesting
    CustomerConfigClientRestTemplateFactory(final CustomerConfigClientProperties properties, HttpRequestInterceptor requestInterceptor) {
        Preconditions.checkNotNull(properties);
        final RestTemplateFactoryHelper builderHelper = new RestTemplateFactoryHelper(properties);
        final HttpClientBuilder baseClientBuilder = builderHelper.baseClientBuilder();
        // The normal client is built first and the slow one second from one shared builder, so
        // both share one cache storage, circuit breaker and connection pool.
        final HttpClient cachingClient = buildClient(baseClientBuilder, builderHelper, false, requestInterceptor);
        final HttpClient slowCachingClient = buildClient(baseClientBuilder, builderHelper, true, requestInterceptor);
        final UriTemplateHandler uriTemplateHandler = UrlUtils.buildUriTemplateHandler(properties);


        // Both templates share the same URI template handler, so relative endpoint strings resolve
        // against the same base.
        this.restTemplate = builderHelper.restTemplate(cachingClient, uriTemplateHandler);
        this.slowRestTemplate = builderHelper.restTemplate(slowCachingClient, uriTemplateHandler);
    }

    /**
     * @return The {@link RestTemplate} used to call the customer config. Can be safely cached itself.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Separate rest template whose connect and socket timeouts are multiplied by the slow route timeout factor.
     *
     * @return The {@link RestTemplate} used to call the customer config for those slow requests.
     */
    public RestTemplate getSlowRestTemplate() {
        return slowRestTemplate;
    }

    private static final HttpClient buildClient(final HttpClientBuilder baseClientBuilder,
                                                final RestTemplateFactoryHelper builderHelper,
                                                final boolean slow,
                                                final HttpRequestInterceptor requestInterceptor) {
        // The same builder is reused for both clients, so each call overwrites the default request
        // config set by the previous one; build() must run before the next call changes it. The
        // interceptor may be null, in which case the builder leaves it out.
        return baseClientBuilder.setDefaultRequestConfig(builderHelper.requestConfig(slow))
                .addInterceptorFirst(requestInterceptor)
                .build();
    }

    /**
     * Where most of the lifting is done.
     */
    private static class RestTemplateFactoryHelper {

        private final CustomerConfigClientProperties properties;
        private static final ResponseErrorHandler RESPONSE_ERROR_HANDLER = new Only2XXMeansSuccessfulResponseErrorHandler();


        public RestTemplateFactoryHelper(CustomerConfigClientProperties properties) {
            this.properties = properties;
        }

        /**
         * @param httpClient the client backing the rest template.
         * @return immutable instance of the rest template that can be cached.
         */
        public RestTemplate restTemplate(final HttpClient httpClient, final UriTemplateHandler uriTemplateHandler) {
            // A new template is made per call, but the error handler instance is shared because it
            // keeps no state.
            final RestTemplate rt = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));
            // Replaces any default interceptors, so the User-Agent header is the only interceptor
            // the template adds.
            rt.setInterceptors(Arrays.asList(userAgentHeaderInterceptor()));
            rt.setUriTemplateHandler(uriTemplateHandler);
            rt.setErrorHandler(RESPONSE_ERROR_HANDLER);
            return rt;
        }

        /**
         * @return The base client shared by all subsequent templates.
         */
        public HttpClientBuilder baseClientBuilder() {
            // One CacheConfig feeds both the in-memory storage and the caching client, so entry
            // and size limits match.
            CacheConfig cacheConfig = cacheConfig();
            return FallbackCachingHttpClients.custom()
                    .setFallbackHttpCacheStorage(httpCacheStorage(cacheConfig))
                    .setFallbackCircuitBreaker(fallbackCircuitBreaker())
                    .setCacheConfig(cacheConfig)
                    .setConnectionManager(connectionManager());
        }

        /**
         * Build the {@link RequestConfig} for this rest template with the given timeouts.
         *
         * @param slow if this template is to be used with a new and larger timeout.
         * @return Immutable client request config built for the given timeout.
         */
        public RequestConfig requestConfig(final boolean slow) {
            // Only connect and socket timeouts scale; the wait for a pooled connection stays
            // unscaled. E.g. a socket timeout of 2000 ms with factor 5 gives 10000 ms on the slow
            // template.
            final int timeoutFactor = slow ? properties.getSlowRouteTimeoutFactor() : 1;
            return RequestConfig.custom()
                    .setConnectionRequestTimeout(properties.getConnectionRequestTimeout())
                    .setConnectTimeout(properties.getConnectTimeout() * timeoutFactor)
                    .setSocketTimeout(properties.getSocketTimeout() * timeoutFactor)
                    .setExpectContinueEnabled(true)
                    .setStaleConnectionCheckEnabled(true)
                    .build();
        }

        private CacheConfig cacheConfig() {
            return CacheConfig.custom()
                    .setMaxCacheEntries(properties.getMaxCacheEntries())
                    .setMaxObjectSize(properties.getMaxObjectSize())
                    .setHeuristicCachingEnabled(true)
                    .setHeuristicDefaultLifetime(properties.getCacheLifeTime())
                    .setHeuristicCoefficient(1.0f) // 100% of the age of the response, over the Date strategy which yields 10%
                    .build();
        }

        private HttpClientConnectionManager connectionManager() {
            final PoolingHttpClientConnectionManager poolingManager = new PoolingHttpClientConnectionManager();
            poolingManager.setMaxTotal(properties.getMaxTotalConnection());
            poolingManager.setDefaultMaxPerRoute(properties.getMaxConnectionPerRoute());
            return poolingManager;
        }

        private FallbackHttpCacheStorage httpCacheStorage(final CacheConfig cacheConfig) {
            // The in-memory cache is consulted first; the file cache is wrapped so its failures
            // are logged under CACHE_GETFALLBACK. Its lifetime is in days, turned into
            // milliseconds, e.g. 7 days gives 604800000 ms.
            return new FallbackHttpCacheStorage(new BasicHttpCacheStorage(cacheConfig),
                    new QuietHttpCacheStorage(
                            new FileHttpCacheStorage(properties.getFallbackDir(), TimeUnit.DAYS.toMillis(properties.getFallbackLifeTimeInDay())),
                            LogMessageBuilder.Action.CACHE_GETFALLBACK));
        }

        private FallbackCircuitBreaker fallbackCircuitBreaker() {
          return new FallbackCircuitBreaker(properties.getCircuitBreakerErrorThresholdPercentage(),
                                            properties.getCircuitBreakerSleepDuration(),
                                            properties.getCircuitBreakerVolumeThreshold(),
                                            properties.getCircuitBreakerWindowThreshold());
        }


        private ClientHttpRequestInterceptor userAgentHeaderInterceptor() {
            // The string is built once per template, not per request.
            final String userAgentString = RequestHelper.buildUserAgentString(properties);
            return (request, body, execution) -> {
                // add appends rather than replaces, so a User-Agent already set on the request is
                // kept alongside this one.
                request.getHeaders().add("User-Agent", userAgentString);
                return execution.execute(request, body);
            };

        }

        /**
         * Treats every response status outside the 2XX series as an error.
         */
        private static class  Only2XXMeansSuccessfulResponseErrorHandler extends DefaultResponseErrorHandler{
            @Override
            protected boolean hasError(HttpStatus statusCode) {
               // Any status outside 2XX, including 1XX and 3XX, makes the template throw instead
               // of returning the response.
               return statusCode.series() != HttpStatus.Series.SUCCESSFUL;
            }
        }
    }
}
