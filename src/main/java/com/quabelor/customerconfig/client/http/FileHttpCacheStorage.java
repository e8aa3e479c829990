/*
 * Keeps HttpClient cache entries as Java-serialized files in one directory, one file per key, with
 * each file name derived from the key's URL path. At construction it scans the directory, deletes
 * files created longer ago than the configured lifetime and registers the rest in an in-memory map
 * without reading them. Entries are decoded lazily through CachedFileResource on the first
 * getEntry, and a put writes the file before replacing the map entry. The four storage methods are
 * synchronized on the instance, so after construction the map is only touched under that lock.
 */
package com.quabelor.customerconfig.client.http;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheStorage;
import org.apache.http.client.cache.HttpCacheUpdateCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHttpCacheStorage implements HttpCacheStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger( FileHttpCacheStorage.class );

    /**
     * An optional scheme-and-host prefix, an optional leading slash, then the rest as group 2;
     * every part may be empty, so find always matches.
     */
    private static final Pattern URL_PATH_PATTERN = Pattern.compile( "(https?:\\/\\/.*?\\/)?\\/?(.*)" );

    private final File cacheDir;
    /**
     * Files whose creation time lies more than this many milliseconds before construction are
     * deleted when the directory is scanned.
     */
    private final long cacheLifeTimeInMillis;

    // Cached file resources, keyed by their file name in the cache directory
    private final Map<String, CachedFileResource<HttpCacheEntry>> resourceMap;

    public FileHttpCacheStorage( File cacheDir, long cacheLifeTimeInMillis ) {
        this.cacheDir = Preconditions.checkNotNull( cacheDir );
        this.cacheLifeTimeInMillis = cacheLifeTimeInMillis;

        cacheDir.mkdirs();
        this.resourceMap = generateInitialResourceMap();
    }

    private Map<String, CachedFileResource<HttpCacheEntry>> generateInitialResourceMap() {
        Map<String, CachedFileResource<HttpCacheEntry>> resourceMap = new HashMap<>();

        final long expiryDate = getExpiryDate();

        for ( File file : cacheDir.listFiles() ) {
            String fileName = file.getName();

            try {
                if ( file.isFile() ) {
                    // With a lifetime of 86400000 ms, a file created two days ago has a creation
                    // time below now minus one day and is deleted; one created an hour ago is
                    // registered.
                    if ( isFileExpired( file , expiryDate ) ) {
                        logDebug( LogMessageBuilder.Action.CACHE_EXPIRE, fileName );
                        file.delete();
                    }
                    else {
                        logDebug( LogMessageBuilder.Action.CACHE_LOAD, fileName);
                        // Only registered here; the file is not read until the first getEntry for
                        // its key.
                        resourceMap.put( fileName, new CachedFileResource<>( file, FileHttpCacheStorage::loadCacheEntryFromStream ) );
                    }
                }
            }
            catch ( IOException e ) {
                // A file whose attributes can't be read is logged at warn and left on disk without
                // being registered, so it is neither served nor expired.
                CachingLogHelper.log( LOGGER, LogMessageBuilder.Action.CACHE_LOAD, fileName, e );
            }
        }

        return resourceMap;
    }

    private long getExpiryDate() {
        return System.currentTimeMillis() - cacheLifeTimeInMillis;
    }

    private static boolean isFileExpired( File file, long expiryDate ) throws IOException {
        BasicFileAttributes fileAttributes = Files.readAttributes( file.toPath(), BasicFileAttributes.class );
        return fileAttributes.creationTime().to( TimeUnit.MILLISECONDS ) < expiryDate;
    }

    @Override
    public synchronized void putEntry( String key, HttpCacheEntry entry ) throws IOException {
        String name = generateFilename( key );

        // createResource writes the serialized entry to the named file, truncating any earlier
        // content, before the new resource is built.
        CachedFileResource<HttpCacheEntry> newResource = createResource( name, entry );

        // Only update the map after we successfully write out to disk (which throws an IOException if it fails)
        if ( newResource != null ) {
            // Any resource previously mapped under this name leaves the map; it named the same
            // file, which now holds the new entry.
            resourceMap.put( name, newResource );
        }
    }

    @Override
    public synchronized void updateEntry( String key, HttpCacheUpdateCallback callback ) throws IOException {
        LOGGER.warn( "FileHttpCacheStorage.updateEntry - expected to only be called for variant cache entries, " +
                "which are not supported by this class" );

        // getEntry and putEntry convert the key to the file name themselves.
        HttpCacheEntry existingEntry = getEntry( key );
        // The callback receives null when no file is registered for the key.
        HttpCacheEntry newEntry = callback.update( existingEntry );
        putEntry( key, newEntry );
    }

    @Override
    public synchronized HttpCacheEntry getEntry( String key ) throws IOException {
        String name = generateFilename( key );
        HttpCacheEntry result = null;

        CachedFileResource<HttpCacheEntry> fileResource = resourceMap.get( name );

        if ( fileResource == null ) return null;

        try {
            // Returns null if the file was deleted from disk after registration, since
            // CachedFileResource reports a missing file as no content.
            result = fileResource.getContent();
        }
        catch ( IOException e ) {
            // If for any reason we can't read this cache entry, something has gone wrong. Purge it so we don't run into the
            // same error next time it's accessed.
            internalRemoveEntryByName( name );
            throw e;
        }

        return result;
    }

    /**
     * Reads exactly one serialized object; a class that can't be found or isn't an HttpCacheEntry
     * surfaces as an IOException, which makes getEntry purge the entry.
     */
    private static HttpCacheEntry loadCacheEntryFromStream( InputStream in ) throws IOException {
        try ( ObjectInputStream objectInputStream = new ObjectInputStream( in ) ) {
            return (HttpCacheEntry) objectInputStream.readObject();
        }
        catch ( ClassNotFoundException | ClassCastException e ) {
            // Wrap in an IOException so callers only have to handle IOException
            throw new IOException( e );
        }
    }

    @VisibleForTesting
    static void writeCacheEntryToStream( OutputStream out, HttpCacheEntry entry ) throws IOException {
        try ( ObjectOutputStream objectOutputStream = new ObjectOutputStream( out ) ) {
            objectOutputStream.writeObject( entry );
        }
    }

    private CachedFileResource<HttpCacheEntry> createResource( String name, HttpCacheEntry httpCacheEntry ) throws IOException {
        File file = new File( cacheDir, name );

        try ( FileOutputStream fileOutputStream = new FileOutputStream( file ) ) {
            writeCacheEntryToStream( fileOutputStream, httpCacheEntry );
        }

        return new CachedFileResource<>( file, FileHttpCacheStorage::loadCacheEntryFromStream );
    }

    private static void logDebug( LogMessageBuilder.Action action, String resource ) {
        if ( LOGGER.isDebugEnabled() ) {
            CachingLogHelper.log( LOGGER, action, resource, null );
        }
    }

    @Override
    public synchronized void removeEntry( String key ) {
        String name = generateFilename( key );
        internalRemoveEntryByName( name );
    }

    private void internalRemoveEntryByName( String name ) {
        CachedFileResource<HttpCacheEntry> fileResource = resourceMap.remove( name );
        if ( fileResource != null ) {
            // dispose clears the decoded copy, and FileResource's dispose deletes the backing
            // file, so a removed or purged entry also leaves the disk.
            fileResource.dispose();
        }
    }

    /**
     * Keeps letters, digits and dots and writes every other character as "-" and its four-digit
     * hex code, so "a/b?x" becomes "a-002fb-003fx" and distinct paths get distinct files.
     */
    private static String generateFilename( String sourceName ) {
        // Trimmed first so surrounding spaces don't turn into "-0020" in the name.
        String newName = sourceName.trim();

        Matcher matcher = URL_PATH_PATTERN.matcher( newName );
        if ( matcher.find() && matcher.groupCount() >= 2 ) {
            newName = matcher.group( 2 );
        }

        return newName.chars()
                .mapToObj( i -> (char) i )
                .map( c -> {
                    // Character.isLetterOrDigit also accepts non-ASCII letters, so "é" is kept as
                    // is, while "-" itself becomes "-002d".
                    if ( !Character.isLetterOrDigit( c ) && c != '.' )
                        return String.format( "-%04x", (int) c );
                    else
                        return Character.toString( c );
                } )
                .collect( Collectors.joining() );
    }
}
