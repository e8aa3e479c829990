package com.quabelor.userupload;

/**
 * Where the user uploads of an organization or customer are stored.
 */
public class UploadPathing {
}
