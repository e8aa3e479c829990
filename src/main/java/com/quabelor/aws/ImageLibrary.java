package com.quabelor.aws;

/**
 * A library images of an organization are stored in.
 */
public enum ImageLibrary {
}
