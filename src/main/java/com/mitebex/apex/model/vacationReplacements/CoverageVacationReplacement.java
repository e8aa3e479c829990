package com.mitebex.apex.model.vacationReplacements;

/**
 * A replacement of a person in the shifts of one group.
 */
public interface CoverageVacationReplacement extends VacationReplacement {
}
