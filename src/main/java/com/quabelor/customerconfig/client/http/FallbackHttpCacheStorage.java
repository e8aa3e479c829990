/*
 * Presents two HttpClient cache storages as one. Every put, update and remove goes to the main
 * storage first and then to the fallback storage, while getEntry reads only main and
 * getFallbackEntry reads only fallback. The caching layer therefore sees main's entries, and the
 * fallback path in FallbackExec sees the fallback copy.
 */
package com.quabelor.customerconfig.client.http;

import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.io.IOException;

import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheStorage;
import org.apache.http.client.cache.HttpCacheUpdateCallback;
import org.apache.http.client.cache.HttpCacheUpdateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FallbackHttpCacheStorage implements HttpCacheStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger( FallbackHttpCacheStorage.class );

    private final HttpCacheStorage mainCacheStorage;
    private final HttpCacheStorage fallbackCacheStorage;

    public FallbackHttpCacheStorage( HttpCacheStorage mainCacheStorage, HttpCacheStorage fallbackCacheStorage ) {
        this.mainCacheStorage = mainCacheStorage;
        this.fallbackCacheStorage = fallbackCacheStorage;
    }

    @Override
    public void putEntry( String key, HttpCacheEntry entry ) throws IOException {
        // Main is written first; if it throws, the fallback copy is not written and the exception
        // propagates.
        mainCacheStorage.putEntry( key, entry );
        fallbackCacheStorage.putEntry( key, entry );
        debugLog( LogMessageBuilder.Action.CACHE_PUT, key );
    }

    @Override
    public synchronized void updateEntry( String key, HttpCacheUpdateCallback callback ) throws IOException, HttpCacheUpdateException {
        mainCacheStorage.updateEntry( key, callback );
        // Each storage runs the callback against its own current entry, so the callback is invoked
        // twice and the two results can differ.
        fallbackCacheStorage.updateEntry( key, callback );
        debugLog( LogMessageBuilder.Action.CACHE_PUT, key );
    }

    @Override
    public synchronized HttpCacheEntry getEntry( String key ) throws IOException {
        HttpCacheEntry result = mainCacheStorage.getEntry( key );
        debugLog( LogMessageBuilder.Action.CACHE_GET, key );
        return result;
    }

    public synchronized HttpCacheEntry getFallbackEntry( String key ) throws IOException {
        HttpCacheEntry result = fallbackCacheStorage.getEntry( key );
        debugLog( LogMessageBuilder.Action.CACHE_GETFALLBACK, key );
        return result;
    }

    /**
     * Checks the debug level first so the message is only built when it will be written.
     */
    private void debugLog( LogMessageBuilder.Action action, String resourceName ) {
        if( LOGGER.isDebugEnabled() ) {
            String logMessage = LogMessageBuilder.builder()
                    .withAction( action )
                    .withQuotedKeyValue( "ccCacheResourceName", resourceName )
                    .build();
            LOGGER.debug( logMessage );
        }
    }

    @Override
    public void removeEntry( String key ) throws IOException {
        mainCacheStorage.removeEntry( key );
        fallbackCacheStorage.removeEntry( key );
    }
}
