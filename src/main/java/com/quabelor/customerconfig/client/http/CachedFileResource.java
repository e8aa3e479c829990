/*
 * Wraps a cache file as an HttpClient FileResource that also keeps its decoded content in memory,
 * loading it through a ContentLoader on the first getContent and dropping it on dispose or once
 * the file is gone.
 */
package com.quabelor.customerconfig.client.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.impl.client.cache.FileResource;

class CachedFileResource<T> extends FileResource {

    private static final long serialVersionUID = 1L;

    private final File file;
    private final ContentLoader<T> contentLoader;

    /**
     * Transient, so a deserialized resource starts without decoded content and reloads it on next
     * access.
     */
    private transient T content;

    public CachedFileResource( File file, ContentLoader<T> contentLoader ) {
        super(file);
        this.file = file;
        this.contentLoader = contentLoader;
    }

    public boolean isContentLoaded() {
        return file.exists() && content != null;
    }

    /**
     * Returns null and clears the copy when the file no longer exists; otherwise decodes the file
     * once and returns that same object afterwards.
     */
    public T getContent() throws IOException {
        if ( !file.exists() ) {
            content = null;
        }
        else if ( content == null ) {
            content = loadContent();
        }
        return content;
    }

    private T loadContent() throws IOException {
        try ( InputStream inputStream = getInputStream() ) {
            return contentLoader.loadContent( inputStream );
        }
    }

    @Override
    public void dispose() {
        content = null;
        super.dispose();
    }

    public interface ContentLoader<C> {
        C loadContent( InputStream in ) throws IOException;
    }
}
