package com.mitebex.apex.model.dataimport;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;

/**
 * A user upload: the file a person uploaded under a name, and the state of its processing.
 */
public class ImportJob extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private Person creator;
    private String name;
    /**
     * Null until setState is first called; neither constructor sets it.
     */
    private JobState state;

    /** For Hibernate. */
    ImportJob() {
    }

    /**
     * The state starts null; set it before the job is read as processing.
     */
    public ImportJob(Person creator, String name) {
        this.creator = creator;
        this.name = name;
    }

    public Person getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ImportJob.class;
    }
}
