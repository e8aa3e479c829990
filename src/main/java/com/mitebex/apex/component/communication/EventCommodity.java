package com.mitebex.apex.component.communication;

import com.mitebex.apex.model.event.Event;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data fields an event carries, by name in the order they came; a name is matched without
 * regard to case.
 */
public class EventCommodity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, CommodityField> data = new LinkedHashMap<String, CommodityField>();
    /**
     * Transient: a deserialized commodity has no event until setEvent is called again.
     */
    private transient Event event;

    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    /** The fields by lower-case name. */
    public Map<String, CommodityField> getData() {
        return data;
    }

    public void addData(String name, List<String> values) {
        // The key is lower-cased so lookups ignore case. A second name that differs only in case
        // replaces the first field but keeps that field's place in the order.
        data.put(name.toLowerCase(), new CommodityField(name, values));
    }

    public void addData(String name, String value) {
        addData(name, Collections.singletonList(value));
    }

    public CommodityField getField(String name) {
        return data.get(name.toLowerCase());
    }

    public boolean fieldExists(String name) {
        return data.containsKey(name.toLowerCase());
    }

    /** The field's value as text, or null when there is no such field. */
    public String getStringValue(String name) {
        CommodityField field = getField(name);
        return field == null ? null : field.getStringRepresentationOfValue();
    }

    /** The field's values, or an empty list when there is no such field. */
    public List<String> getStringListValue(String name) {
        CommodityField field = getField(name);
        // Returns the field's live list, so edits through it change the stored data.
        return field == null ? Collections.<String>emptyList() : field.getValues();
    }

    /** True when the field's value is "true", in any case. */
    public boolean getBooleanValue(String name) {
        // A missing field gives null, which parses as false. A list field is true only if its
        // comma-joined text is "true" in any case.
        return Boolean.parseBoolean(getStringValue(name));
    }

    /** Drops the control characters (line breaks and tabs aside) from the values. */
    public void filterStringData() {
        for (Map.Entry<String, CommodityField> entry : data.entrySet()) {
            CommodityField field = entry.getValue();
            List<String> values = field.getValues();
            for (int i = 0; i < values.size(); i++) {
                // Null values are kept as null.
                if (values.get(i) != null) {
                    values.set(i, values.get(i).replaceAll("[\\p{Cntrl}&&[^\\r\\n\\t]]", ""));
                }
            }
        }
    }
}
