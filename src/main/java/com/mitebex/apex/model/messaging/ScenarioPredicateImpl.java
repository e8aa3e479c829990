package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;

/** A predicate of a scenario, the event property whose value the scenario presets. */
public class ScenarioPredicateImpl extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private ScenarioImpl scenario;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioPredicateImpl.class;
    }
}
