package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.dataimport.ImportError;

import java.util.List;

/**
 * One page of the errors of an import job.
 */
public class ImportErrorPage {

    private final List<ImportError> errors;
    private final long total;

    /**
     * @param errors the errors of the page
     * @param total  the number of errors on all pages
     */
    public ImportErrorPage(List<ImportError> errors, long total) {
        // The list is kept as given, not copied, so later changes the caller makes to it show
        // through. total is not checked against its size.
        this.errors = errors;
        this.total = total;
    }
}
