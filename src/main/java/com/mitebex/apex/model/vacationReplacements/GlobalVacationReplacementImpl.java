package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A replacement of a person everywhere they are notified.
 */
public class GlobalVacationReplacementImpl extends VacationReplacementImpl implements GlobalVacationReplacement {
    private static final long serialVersionUID = 1L;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        // Adds no state beyond the base replacement; only the class it names differs.
        return GlobalVacationReplacementImpl.class;
    }
}
