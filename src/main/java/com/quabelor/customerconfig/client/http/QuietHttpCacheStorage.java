/*
 * Decorates an HttpCacheStorage so that checked storage failures do not reach the caller. Each
 * operation forwards to the delegate, and any IOException, plus HttpCacheUpdateException on
 * updates, is caught and logged through CachingLogHelper under an action tag. The caching client
 * keeps working when the backing store fails, and failed reads degrade to misses.
 */
package com.quabelor.customerconfig.client.http;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;

import java.io.IOException;

import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheStorage;
import org.apache.http.client.cache.HttpCacheUpdateCallback;
import org.apache.http.client.cache.HttpCacheUpdateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuietHttpCacheStorage implements HttpCacheStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuietHttpCacheStorage.class);

    private final HttpCacheStorage delegate;
    /**
     * Action tag used when logging read failures; it comes from the constructor, while puts and
     * removes log under fixed tags.
     */
    private final Action getAction;

    public QuietHttpCacheStorage(HttpCacheStorage delegate, Action getAction) {
        this.delegate = Preconditions.checkNotNull(delegate);
        this.getAction = Preconditions.checkNotNull(getAction);
    }

    @Override
    public void putEntry(String key, HttpCacheEntry httpCacheEntry) {
        try {
            delegate.putEntry(key, httpCacheEntry);
        } catch (IOException e) {
            log(Action.CACHE_PUT, key, e);
        }
    }

    @Override
    public HttpCacheEntry getEntry(String key) {
        try {
            return delegate.getEntry(key);
        } catch (IOException e) {
            log(getAction, key, e);
            // HttpCacheStorage returns null for an absent key, so the cache treats a failed read
            // as a miss.
            return null;
        }
    }

    @Override
    public void removeEntry(String key) {
        try {
            delegate.removeEntry(key);
        } catch (IOException e) {
            log(Action.CACHE_REMOVE, key, e);
        }
    }

    @Override
    public void updateEntry(String key, HttpCacheUpdateCallback httpCacheUpdateCallback) {
        try {
            delegate.updateEntry(key, httpCacheUpdateCallback);
        } catch (IOException | HttpCacheUpdateException e) {
            // Update failures are logged under the same CACHE_PUT tag as plain puts.
            log(Action.CACHE_PUT, key, e);
        }
    }

    @VisibleForTesting
    void log(Action action, String key, Exception e) {
        CachingLogHelper.log(LOGGER, action, key, e);
    }
}
