/*
 * Per-CSV validator contract: file name, header handling, numbered data-row handling.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

public interface RowHandler {

    String getCsvFileName();

    void processHeaderRow(String line);

    void processDataRow(String line, int lineNum);

}
