package com.mitebex.apex.dao.hibernate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * Finds a resource as a file on disk or, failing that, on the class path (as the ciphers load
 * their files); null when it is neither.
 */
public class ResourceReaderImpl implements ResourceReader {

    @Override
    public URL getResource(String name) {
        File file = new File(name);
        try {
            // A file on disk wins over a class path resource of the same name. A relative name is
            // resolved against the working directory.
            return file.exists() ? file.toURI().toURL() : getClass().getClassLoader().getResource(name);
        } catch (IOException e) {
            // toURL throws MalformedURLException, an IOException, which is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        URL resource = getResource(name);
        try {
            return resource == null ? null : resource.openStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
