package com.mitebex.apex.model.dataimport;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A fault found in one row of an import job (row 0 for the whole job), with the column it was
 * found in, if any, and the job state it was found in.
 */
public class ImportError extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private ImportJob parent;
    /**
     * Boxed, so it may be null; 0 marks a fault of the whole job.
     */
    private Long row;
    private String error;
    private String column;
    /**
     * Set here or by setState; it is not tied to the job's own state field.
     */
    private JobState state;
    private ErrorClassification classification;

    public ImportError() {
    }

    /**
     * The classification is left null until setClassification is called.
     */
    public ImportError(ImportJob parent, Long row, String error, String column, JobState state) {
        this.parent = parent;
        this.row = row;
        this.error = error;
        this.column = column;
        this.state = state;
    }

    public Long getRow() {
        return row;
    }

    public void setRow(Long row) {
        this.row = row;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getColumn() {
        return column;
    }

    public void setParent(ImportJob parent) {
        this.parent = parent;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public ErrorClassification getClassification() {
        return classification;
    }

    public void setClassification(ErrorClassification classification) {
        this.classification = classification;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ImportError.class;
    }
}
