package com.quabelor.customerconfig.client.http;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Lets a plain {@link HttpResponse} act as a CloseableHttpResponse: close() consumes the entity,
 * every other call goes to the response.
 */
class ResponseProxyHandler implements InvocationHandler {

    private final HttpResponse original;

    ResponseProxyHandler(final HttpResponse original) {
        this.original = original;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // Only the no-argument close is intercepted. It consumes the entity, because HttpResponse
        // itself has no close method.
        if (method.getName().equals("close") && method.getParameterCount() == 0) {
            EntityUtils.consume(original.getEntity());
            return null;
        }
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the response's own exception, such as
            // an IOException.
            throw e.getCause();
        }
    }
}
