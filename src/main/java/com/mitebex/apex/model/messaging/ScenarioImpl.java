package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;

/** A scenario of an organization: a prepared message, with its recipients and predicate values beside it. */
public class ScenarioImpl extends AlarmPointModelObject implements Scenario {
    private static final long serialVersionUID = 1L;

    private Organization organization;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioImpl.class;
    }
}
