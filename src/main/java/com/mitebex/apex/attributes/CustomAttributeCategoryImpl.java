/*
 * A custom attribute category whose identity rests on its name ignoring case. compareTo,
 * unsavedEquals and unsavedHashCode all fold case the same way, so "Skills" and "skills" compare
 * equal and hash alike. The attribute collection is created only when first asked for.
 */
package com.mitebex.apex.attributes;

import com.mitebex.apex.model.AlarmPointModelObject;
import java.util.Collection;
import java.util.TreeSet;

/**
 * A category of custom attributes; categories are told apart by name, ignoring case.
 */
public class CustomAttributeCategoryImpl extends AlarmPointModelObject implements CustomAttributeCategory {
    private static final long serialVersionUID = 1L;

    private String name;
    private Collection<Attribute> attributes;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Collection<Attribute> getAttributes() {
        if (attributes == null) {
            // TreeSet orders the attributes by their own compareTo; for AttributeImpl that is the
            // name with case, and two attributes with equal names keep only one.
            attributes = new TreeSet<Attribute>();
        }
        return attributes;
    }

    public void setAttributes(Collection<Attribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public int compareTo(CustomAttributeCategory other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelObject other) {
        return other instanceof CustomAttributeCategory && compareTo((CustomAttributeCategory) other) == 0;
    }

    @Override
    protected int unsavedHashCode() {
        // Lower-casing keeps the hash in step with compareToIgnoreCase, so names that are equal
        // ignoring case give the same hash.
        return String.valueOf(getName()).toLowerCase().hashCode();
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CustomAttributeCategoryImpl.class;
    }
}
