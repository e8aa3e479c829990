/*
 * Builds an HttpClient whose caching layer and disk fallback share one FallbackHttpCacheStorage,
 * with FallbackExec placed outside the caching exec. Set both the storage and the circuit breaker
 * before building, since FallbackExec calls the breaker on every GET and the storage on every
 * fallback.
 */
package com.quabelor.customerconfig.client.http;

import com.quabelor.customerconfig.client.http.metric.FallbackCircuitBreaker;

import org.apache.http.impl.client.cache.CachingHttpClientBuilder;
import org.apache.http.impl.execchain.ClientExecChain;

public class FallbackCachingHttpClientBuilder extends CachingHttpClientBuilder {

    private FallbackHttpCacheStorage storage;
    private FallbackCircuitBreaker circuitBreaker;

    protected FallbackCachingHttpClientBuilder() {
    }

    /**
     * Creates a new builder for {@link FallbackCachingHttpClientBuilder}.
     */
    public static FallbackCachingHttpClientBuilder create() {
        return new FallbackCachingHttpClientBuilder();
    }

    @SuppressWarnings( "UnusedReturnValue" )
    public final FallbackCachingHttpClientBuilder setFallbackHttpCacheStorage( FallbackHttpCacheStorage storage ) {
        this.storage = storage;
        // Also hands the storage to the caching layer, which reads through getEntry while
        // FallbackExec reads through getFallbackEntry.
        super.setHttpCacheStorage( storage );
        return this;
    }

    @SuppressWarnings( "UnusedReturnValue" )
    public final FallbackCachingHttpClientBuilder setFallbackCircuitBreaker( FallbackCircuitBreaker circuitBreaker ) {
        this.circuitBreaker = circuitBreaker;
        return this;
    }

    @Override
    protected ClientExecChain decorateMainExec( ClientExecChain mainExec ) {
        // Wrapping order from inside out is main exec, NoVariantExec, the standard caching exec,
        // then FallbackExec, so the fallback sees the caching layer's result or failure.
        return new FallbackExec( super.decorateMainExec( new NoVariantExec( mainExec ) ), storage, circuitBreaker );
    }
}
