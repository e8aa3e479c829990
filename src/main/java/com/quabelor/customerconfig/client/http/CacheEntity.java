package com.quabelor.customerconfig.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpHeaders;
import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * The body of a cached response, read again from the entry's resource each time, with the content
 * type and encoding of the cached headers.
 */
class CacheEntity extends AbstractHttpEntity {

    private final HttpCacheEntry entry;

    CacheEntity(final HttpCacheEntry entry) {
        this.entry = entry;
        // Both headers are copied from the cached entry; a header missing there leaves that field
        // unset.
        setContentType(entry.getFirstHeader(HttpHeaders.CONTENT_TYPE));
        setContentEncoding(entry.getFirstHeader(HttpHeaders.CONTENT_ENCODING));
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because every getContent call opens a new stream on the cached resource.
        return true;
    }

    @Override
    public long getContentLength() {
        return entry.getResource().length();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entry.getResource().getInputStream();
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // Each call opens and closes its own stream, so writeTo can run more than once.
        try (InputStream in = getContent()) {
            in.transferTo(out);
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
