/*
 * Wraps another step of the HttpClient execution chain and strips every Vary header from the
 * response that step returns, so all callers above this step get the response without Vary.
 */
package com.quabelor.customerconfig.client.http;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpExecutionAware;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.execchain.ClientExecChain;

public class NoVariantExec implements ClientExecChain {
    private final ClientExecChain backend;

    public NoVariantExec(ClientExecChain backend) {
        this.backend = Preconditions.checkNotNull(backend);
    }

    @Override
    public CloseableHttpResponse execute(HttpRoute route, HttpRequestWrapper wrapper,
                                         HttpClientContext httpClientContext, HttpExecutionAware execAware)
            throws IOException, HttpException {
        CloseableHttpResponse closeableHttpResponse = backend.execute(route, wrapper, httpClientContext, execAware);
        // The removal happens after the backend has produced the full response, so an exec-chain
        // step wrapping this one never sees Vary and cannot split its handling by request-header
        // variants.
        closeableHttpResponse.removeHeaders(HttpHeaders.VARY);
        return closeableHttpResponse;
    }
}
