package com.mitebex.apex.model.vacationReplacements;

/**
 * A replacement of a person everywhere they are notified.
 */
public interface GlobalVacationReplacement extends VacationReplacement {
}
