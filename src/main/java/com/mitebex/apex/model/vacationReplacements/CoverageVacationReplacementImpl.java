/*
 * Narrows a vacation replacement to one group through the coverage field, which stays null until
 * set; the period and the active checks come unchanged from VacationReplacementImpl.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.time.Group;

/**
 * A replacement of a person in the shifts of one group.
 */
public class CoverageVacationReplacementImpl extends VacationReplacementImpl implements CoverageVacationReplacement {
    private static final long serialVersionUID = 1L;

    private Group coverage;

    public Group getCoverage() {
        return coverage;
    }

    public void setCoverage(Group coverage) {
        this.coverage = coverage;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CoverageVacationReplacementImpl.class;
    }
}
