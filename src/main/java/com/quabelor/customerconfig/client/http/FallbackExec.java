/*
 * Serves GET requests from the fallback disk copy when the backend throws, answers with a 5xx
 * status, or is skipped because the circuit breaker refuses the call. Each backend call feeds the
 * breaker: a status below 500 marks success, while an exception or a 5xx marks failure. A stored
 * entry for the request URI becomes a synthetic response, recorded in the client context as if it
 * had been sent; without one the backend's exception is rethrown. Every method other than GET
 * passes straight to the backend.
 */
package com.quabelor.customerconfig.client.http;

import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.http.metric.FallbackCircuitBreaker;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.Resource;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpExecutionAware;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.execchain.ClientExecChain;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FallbackExec implements ClientExecChain {

    private static final Logger LOGGER = LoggerFactory.getLogger( FallbackExec.class );

    private final ClientExecChain backend;
    private final FallbackHttpCacheStorage storage;
    private final FallbackCircuitBreaker circuitBreaker;

    /**
     * Both enums only feed the warn log: the reason says why the disk copy was tried, the result
     * says what the lookup gave.
     */
    private enum DiskCacheUsageReason { STATUS_5XX, HTTPCLIENT_EXCEPTION, CIRCUIT_BREAKER }
    private enum DiskCacheUsageResult { FOUND, NOT_FOUND, EXCEPTION }

    public FallbackExec( ClientExecChain backend, FallbackHttpCacheStorage storage, FallbackCircuitBreaker circuitBreaker ) {
        this.backend = backend;
        this.storage = storage;
        this.circuitBreaker = circuitBreaker;
    }

    @Override
    public CloseableHttpResponse execute( HttpRoute route, HttpRequestWrapper request, HttpClientContext context, HttpExecutionAware execAware ) throws IOException, HttpException {
        // Only GET counts as a read; HEAD, POST and every other method take the plain path below.
        final boolean isRead = "GET".equals( request.getMethod() );

        // Writes never incorporate a fallback/backup for the request itself
        if ( !isRead ) {
            return backend.execute( route, request, context, execAware );
        }

        DiskCacheUsageReason diskCacheUsageReason = null;
        Exception executionException = null;

        // When the breaker refuses, the backend is not called and neither markSuccess nor
        // markFailure runs.
        if ( circuitBreaker.isAllowRequest() ) {
            CloseableHttpResponse backendResponse = null;

            try {
                backendResponse = backend.execute( route, request, context, execAware );
            }
            catch ( IOException | HttpException | RuntimeException e ) {
                executionException = e;
                diskCacheUsageReason = DiskCacheUsageReason.HTTPCLIENT_EXCEPTION;
            }

            if ( backendResponse != null ) {
                // A 4xx counts as success and is returned as is; only 500 and above trigger the
                // fallback, so a 404 goes back to the caller while a 503 is closed and replaced.
                if ( backendResponse.getStatusLine().getStatusCode() < 500 ) {
                    circuitBreaker.markSuccess();
                    return backendResponse;
                }
                else {
                    diskCacheUsageReason = DiskCacheUsageReason.STATUS_5XX;
                    // Closed here because this response is never returned, even when no disk copy
                    // exists.
                    closeResponse( request, backendResponse );
                }
            }

            circuitBreaker.markFailure();
        }
        else {
            diskCacheUsageReason = DiskCacheUsageReason.CIRCUIT_BREAKER;
        }

        // Whether we were unable to connect to the service 1) due to an IOException from HttpClient, 2) due to a 5xx purposely
        // returned by the service, or 3) by informed choice because of the circuit breaker -- in all cases, attempt to fall-back
        // to the latest copy of that resource that we have on-disk

        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction( LogMessageBuilder.Action.CACHE_GETFALLBACK )
                .withQuotedKeyValue( "request", request.getURI().toString() )
                .withKeyValue( "diskCacheUsageReason", diskCacheUsageReason );

        DiskCacheUsageResult diskCacheUsageResult = null;
        Exception diskCacheResultException = null;

        // The finally block logs at warn on every outcome, FOUND included, before the return takes
        // effect; a lookup exception is only logged and never replaces the backend's failure.
        try {
            CloseableHttpResponse fallbackResponse = getResponseFromDiskCache( route, request, context );
            if ( fallbackResponse != null ) {
                diskCacheUsageResult = DiskCacheUsageResult.FOUND;
                return fallbackResponse;
            }

            diskCacheUsageResult = DiskCacheUsageResult.NOT_FOUND;
        }
        catch ( IOException | RuntimeException ex ) {
            diskCacheUsageResult = DiskCacheUsageResult.EXCEPTION;
            diskCacheResultException = ex;
        }
        finally {
            LOGGER.warn( logMessageBuilder.withKeyValue( "diskCacheUsageResult", diskCacheUsageResult ).build(), diskCacheResultException );
        }

        // If the disk cache lookup failed, throw an appropriate exception
        if ( executionException instanceof IOException ) throw (IOException) executionException;
        if ( executionException instanceof HttpException ) throw (HttpException) executionException;
        if ( executionException instanceof RuntimeException ) throw (RuntimeException) executionException;
        if ( executionException != null ) throw new RuntimeException( executionException );

        // Reached only when there is no exception to rethrow, i.e. after a 5xx or a refusal by the
        // breaker; a 503 with no disk entry ends here.
        throw new RuntimeException( "No HttpResponse is available" );
    }

    /**
     * A failure to close is logged at warn and swallowed so it cannot stop the fallback attempt.
     */
    private void closeResponse( HttpRequestWrapper request, CloseableHttpResponse response ) {
        if ( response != null ) {
            try {
                response.close();
            }
            catch ( IOException e ) {
                String message = LogMessageBuilder.builder()
                        .withAction( LogMessageBuilder.Action.GET )
                        .withQuotedKeyValue( "request", request.getURI().toString() )
                        .build();
                LOGGER.warn( message, e );
            }
        }
    }

    /**
     * Keys the fallback lookup by the full request URI string and returns null when nothing is
     * stored.
     */
    private CloseableHttpResponse getResponseFromDiskCache( HttpRoute route, HttpRequestWrapper request, HttpClientContext context ) throws IOException {
        HttpCacheEntry fallbackEntry = storage.getFallbackEntry( request.getURI().toString() );
        if ( fallbackEntry != null ) {
            CloseableHttpResponse fallbackResponse = generateResponse( fallbackEntry );

            // Fills the standard HttpClientContext attributes for route, target host, request,
            // response and request-sent, so code reading the context afterwards sees the synthetic
            // response as a completed exchange.
            context.setAttribute( "http.route", route );
            context.setAttribute( "http.target_host", context.getTargetHost() );
            context.setAttribute( "http.request", request );
            context.setAttribute( "http.response", fallbackResponse );
            context.setAttribute( "http.request_sent", Boolean.TRUE );

            return fallbackResponse;
        }

        return null;
    }

    /**
     * Rebuilds an HTTP/1.1 response from the cached status, reason phrase and all stored headers,
     * attaching a CacheEntity only when the entry has a body resource.
     */
    protected CloseableHttpResponse generateResponse( HttpCacheEntry entry ) {
        final HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, entry.getStatusCode(),
                entry.getReasonPhrase());
        response.setHeaders(entry.getAllHeaders());

        final Resource resource = entry.getResource();
        if (resource != null) {
            final HttpEntity entity = new CacheEntity(entry);
            addMissingContentLengthHeader(response, entity);
            response.setEntity(entity);
        }

        // A dynamic proxy lets the plain BasicHttpResponse be returned as the
        // CloseableHttpResponse the chain requires; every interface call, close included, goes to
        // ResponseProxyHandler.
        return (CloseableHttpResponse) Proxy.newProxyInstance(
                ResponseProxyHandler.class.getClassLoader(),
                new Class<?>[] { CloseableHttpResponse.class },
                new ResponseProxyHandler(response));
    }

    /**
     * Adds Content-Length from the entity only when the cached headers carry neither
     * Transfer-Encoding nor Content-Length; an entity reporting length 1200 with no such headers
     * gains Content-Length: 1200.
     */
    private void addMissingContentLengthHeader(final HttpResponse response, final HttpEntity entity) {
        if (transferEncodingIsPresent(response)) {
            return;
        }
        Header contentLengthHeader = response.getFirstHeader(HTTP.CONTENT_LEN);
        if (contentLengthHeader == null) {
            contentLengthHeader = new BasicHeader(
                    HTTP.CONTENT_LEN, Long.toString(entity.getContentLength()));
            response.setHeader(contentLengthHeader);
        }
    }

    private static boolean transferEncodingIsPresent(final HttpResponse response) {
        final Header hdr = response.getFirstHeader(HTTP.TRANSFER_ENCODING);
        return hdr != null;
    }
}
