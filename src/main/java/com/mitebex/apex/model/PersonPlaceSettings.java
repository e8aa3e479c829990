/*
 * Mutable holder of one person's settings for one place of the user interface. The map is created
 * empty with the object, and getSettings returns that same map, so changes made through it change
 * these settings.
 */
package com.mitebex.apex.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A person's settings for one place of the user interface, setting name to value.
 */
public class PersonPlaceSettings {

    private long personId;
    private String place;
    private Map<String, String> settings = new HashMap<String, String>();

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    /**
     * A repeated setting name replaces the earlier value, because a HashMap keeps one value per
     * key.
     */
    public void addSetting(String setting, String value) {
        settings.put(setting, value);
    }
}
