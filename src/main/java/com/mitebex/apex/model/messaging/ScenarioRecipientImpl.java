/*
 * Records one recipient entry of a scenario; it holds only the link to its scenario and reports
 * its own class as the model class.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;

/** A recipient of a scenario. */
public class ScenarioRecipientImpl extends AlarmPointModelObject {
    private static final long serialVersionUID = 1L;

    private ScenarioImpl scenario;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioRecipientImpl.class;
    }
}
