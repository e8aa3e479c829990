package com.mitebex.apex.dao.hibernate;

import java.io.InputStream;
import java.net.URL;

/**
 * Finds a resource by name.
 */
public interface ResourceReader {

    /**
     * A URL for the named resource, or null when none is found.
     */
    URL getResource(String name);

    InputStream getResourceAsStream(String name);
}
