package com.mitebex.apex.services;

import com.mitebex.apex.model.dataimport.ErrorClassification;

/**
 * One line of an import job's statistics: the number of its errors of one classification.
 */
public class ImportResult {

    private final ErrorClassification classification;
    /**
     * A long, so an error count past Integer.MAX_VALUE still fits.
     */
    private final long count;

    public ImportResult(ErrorClassification classification, long count) {
        this.classification = classification;
        this.count = count;
    }
}
