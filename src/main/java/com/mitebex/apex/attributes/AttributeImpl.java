package com.mitebex.apex.attributes;

/**
 * A custom attribute, known by its name; attributes are ordered by name.
 */
public class AttributeImpl implements Attribute {

    private long id;
    private String name;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Attribute other) {
        // A null name sorts as the text "null". Attributes with the same name compare equal, so a
        // TreeSet keeps only one of them.
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }
}
