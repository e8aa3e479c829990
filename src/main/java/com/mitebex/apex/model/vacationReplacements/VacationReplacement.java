package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.DateRange;
import java.util.Date;

/**
 * A person (the replacement) standing in for another (the vacationer) while the vacationer is
 * away; without a replacement the vacationer's place stays vacant.
 */
public interface VacationReplacement {
    long getId();

    Person getVacationer();

    Person getReplacement();

    /**
     * Whether the replacement is in force at that instant.
     */
    boolean isActive(Date date);

    /**
     * Whether it is in force at any time within the period.
     */
    boolean isActive(DateRange period);
}
