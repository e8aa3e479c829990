/*
 * Non-instantiable entry point that only hands out a new FallbackCachingHttpClientBuilder.
 */
package com.quabelor.customerconfig.client.http;

public final class FallbackCachingHttpClients {

    private FallbackCachingHttpClients() {
    }

    public static FallbackCachingHttpClientBuilder custom(){
        return FallbackCachingHttpClientBuilder.create();
    }
}
