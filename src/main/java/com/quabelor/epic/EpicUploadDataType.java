package com.quabelor.epic;

/**
 * The kind of data an upload carries; its name is sent to the server as the dataType parameter.
 */
public enum EpicUploadDataType {
    /** A ZIP file of CSV files with a manifest.xml, as uploaded by "epic file". */
    ZIP_SYNC
}
