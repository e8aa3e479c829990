/*
 * Holds who is away, who stands in and the period, and answers whether the replacement applies at
 * an instant or over a range; a null start or end leaves that side open.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import java.util.Date;

/**
 * A vacation replacement from a start date up to an end date (none: until removed).
 */
public abstract class VacationReplacementImpl extends AlarmPointModelObject implements VacationReplacement {
    private static final long serialVersionUID = 1L;

    private Person vacationer;
    private Person replacement;
    private Date startDate;
    private Date endDate;

    @Override
    public Person getVacationer() {
        return vacationer;
    }

    public void setVacationer(Person vacationer) {
        this.vacationer = vacationer;
    }

    @Override
    public Person getReplacement() {
        return replacement;
    }

    public void setReplacement(Person replacement) {
        this.replacement = replacement;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public boolean isActive(Date date) {
        // The period is half-open: with start 9:00 and end 17:00 the replacement is active at 9:00
        // and no longer active at 17:00.
        return (startDate == null || !date.before(startDate)) && (endDate == null || date.before(endDate));
    }

    @Override
    public boolean isActive(DateRange period) {
        // Missing bounds become the earliest and latest representable dates, so the overlap test
        // treats an open side as unbounded.
        Date start = startDate == null ? new Date(Long.MIN_VALUE) : startDate;
        Date end = endDate == null ? new Date(Long.MAX_VALUE) : endDate;
        return new DateRangeImpl(start, end).overlaps(period);
    }
}
