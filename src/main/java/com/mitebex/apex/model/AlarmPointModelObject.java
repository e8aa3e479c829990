package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the persisted model: an id, identity by model class and id once saved (by
 * {@link #unsavedEquals} before), and the field checks the setters use.
 */
public abstract class AlarmPointModelObject extends AlarmPointObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 means not saved yet; equals and hashCode both branch on it.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The class whose objects share one id space; two saved objects are equal when this class
     * and the id agree, whatever proxy or subclass holds them.
     */
    protected abstract Class<? extends AlarmPointModelObject> getModelClass();

    /** Equality of objects that have no id yet: identity unless a subclass compares its fields. */
    protected boolean unsavedEquals(AlarmPointModelObject other) {
        return this == other;
    }

    protected int unsavedHashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlarmPointModelObject)) {
            return false;
        }
        AlarmPointModelObject other = (AlarmPointModelObject) obj;
        // Both saved: equal when ids and model classes agree, so a proxy or subclass equals its
        // stored counterpart.
        if (getId() != 0 && other.getId() != 0) {
            return getId() == other.getId() && getModelClass().equals(other.getModelClass());
        }
        // One saved and one not can never be equal; only two unsaved objects reach unsavedEquals.
        if (getId() != other.getId()) {
            return false;
        }
        return unsavedEquals(other);
    }

    @Override
    public int hashCode() {
        // The hash switches from the unsaved hash to the id's hash when an id is set, so a hash
        // set holding the object must be rebuilt after saving.
        return getId() != 0 ? Long.hashCode(getId()) : unsavedHashCode();
    }

    /**
     * Rejects a value longer than {@code max} or, when {@code min} is given, shorter than it. A
     * null value passes.
     */
    protected void checkLength(String label, String value, Integer min, int max) {
        if (value == null) {
            return;
        }
        int length = value.length();
        if (length > max || (min != null && length < min)) {
            // The messages take exclusive bounds: with min 3 and max 20 they report 2 and 21.
            String message = min == null ? logString(LogMessages.MUST_SHORT, label, max + 1)
                    : logString(LogMessages.MUST_MIDDLE, label, min - 1, max + 1);
            throw new AlarmPointInvalidArgumentException(message);
        }
    }

    /** Rejects a non-null value that does not match {@code regex} as a whole. */
    protected void checkRegex(String label, String value, String regex) {
        // String.matches tests the whole value, so a partial match is rejected.
        if (value != null && !value.matches(regex)) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_MATCH, label, regex));
        }
    }

    /** The values a {@code Validatable} registers as required. */
    protected List<Object> createRequiredList(Object... required) {
        // Copied into an ArrayList because Arrays.asList alone is fixed-size and callers add to
        // the list.
        return new ArrayList<Object>(Arrays.asList(required));
    }
}
