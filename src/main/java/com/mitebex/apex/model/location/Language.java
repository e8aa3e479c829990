package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A language an organization can offer its persons.
 */
public class Language extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private String description;

    /** The language's name as shown (such as "English"). */
    public String getDescription() {
        return description;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return Language.class;
    }
}
