package com.mitebex.apex.services;

/**
 * Resources (logos, recordings) kept in the datastore.
 */
public class ResourceServiceImpl {

    /** The datastore file name of an identifier: characters a file name cannot hold become '_'. */
    public static String makeDatastoreFileName(String identifier) {
        return identifier.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
