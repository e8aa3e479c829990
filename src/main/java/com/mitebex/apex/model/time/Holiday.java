/*
 * Represents a country's holiday with a name and a date, ordered so that sorted collections list
 * holidays by date and then by name.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Country;
import java.util.Date;

/**
 * A public holiday of a country, on one day.
 */
public class Holiday extends AlarmPointModelObject implements Comparable<Holiday> {
    private static final long serialVersionUID = 1L;

    private String name;
    private Country country;
    private Date date;

    public Holiday() {
    }

    public Holiday(String name, Country country, Date date) {
        this.name = name;
        this.country = country;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /** Any time on the holiday's day. */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Orders by day, then by name. */
    @Override
    public int compareTo(Holiday other) {
        // A null date on either side counts as equal dates, which leaves the order to the names.
        int result = date == null || other.date == null ? 0 : date.compareTo(other.date);
        // String.valueOf turns a null name into the text "null", so it sorts as that word, after
        // any name starting with an uppercase letter such as "Victoria Day".
        return result != 0 ? result : String.valueOf(name).compareTo(String.valueOf(other.name));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return Holiday.class;
    }
}
