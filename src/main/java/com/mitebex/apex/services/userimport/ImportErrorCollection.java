package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.services.LogMessages;

import java.text.MessageFormat;
import java.util.List;

/**
 * Collects the errors found in the rows of an import job into the list the job's processing saves.
 */
class ImportErrorCollection {

    private final ImportJob job;
    private final List<ImportError> errors;

    ImportErrorCollection(ImportJob job, List<ImportError> errors) {
        this.job = job;
        this.errors = errors;
    }

    /** The message's text with its arguments. */
    String formatMessage(LogMessages message, Object... arguments) {
        // MessageFormat treats a single quote as an escape, so a message text needs a doubled
        // quote for a literal one. Number arguments get grouping in the default locale, for
        // example 1234 as 1,234 in English.
        return MessageFormat.format(message.getLogMessage(), arguments);
    }

    /** Adds an error of the row, in the column (null for the whole row), in the job's state. */
    void add(long row, String error, String column, ErrorClassification classification) {
        // The job's state is read when the error is added, not when it is saved.
        ImportError importError = new ImportError(job, row, error, column, job.getState());
        importError.setClassification(classification);
        errors.add(importError);
    }
}
