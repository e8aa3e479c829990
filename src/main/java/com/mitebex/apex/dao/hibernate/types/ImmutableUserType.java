package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.usertype.UserType;

/**
 * The parts of a Hibernate user type that are the same for the user types here: values are
 * compared by equals and copied as they are unless {@link #deepCopy} says otherwise.
 */
abstract class ImmutableUserType implements UserType {

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) {
        return Objects.hashCode(x);
    }

    @Override
    public Object deepCopy(Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) {
        // The cached form is the deep copy, so the value must be Serializable.
        return (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        // For immutable values the original can be shared. Subclasses that override deepCopy hand
        // over a copy instead.
        return deepCopy(original);
    }
}
